/*
 * Top-level helpers used by activities and fragments: es-MX date formatting, a connectivity check,
 * toasts, dialogs, keyboard hiding, view inflation and Picasso image loading. Fragment overloads
 * take the fragment's context or activity and pass it on to the Context or Activity versions. Each
 * formatter call builds a new SimpleDateFormat, so no formatter instance is shared between calls
 * or threads.
 */
package ixvilor.movil.remastec.Util

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.net.ConnectivityManager
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * One locale for every formatter, so month and day names come out in Spanish whatever the device
 * language.
 */
private val espanol = Locale("es", "MX")

/** Fecha como se guarda en Bitacora.fecha: "yyyy-MM-dd". */
fun fechaSiemple(cal: Calendar): String = SimpleDateFormat("yyyy-MM-dd", espanol).format(cal.time)

/**
 * HH is the 24-hour clock, so three in the afternoon prints as "15".
 */
fun fechaHoraSiemple(cal: Calendar): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", espanol).format(cal.time)

/** Fecha larga en español, por ejemplo "17 de diciembre de 2026". */
fun fechaCompleta(cal: Calendar): String = SimpleDateFormat("d 'de' MMMM 'de' yyyy", espanol).format(cal.time)

/** Nombre del día en español, por ejemplo "Jueves". */
fun nombreDiaActual(cal: Calendar): String =
    SimpleDateFormat("EEEE", espanol).format(cal.time).replaceFirstChar { it.uppercase(espanol) }

/** fechaSiemple de cal con dias sumados (o restados si es negativo), sin cambiar cal. */
fun sumarRestarDiasFecha(cal: Calendar, dias: Int): String {
    // The clone leaves the caller's Calendar untouched; add rolls month and year, so adding 1 to a
    // month's last day gives the next month's first day.
    val c = cal.clone() as Calendar
    c.add(Calendar.DAY_OF_MONTH, dias)
    return fechaSiemple(c)
}

/** true si ConnectivityManager reporta una red conectada. */
fun isOnlineNet(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network the safe call yields null, and comparing with true turns that into
    // false.
    return cm.activeNetworkInfo?.isConnected == true
}

/**
 * requireContext throws if the fragment is not attached.
 */
fun isOnlineNet(fragment: Fragment): Boolean = isOnlineNet(fragment.requireContext())

/**
 * Both this extension and the function above compile to a static isOnlineNet(Fragment), so this
 * one gets another JVM name.
 */
@JvmName("isOnlineNetFragment")
fun Fragment.isOnlineNet(): Boolean = isOnlineNet(this)

/**
 * mensaje is a string resource id.
 */
fun toast(activity: Activity, mensaje: Int, duracion: Int = Toast.LENGTH_SHORT) =
    Toast.makeText(activity, mensaje, duracion).show()

fun toast(fragment: Fragment, mensaje: Int) {
    // A fragment with no context hits return, so no toast is shown; otherwise the resource is
    // resolved and the CharSequence overload shows it.
    toast(fragment, fragment.context?.getString(mensaje) ?: return)
}

/** centrado: el toast aparece a media pantalla (sobre un diálogo abierto). */
fun toast(fragment: Fragment, mensaje: CharSequence, duracion: Int = Toast.LENGTH_SHORT, centrado: Boolean = false) {
    // A detached fragment has no context, so the function returns without a toast.
    val t = Toast.makeText(fragment.context ?: return, mensaje, duracion)
    if (centrado) t.setGravity(Gravity.CENTER, 0, 0)
    t.show()
}

/**
 * Renamed on the JVM for the same clash with toast(Fragment, Int).
 */
@JvmName("toastFragment")
fun Fragment.toast(mensaje: Int) = toast(this, mensaje)

fun progressDialog(fragment: Fragment, titulo: Int, mensaje: Int, cancelable: Boolean): ProgressDialog {
    // The dialog is returned unshown; the caller calls show().
    val progress = ProgressDialog(fragment.activity)
    progress.setTitle(titulo)
    progress.setMessage(fragment.getString(mensaje))
    progress.setCancelable(cancelable)
    return progress
}

fun alertDialog(fragment: Fragment, titulo: Int, mensaje: Int): AlertDialog =
    AlertDialog.Builder(fragment.activity).setTitle(titulo).setMessage(mensaje)
        .setPositiveButton(android.R.string.ok, null).create()

/** Confirmación de salida: aceptar termina la actividad, cancelar se queda en ella. */
fun adWarningOut(activity: Activity, titulo: String, mensaje: String) {
    // Html.fromHtml renders markup in mensaje; the cancel button has no listener, so it only
    // closes the dialog.
    AlertDialog.Builder(activity).setTitle(titulo).setMessage(Html.fromHtml(mensaje))
        .setNegativeButton(ixvilor.movil.remastec.R.string.com_exit_cancelo, null)
        .setPositiveButton(ixvilor.movil.remastec.R.string.com_exit_accpeto) { _, _ -> activity.finish() }
        .show()
}

fun Fragment.hideKeyboard() {
    // Before the fragment's view exists, or after it is destroyed, there is nothing to hide and
    // the function returns.
    val view = view ?: return
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * attachToRoot false gives the new view layout params from this parent but leaves adding it to the
 * caller, as list adapters need.
 */
fun ViewGroup.inflate(layout: Int): View = LayoutInflater.from(context).inflate(layout, this, false)

/**
 * Picasso loads asynchronously; the image appears once the download finishes.
 */
fun ImageView.loadByUrl(url: String) = Picasso.get().load(url).into(this)

fun loadByDreawable(imageView: ImageView, drawable: Int) = Picasso.get().load(drawable).into(imageView)
