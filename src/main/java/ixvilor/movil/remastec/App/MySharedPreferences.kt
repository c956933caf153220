/*
 * Stores the imei in a private preferences file. Reading returns an empty string when nothing was
 * saved; writing uses apply, which persists in the background.
 */
package ixvilor.movil.remastec.App

import android.content.Context
import android.content.SharedPreferences

class MySharedPreferences(context: Context){

    private val fileName = "ixvilor_remastec"
    private val prefs: SharedPreferences =
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    var imei: String?
        get() {
            return prefs.getString("imei", "")
        }
        set(imei) {
            prefs.edit().putString("imei", imei).apply()
        }
}
