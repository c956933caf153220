/*
 * Checks DashboardActivity's start screen: today's date, counts from Realm, the list of nearby
 * stations as GPS fixes arrive, the IMEI dialog with its first download from the test server, and
 * the About dialog. preferences lives as long as the process, so sinImei clears the IMEI before
 * each test. Tests that need an IMEI set it before dashboard() builds the activity, and with none
 * saved the activity opens the capture dialog. capturarImei types into that dialog and presses
 * save. Downloads finish on other threads, so they are awaited with esperar.
 */
package ixvilor.movil.remastec

import android.content.Context
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.ListView
import ixvilor.movil.remastec.Activities.FormActivity
import ixvilor.movil.remastec.App.preferences
import ixvilor.movil.remastec.App.realm
import ixvilor.movil.remastec.Models.Componente
import ixvilor.movil.remastec.Models.Estacion
import ixvilor.movil.remastec.Models.Observacion
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** Inicio, the IMEI with the first download, About. */
@RunWith(AppTestRunner::class)
class InicioTest {
    /**
     * Dates use the yyyy-MM-dd format of the logs, so the first four characters are the year.
     */
    private val hoy = SimpleDateFormat("yyyy-MM-dd").format(Date())
    private val imei = "123456789012345"

    /** `preferences` lives as long as the process, as on a device: each test starts with none. */
    @Before
    fun sinImei() {
        preferences.imei = ""
    }

    private fun dialogoImei() = ShadowDialog.getLatestDialog()

    private fun capturarImei(texto: String) {
        dialogoImei().findViewById<EditText>(R.id.adetImei).setText(texto)
        dialogoImei().findViewById<View>(R.id.adBtnGuarda).performClick()
    }

    @Test
    fun inicioMuestraFechaConteosYEstacionesCercanasPorDistancia() {
        permitir()
        preferences.imei = imei
        val norte = Estacion(105, "HERMOSILLO NORTE", 29.0850, -110.9590, "HERMOSILLO", "144", "COSTA")
        // Four stations and two logs are stored, and only the first log is dated today.
        guardar(hermosillo, campo, alamos, norte, bitacora(1, hoy, "2"), bitacora(2, "2020-01-01", "1"))
        val a = dashboard()
        assertEquals(SimpleDateFormat("EEEE", Locale("es")).format(Date()).lowercase(), texto(a, R.id.tvNameDay).lowercase())
        assertTrue(texto(a, R.id.tvCompleteDay).endsWith(" de " + hoy.take(4)))
        // All four stored stations are counted, but only the log dated today.
        assertEquals("4", texto(a, R.id.tvNoUbicActivas))
        assertEquals("1", texto(a, R.id.tvTotReg))

        // Latitude is shown with six decimals and accuracy with two.
        fijo(29.0700, -110.9590, 4.5f)
        assertEquals("29.070000", texto(a, R.id.tvPosLat))
        assertEquals("4.50", texto(a, R.id.tvPosPre))
        val lista = a.findViewById<ListView>(R.id.lvUbicacionesCercanas)
        // From 29.0700 at the same longitude, station 101 is 0.006° north (≈ 0.67 km, "0.7") and
        // station 105 is 0.015° north (≈ 1.67 km, "1.7"). The two far stations are left out, and
        // rows run nearest first.
        assertEquals(2, lista.adapter.count)
        assertEquals("0.7 Km. | Dir: N", lista.fila(0).findViewById<android.widget.TextView>(R.id.list_est_cer_ubicacion).text)
        assertEquals("1.7 Km. | Dir: N", lista.fila(1).findViewById<android.widget.TextView>(R.id.list_est_cer_ubicacion).text)
        val mostrada = lista.adapter
        // A more accurate fix at the same point must keep the very same adapter.
        fijo(29.0700, -110.9590, 3f)
        assertSame(mostrada, lista.adapter)

        // Tapping row 1 opens the form with that row's station, HERMOSILLO NORTE.
        lista.tocar(1)
        val form = shadowOf(a).nextStartedActivity
        assertEquals(FormActivity::class.java.name, form.component!!.className)
        assertEquals("HERMOSILLO NORTE", form.getParcelableExtra<Estacion>("estacion")!!.nombre)

        // Under a German default locale the distance still uses a dot: 0.005° north ≈ 0.56 km
        // shows as "0.6". The progress bar is hidden once rows are shown.
        Locale.setDefault(Locale.GERMANY)
        fijo(29.0710, -110.9590, 4f)
        assertEquals("0.6 Km. | Dir: N", lista.fila(0).findViewById<android.widget.TextView>(R.id.list_est_cer_ubicacion).text)
        assertEquals(View.GONE, a.findViewById<View>(R.id.pgbarLoadCercanas).visibility)

        // Leaving Inicio for the remas tab removes the dashboard's only GPS request.
        val gps = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        assertEquals(1, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size)
        a.ir(R.id.nav_remas)
        assertTrue(gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty())
    }

