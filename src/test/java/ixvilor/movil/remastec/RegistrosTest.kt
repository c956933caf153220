/*
 * Runs the dashboard's registros tab against Realm logs stored by guardar and against the test
 * server. It covers the day's list, a log's detail dialog, sending one log or every pending one,
 * and clearing old history. dia gives a date offset from today, status reads a log's status back
 * from Realm (null when the id is missing), and detalle taps a row and returns the dialog it
 * opened. Status "2" marks a pending log and "1" a sent one. Sends finish on other threads, so the
 * tests wait with esperar.
 */
package ixvilor.movil.remastec

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ixvilor.movil.remastec.Activities.DashboardActivity
import ixvilor.movil.remastec.App.realm
import ixvilor.movil.remastec.Models.Bitacora
import ixvilor.movil.remastec.Models.Observacion
import java.text.SimpleDateFormat
import java.util.Calendar
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The logs of a day, their detail, sending them and clearing the history. */
@RunWith(AppTestRunner::class)
class RegistrosTest {

    /**
     * Adds dias to today's day of the month, so -30 rolls back across months and years.
     */
    private fun dia(dias: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, dias) }
        .let { SimpleDateFormat("yyyy-MM-dd").format(it.time) }

    private val hoy = dia(0)

    private fun registros() = dashboard().ir(R.id.nav_registros)

    private fun status(id: Long) = realm.where(Bitacora::class.java).equalTo("id", id).findFirst()?.status

    /**
     * Returns the root view of the latest dialog, which the row tap is expected to have opened.
     */
    private fun detalle(a: DashboardActivity, pos: Int): View {
        a.findViewById<ListView>(R.id.lvRegistros).tocar(pos)
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    @Test
    fun registrosDelDiaSuDetalleYSuEnvio() {
        // Two logs are dated today and one 30 days back; logs 1 and 3 are pending.
        guardar(hermosillo, Observacion(2, "SENSOR DAÑADO"), bitacora(1, hoy, "2"), bitacora(2, hoy, "1"), bitacora(3, dia(-30), "2"))
        val a = registros()
        // The pending count spans every date (logs 1 and 3), while the total counts only today's
        // two logs.
        assertEquals("2", texto(a, R.id.tvNumUbicacion))
        assertEquals("Hay un total de 2 registros capturados.", texto(a, R.id.LabelInfoTotalRef))
        val lista = a.findViewById<ListView>(R.id.lvRegistros)
        val fila = lista.fila(0).findViewById<TextView>(R.id.list_reg_status)
        // Row 0 is pending log 1, shown in the sinenviar color.
        assertEquals("Sin enviar", fila.text)
        assertEquals(app.getColor(R.color.sinenviar), fila.currentTextColor)
        assertEquals("Enviado", lista.fila(1).findViewById<TextView>(R.id.list_reg_status).text)
        assertEquals("HERMOSILLO CENTRO", lista.fila(0).findViewById<TextView>(R.id.list_reg_name).text)

        val d = detalle(a, 0)
        assertEquals("HERMOSILLO CENTRO", d.findViewById<TextView>(R.id.tvRema).text)
        // The bitacora helper sets every observation to 2, which names SENSOR DAÑADO, and a
        // pending log hides the resend button.
        assertEquals("SENSOR DAÑADO", d.findViewById<TextView>(R.id.tvPluv).text)
        assertEquals(View.GONE, d.findViewById<View>(R.id.btnReenviarReg).visibility)
        // The images load asynchronously, so the test waits for both before sending.
        esperar { d.findViewById<ImageView>(R.id.ivPluv).drawable != null && d.findViewById<ImageView>(R.id.ivRad).drawable != null }
        d.findViewById<View>(R.id.btnEnviarReg).performClick()
        esperar { status(1) == "1" }
        // Once log 1 is sent, only log 3 is still pending.
        assertEquals("1", texto(a, R.id.tvNumUbicacion))
        assertEquals(listOf(1L), Red.servidor.bitacoras.map { it["id"].asLong })

        // Picking the date 30 days back lists only that day, which holds log 3 alone.
        a.findViewById<View>(R.id.getf_ini).performClick()
        Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -30) }.let {
            (ShadowDialog.getLatestDialog() as DatePickerDialog).updateDate(it.get(Calendar.YEAR), it.get(Calendar.MONTH), it.get(Calendar.DAY_OF_MONTH))
        }
        pulsar(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Hay un total de 1 registros capturados.", texto(a, R.id.LabelInfoTotalRef))
        assertEquals("3", lista.fila(0).findViewById<TextView>(R.id.list_reg_id).text)
    }

    @Test
    fun detalleDeEstacionDesconocidaYEnvioFallido() {
        // Neither station 999 nor observation 2 is stored, so the detail falls back to placeholder
        // texts but still offers sending.
        guardar(bitacora(7, hoy, "2", rema = 999))
        Red.caida()
        val d = detalle(registros(), 0)
        assertEquals("Desconocida (999)", d.findViewById<TextView>(R.id.tvRema).text)
        assertEquals("Obs. desconocida", d.findViewById<TextView>(R.id.tvPluv).text)
        d.findViewById<View>(R.id.btnEnviarReg).performClick()
        esperar { ultimoToast() == app.getString(R.string.com_msj_error_envio) }
        assertEquals("2", status(7))
    }

    @Test
    fun envioConErrorORechazadoQuedaPendienteYElQueLlegaTrasSalirSeMarca() {
        // A 500 answer and a JSON reply with status "0" both leave log 7 pending. The first gives
        // the generic error toast and the second shows the server's msj.
        guardar(bitacora(7, hoy, "2"))
        val a = registros()
        val rechazo = """{"id_db_cel":7,"status":"0","msj":"Bitácora rechazada"}"""
        for ((respuesta, aviso) in listOf({ MockResponse().setResponseCode(500) } to app.getString(R.string.com_msj_error_envio),
            { MockResponse().setHeader("Content-Type", "application/json").setBody(rechazo) } to "Bitácora rechazada")) {
            Red.atender { respuesta() }
            detalle(a, 0).findViewById<View>(R.id.btnEnviarReg).performClick()
            // Each send closes its dialog when done, which tells the test it can go on.
            esperar { !ShadowDialog.getLatestDialog().isShowing }
            a.menu(R.id.frag_reg_send_faltantes)
            esperar { !ShadowDialog.getLatestDialog().isShowing }
            assertEquals(listOf("2", aviso), listOf(status(7), ultimoToast()))
        }

        // With the answer 300 ms late, the tab changes before the answer arrives, and the log is
        // still marked sent.
        Red.lenta()
        detalle(a, 0).findViewById<View>(R.id.btnEnviarReg).performClick()
        a.ir(R.id.nav_obse)
        esperar { status(7) == "1" }
    }

    @Test
    fun enviarFaltantesEnviaCadaPendiente() {
        guardar(bitacora(1, hoy, "2"), bitacora(2, hoy, "1"), bitacora(3, dia(-30), "2"))
        val a = registros()
        a.menu(R.id.frag_reg_send_faltantes)
        // Only pending logs 1 and 3 are sent, although their dates differ; log 2, already sent, is
        // skipped.
        esperar { status(1) == "1" && status(3) == "1" }
        assertEquals(setOf(1L, 3L), Red.servidor.bitacoras.map { it["id"].asLong }.toSet())
        esperar { texto(a, R.id.tvNumUbicacion) == "0" }
    }

    @Test
    fun enviarFaltantesSinPendientesOSinRed() {
        guardar(bitacora(2, hoy, "1"))
        val a = registros()
        a.menu(R.id.frag_reg_send_faltantes)
        // With nothing pending a toast explains and nothing is sent; without a network an alert
        // dialog shows the connection message instead.
        assertEquals(app.getString(R.string.com_msj_no_reg_faltantes), ultimoToast())
        sinRed()
        a.menu(R.id.frag_reg_send_faltantes)
        assertEquals(app.getString(R.string.com_msj_NoConInt), org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertTrue(Red.servidor.bitacoras.isEmpty())
    }

    @Test
    fun limpiarHistorialSeNiegaConPendientesYBorraLosDeMasDeSieteDias() {
        // Log 1 is pending; the others are sent and are 6, 7 and 40 days old.
        guardar(bitacora(1, hoy, "2"), bitacora(2, dia(-6), "1"), bitacora(3, dia(-7), "1"), bitacora(4, dia(-40), "1"))
        val a = registros()
        a.menu(R.id.frag_reg_reiniciar)
        // While a pending log exists, clearing is refused and all four logs stay.
        val titulo = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!
        assertEquals("No se puede limpiar historial", titulo.text)
        assertEquals(4, realm.where(Bitacora::class.java).findAll().size)

        guardar(bitacora(1, hoy, "1"))
        a.menu(R.id.frag_reg_reiniciar)
        // After confirming, the logs 7 and 40 days old are removed and the 6-day-old one stays, so
        // only logs under seven days old are kept.
        pulsar(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf(1L, 2L), realm.where(Bitacora::class.java).findAll().map { it.id })
    }
}
