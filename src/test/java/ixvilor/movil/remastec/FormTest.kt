/*
 * Drives FormActivity under Robolectric for one station: it feeds GPS fixes, picks times in
 * dialogs and presses save, then checks the Realm log, the dashboard that starts next, the toasts
 * and the requests the test server received. abrir runs before each test. It stores the IMEI and
 * the observations before the activity is built, so they exist when setup() takes the activity
 * through create, start and resume. hora, guardarForm and bitacoras wrap the clicks and the Realm
 * query the tests repeat. Sending finishes off the main thread, so checks on the final status go
 * through esperar.
 */
package ixvilor.movil.remastec

import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import android.view.KeyEvent
import android.widget.EditText
import android.widget.Switch
import ixvilor.movil.remastec.Activities.DashboardActivity
import ixvilor.movil.remastec.Activities.FormActivity
import ixvilor.movil.remastec.App.preferences
import ixvilor.movil.remastec.App.realm
import ixvilor.movil.remastec.Models.Bitacora
import ixvilor.movil.remastec.Models.Observacion
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Logging a visit to a station. */
@RunWith(AppTestRunner::class)
class FormTest {
    private lateinit var controlador: ActivityController<FormActivity>
    private lateinit var form: FormActivity

    @Before
    fun abrir() {
        // Location and phone-state permissions are granted first, and hermosillo (station 101) is
        // passed as the "estacion" extra.
        permitir()
        preferences.imei = "123456789012345"
        guardar(Observacion(1, "NINGUNA"), Observacion(2, "SENSOR DAÑADO"))
        val intent = Intent(app, FormActivity::class.java).putExtra("estacion", hermosillo)
        controlador = Robolectric.buildActivity(FormActivity::class.java, intent).setup()
        form = controlador.get()
    }

    /**
     * Opens the time dialog of boton, sets h:m and confirms; the EditText shows the time
     * zero-padded, so 8, 5 becomes "08:05".
     */
    private fun hora(boton: Int, h: Int, m: Int) {
        form.findViewById<android.view.View>(boton).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).updateTime(h, m)
        pulsar(DialogInterface.BUTTON_POSITIVE)
    }

    private fun guardarForm() = form.findViewById<android.view.View>(R.id.btnGuardar).performClick()

    private fun bitacoras() = realm.where(Bitacora::class.java).findAll()

    @Test
    fun guardaLaBitacoraLaEnviaYVuelveAlDashboard() {
        assertEquals("HERMOSILLO CENTRO", texto(form, R.id.tvNombre))
        // The station's coordinates are shown to three decimals, so 29.0760 and -110.9590 give
        // "29.076 , -110.959".
        assertEquals("29.076 , -110.959", texto(form, R.id.tvGeopos))
        // The fix is at the station's latitude but 0.009° further east: 0.009 × 111.32 km × cos
        // 29° ≈ 876 m. The regex therefore expects 8xx.x m and direction O, because the station
        // lies to the west. Accuracy 5 is enough for the ready label.
        fijo(29.0760, -110.9500, 5f)
        assertEquals(app.getString(R.string.form_lbl_info_listo), texto(form, R.id.tvInfo))
        assertEquals(texto(form, R.id.tvInfo), form.supportActionBar!!.subtitle)
        assertTrue(texto(form, R.id.tvDistancia), texto(form, R.id.tvDistancia).matches(Regex("8\\d\\d\\.\\d m\\. \\| Dir: O")))
        hora(R.id.ibConexion, 8, 5)
        hora(R.id.ibDesconexion, 9, 30)
        assertEquals("08:05", form.findViewById<EditText>(R.id.etConexion).text.toString())
        form.findViewById<Switch>(R.id.swPluv).isChecked = true
        guardarForm()

        // Status "2" marks a log that is stored but not yet sent; rema_id 101 comes from the
        // station extra.
        val b = bitacoras().single()
        assertEquals(listOf(1L, SimpleDateFormat("yyyy-MM-dd").format(Date()), 101L, "2", "08:05", "09:30", "123456789012345"),
            listOf(b.id, b.fecha, b.rema_id, b.status, b.conexion, b.desconexion, b.imei))
        // Only the pluv switch was turned on, so radi stays 0.
        assertEquals("1 0 1", "${b.pluv} ${b.radi} ${b.opluv}")
        val dashboard = shadowOf(form).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, dashboard.component!!.className)
        assertEquals("Insertado local.", dashboard.getStringExtra("extra2"))

        // Sending happens after the dashboard starts; once the server accepts log 1, its status
        // turns to "1".
        esperar { bitacoras().single().status == "1" }
        assertEquals(1L, Red.servidor.bitacoras.single()["id"].asLong)
        assertEquals("Bitácora 1 registrada", ultimoToast())
    }

    @Test
    fun guardarSeRechazaSinGpsConPocaPrecisionOSinHoras() {
        // With location off, save is refused before accuracy or times are checked.
        Settings.Secure.putInt(form.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
        guardarForm()
        assertEquals(app.getString(R.string.com_msj_NotGPS), ultimoToast())

        Settings.Secure.putInt(form.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        hora(R.id.ibConexion, 8, 5)
        hora(R.id.ibDesconexion, 9, 30)
        // Accuracy 20 keeps the waiting label and is refused on save. Accuracy 15 passes that
        // check, so the next refusal comes from the emptied disconnection time.
        fijo(29.0760, -110.9500, 20f)
        assertEquals(app.getString(R.string.form_lbl_info_espera), texto(form, R.id.tvInfo))
        guardarForm()
        assertEquals(app.getString(R.string.com_msj_menor_pres), ultimoToast())

        fijo(29.0760, -110.9500, 15f)
        form.findViewById<EditText>(R.id.etDesconexion).setText("")
        guardarForm()
        assertEquals(app.getString(R.string.form_lbl_conexiones_empty), ultimoToast())
        // None of the three refused saves wrote a log.
        assertTrue(bitacoras().isEmpty())
    }

    @Test
    fun envioFallidoDejaLaBitacoraPendiente() {
        // Every connection is dropped, so the send fails and the log stays at status "2".
        Red.caida()
        fijo(29.0760, -110.9500, 5f)
        hora(R.id.ibConexion, 8, 5)
        hora(R.id.ibDesconexion, 9, 30)
        guardarForm()
        esperar { ultimoToast() == app.getString(R.string.com_msj_error_envio) }
        assertEquals("2", bitacoras().single().status)
    }

    @Test
    fun atrasYArribaPidenConfirmarAntesDeSalir() {
        // Up navigation and the back key are both consumed and open a confirmation; the negative
        // button keeps the form open and the positive one finishes it.
        assertTrue(form.onSupportNavigateUp())
        pulsar(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(form.isFinishing)
        assertTrue(form.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        pulsar(DialogInterface.BUTTON_POSITIVE)
        assertTrue(form.isFinishing)

        // The form holds one GPS request while it is live and has removed it by the time it is
        // destroyed.
        val gps = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        assertEquals(1, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size)
        controlador.pause().stop().destroy()
        assertTrue(gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty())
    }
}