    @Test
    fun primerImeiDescargaEstacionesObservacionesYComponentes() {
        permitir()
        val a = dashboard()
        // With no IMEI saved the close icon is hidden, so the dialog cannot be dismissed; 14
        // digits are refused and nothing is stored.
        assertEquals(View.INVISIBLE, dialogoImei().findViewById<View>(R.id.ivCloseDialogConfig).visibility)
        capturarImei("12345678901234")
        assertEquals("El imei debe ser de 15 dígitos", ultimoToast())
        assertEquals("", preferences.imei)

        capturarImei(imei)
        assertEquals(imei, preferences.imei)
        // The components are awaited as the last download; by then the stations and observations
        // are stored and their toasts have been shown.
        esperar { realm.where(Componente::class.java).findAll().size == 2 }
        assertEquals(4, realm.where(Estacion::class.java).findAll().size)
        assertEquals(3, realm.where(Observacion::class.java).findAll().size)
        assertTrue(mostro(R.string.com_msj_update_est) && mostro(R.string.com_msj_update_obs))
        assertEquals(app.getString(R.string.com_msj_update_inf), ultimoToast())
        assertEquals("4", texto(a, R.id.tvNoUbicActivas))

        // When reopened from the menu with an IMEI saved, the dialog can be closed and shows the
        // saved IMEI.
        a.menu(R.id.fram_inicio_imei)
        assertEquals(View.VISIBLE, dialogoImei().findViewById<View>(R.id.ivCloseDialogConfig).visibility)
        assertEquals(imei, dialogoImei().findViewById<EditText>(R.id.adetImei).text.toString())
    }

    @Test
    fun imeiVacioOLargoSeRechaza() {
        permitir()
        dashboard()
        // An empty entry keeps the dialog open, and 16 digits are refused just like 14.
        capturarImei("")
        assertTrue(dialogoImei().isShowing)
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Debe capturar el IMEI"))
        capturarImei(imei + "6")
        assertEquals("El imei debe ser de 15 dígitos", ultimoToast())
        assertEquals("", preferences.imei)
    }

    @Test
    fun descargaFallidaAvisaYNoGuardaEstaciones() {
        permitir()
        // With the server down the IMEI dialog still closes, the failure is toasted and no station
        // is stored.
        Red.caida()
        dashboard()
        capturarImei(imei)
        esperar { ultimoToast() == app.getString(R.string.com_fail_msj_getEstaciones) }
        assertTrue(realm.where(Estacion::class.java).findAll().isEmpty())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun acercaDeMuestraNombreDescripcionYCreditos() {
        preferences.imei = imei
        dashboard().menu(R.id.fram_inicio_info_apk)
        val dialogo = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Remastec", shadowOf(dialogo).title)
        // The message is the description and the credits joined by one space, both filled in with
        // the app name.
        assertEquals(app.getString(R.string.app_descrip, "Remastec") + " " + app.getString(R.string.app_credits, "Remastec", "2.0.4"),
            shadowOf(dialogo).message)
    }
}
