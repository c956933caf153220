package ixvilor.movil.remastec.Util

import android.app.Activity
import android.widget.Toast
import ixvilor.movil.remastec.App.realm
import ixvilor.movil.remastec.App.remas_key
import ixvilor.movil.remastec.App.services
import ixvilor.movil.remastec.Models.Bitacora
import ixvilor.movil.remastec.Models.Notificacion
import ixvilor.movil.remastec.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Utileria {

    /** Radio en metros dentro del cual una estación se considera cercana. */
    val distancia_permitida = 2000f

    /** Siguiente id libre de Bitacora: el mayor guardado + 1, o 1 si no hay ninguna. */
    fun getNextID(): Long =
        (realm.where(Bitacora::class.java).findAll().maxOfOrNull { it.id } ?: 0L) + 1

    /**
     * Envía la bitácora recién guardada; si el servidor responde status "1" marca como enviada
     * ("1") la bitácora local cuyo id es id_db_cel.
     */
    fun enviarActividad(activity: Activity, b: Bitacora) {
        services.sendBitacora(remas_key, b).enqueue(object : Callback<Notificacion> {
            override fun onFailure(call: Call<Notificacion>, t: Throwable) {
                toast(activity, R.string.com_msj_error_envio)
            }

            override fun onResponse(call: Call<Notificacion>, response: Response<Notificacion>) {
                val noti = response.body()
                if (noti == null) {
                    toast(activity, R.string.com_msj_error_envio)
                    return
                }
                if (noti.status == "1") realm.executeTransaction {
                    realm.where(Bitacora::class.java).equalTo("id", noti.id_db_cel).findFirst()
                        ?.status = "1"
                }
                Toast.makeText(activity, noti.msj.toString(), Toast.LENGTH_LONG).show()
            }
        })
    }

    /** Punto cardinal de un rumbo de -180 a 180 grados (0 = norte). */
    fun getOrien(rumbo: Float): String {
        val puntos = arrayOf("N", "NE", "E", "SE", "S", "SO", "O", "NO")
        val grados = (rumbo + 360f) % 360f
        return puntos[((grados + 22.5f) / 45f).toInt() % 8]
    }
}
