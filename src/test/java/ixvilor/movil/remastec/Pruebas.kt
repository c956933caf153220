package ixvilor.movil.remastec

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.realm.RealmObject
import ixvilor.movil.remastec.Activities.DashboardActivity
import ixvilor.movil.remastec.App.realm
import ixvilor.movil.remastec.Models.Bitacora
import ixvilor.movil.remastec.Models.Estacion
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/* Helpers shared by the tests: the device's part (permissions, network, GPS) and the waiting. */

val app: Application get() = RuntimeEnvironment.getApplication()

/** Idles the main looper until cond holds: the stubs/ server answers on OkHttp's own threads. */
fun esperar(cond: () -> Boolean) {
    val fin = System.currentTimeMillis() + 10_000
    while (!cond() && System.currentTimeMillis() < fin) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
    assertTrue("did not happen in time", cond())
}

fun permitir() = shadowOf(app).grantPermissions(
    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.READ_PHONE_STATE
)

fun sinRed() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

/** A GPS fix, as the device's location shadow delivers it. */
fun fijo(lat: Double, lon: Double, precision: Float) {
    val fix = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lon; accuracy = precision; time = System.currentTimeMillis()
    }
    shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
    shadowOf(Looper.getMainLooper()).idle()
}

fun mostro(toast: Int) = ShadowToast.showedToast(app.getString(toast))

fun ultimoToast(): String? = ShadowToast.getTextOfLatestToast()

fun guardar(vararg objetos: RealmObject) = realm.executeTransaction { objetos.forEach { o -> realm.copyToRealmOrUpdate(o) } }

/** Taps a button (DialogInterface.BUTTON_*) of the dialog shown last. */
fun pulsar(boton: Int) {
    when (val d = ShadowDialog.getLatestDialog()) {
        is androidx.appcompat.app.AlertDialog -> d.getButton(boton).performClick()
        is android.app.AlertDialog -> d.getButton(boton).performClick()
    }
    shadowOf(Looper.getMainLooper()).idle()
}

fun texto(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

val hermosillo = Estacion(101, "HERMOSILLO CENTRO", 29.0760, -110.9590, "HERMOSILLO", "144", "COSTA")
val campo = Estacion(102, "CAMPO EXPERIMENTAL", 29.0100, -111.1350, "HERMOSILLO", "144", "COSTA")
val alamos = Estacion(103, "ALAMOS", 27.0270, -108.9400, "ALAMOS", "148", "SUR")

/** A complete log of station rema: pluv on, every other switch off, every observation 2. */
fun bitacora(id: Long, fecha: String, status: String, rema: Long = 101) = Bitacora(id, fecha).apply {
    for (f in Bitacora::class.java.declaredFields) {
        f.isAccessible = true
        if (f.type == Integer::class.java) f.set(this, 0)
        if (f.type == java.lang.Long::class.java) f.set(this, 2L)
    }
    pluv = 1; rema_id = rema; this.status = status; conexion = "08:00"; desconexion = "09:30"
}

fun dashboard(): DashboardActivity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()

/** Bottom navigation to a tab, its fragment shown. */
fun DashboardActivity.ir(tab: Int) = apply {
    findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = tab
    shadowOf(Looper.getMainLooper()).idle()
}

fun Activity.menu(id: Int) {
    shadowOf(this).clickMenuItem(id)
    shadowOf(Looper.getMainLooper()).idle()
}

/** The row the list shows at pos, and a tap on it. */
fun ListView.fila(pos: Int): View = adapter.getView(pos, null, this)

fun ListView.tocar(pos: Int) = performItemClick(fila(pos), pos, adapter.getItemId(pos))
