/*
 * Exercises the SubirDatos screen and its SQLite store DBHelper against the test server on the
 * fixed http and https ports. capturar writes a capture through DBHelper.insertar, status reads a
 * capture's status back by id, and subir presses the upload control beside the pending count.
 * Uploads end on other threads, so their results are awaited with esperar. Each test that reaches
 * the network first starts the fixed-port servers with Red.iniciarParteAnterior.
 */
package ixvilor.movil.remastec

import android.content.Context
import android.telephony.TelephonyManager
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import org.apache.http.message.BasicNameValuePair
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The older part, SubirDatos and its SQLite storage (DBHelper). */
@RunWith(AppTestRunner::class)
class SubirDatosTest {
    private val db by lazy { DBHelper(app, "db_remastec", null, 2) }

    private val hoy = SimpleDateFormat("yyyy-MM-dd").format(Date())

    /** A capture stored by insertar, with the date check (comparar) or without. */
    private fun capturar(fecha: String, imei: String = "123456789012345", comparar: Boolean = false): Long {
        // Pairs with empty values are dropped, so imei = "" stores a capture with no imei field at
        // all.
        val campos = listOf(
            BasicNameValuePair("imei", imei), BasicNameValuePair("fecha", fecha), BasicNameValuePair("rema_id", "101"),
            BasicNameValuePair("status", "2"), BasicNameValuePair("pluv", "1"), BasicNameValuePair("conexion", "08:00")
        ).filter { it.value.isNotEmpty() }
        return if (comparar) db.insertar(campos, true) else db.insertar(campos)
    }

    /**
     * Moves to the first row of that id's record and reads its status column as an integer.
     */
    private fun status(id: Int) = db.selectRecordFromID("$id").let { it.moveToFirst(); it.getInt(it.getColumnIndex("status")) }

    private fun abrir() = Robolectric.buildActivity(SubirDatos::class.java).setup().get()

    /**
     * The upload control is the view at index 1 of the parent that holds lblConteo.
     */
    private fun subir(a: SubirDatos) = ((a.findViewById<TextView>(R.id.lblConteo).parent as ViewGroup).getChildAt(1)).performClick()

    @Test
    fun subeCadaCapturaPendienteRevisaYSubeLaBase() {
        Red.iniciarParteAnterior()
        val enviados = CopyOnWriteArrayList<String>()
        // Each request body is copied before it is passed on, so the form fields that were sent
        // can be checked afterwards.
        Red.atender { enviados += it.body.clone().readUtf8(); Red.servidor.dispatcher.dispatch(it) }
        capturar("2026-01-10")
        capturar("2026-01-11")
        val a = abrir()
        assertEquals("Hay un total de 2 registros sin subir", texto(a, R.id.lblConteo))
        subir(a)
        esperar { texto(a, R.id.lblConteo) == "Hay un total de 0 registros sin subir" }
        assertEquals("2 Registros insertados correctamente", ultimoToast())
        // Both captures move from status 2 to 1, and the server receives their local ids in
        // id_bd_cel.
        assertEquals(listOf(1, 1), listOf(status(1), status(2)))
        assertEquals(listOf("1", "2"), Red.servidor.capturas.map { it["id_bd_cel"] })
        assertEquals("2026-01-11", Red.servidor.capturas[1]["fecha"])
        assertEquals(listOf("fecha=2026-01-11"), enviados[1].split('&').filter { it.startsWith("fecha=") })

        // Revisar starts the mostrar activity, whose rows join id, date, station and sent state.
        a.menu(R.id.optRevisar)
        val revisar = Robolectric.buildActivity(mostrar::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val lista = revisar.window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        assertEquals("1 | 2026-01-10 | Estación 101 | Enviado", lista.adapter.getItem(0))

        permitir()
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setDeviceId("356938035643809")
        // The database file is uploaded with the device id, and its first 15 bytes are the
        // standard SQLite file header.
        a.menu(R.id.optSubirArchivo)
        assertEquals(app.getString(R.string.msg_ok_file_upload), ultimoToast())
        val (dispositivo, archivo) = Red.servidor.archivos.single()
        assertEquals("356938035643809", dispositivo)
        assertEquals("SQLite format 3", String(archivo, 0, 15))
    }

    @Test
    fun capturaQueElServidorRechazaQuedaPendiente() {
        Red.iniciarParteAnterior()
        // Without an imei the server rejects the capture, so it stays at status 2 and is still
        // counted.
        capturar("2026-01-10", imei = "")
        val a = abrir()
        subir(a)
        esperar { ultimoToast() == "0 Registros insertados correctamente" }
        assertEquals(2, status(1))
        assertEquals("Hay un total de 1 registros sin subir", texto(a, R.id.lblConteo))
    }

    @Test
    fun sinCapturasSinRedOServidorCaidoNoSeSubeNada() {
        val a = abrir()
        // With no captures the upload stops before any request is made, so no server is needed
        // yet.
        subir(a)
        assertEquals(app.getString(R.string.msg_error_cero_registros), ultimoToast())

        Red.iniciarParteAnterior()
        Red.caida()
        permitir()
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setDeviceId("356938035643809")
        a.menu(R.id.optSubirArchivo)
        assertEquals(app.getString(R.string.msg_error_file_upload), ultimoToast())

        capturar("2026-01-10")
        // Without a network the upload is refused even though a capture is pending.
        sinRed()
        subir(a)
        assertEquals(app.getString(R.string.msg_error_no_connection), ultimoToast())
    }

    @Test
    fun dbHelperCreaCatalogosYGuardaModificaYBorraCapturas() {
        // The catalogs exist as soon as the database is created: observation 14 is OTRAS, NINGUNA
        // has id 1, and there are no stations.
        assertEquals("OTRAS", db.getValorPorID("catObservaciones", "14"))
        assertEquals("1", db.getIDPorValor("catObservaciones", "NINGUNA"))
        assertEquals(0, db.getCountFromTable("estaciones", false).let { it.moveToFirst(); it.getInt(0) })

        assertEquals(1L, capturar("2026-01-10"))
        assertEquals(2L, capturar("2026-01-12"))
        assertTrue(db.modificar(1, listOf(BasicNameValuePair("status", "1"))))
        assertEquals(1, status(1))
        // Capture 1 is modified to status 1, leaving one capture at status 2; regresarTodos then
        // sets both back to 2.
        assertEquals(1, db.selectClavesPorStatus(2).count)
        assertTrue(db.regresarTodos())
        assertEquals(2, db.selectClavesPorStatus(2).count)
        assertTrue(db.eliminar(2))
        // Deleting or modifying a missing id returns false, and with capture 2 gone the latest
        // date is the earlier capture's.
        assertEquals(listOf(false, false), listOf(db.eliminar(2), db.modificar(2, listOf(BasicNameValuePair("status", "1")))))
        assertEquals("2026-01-10", db.getDateLimit("max"))
    }

    @Test
    fun insertarConFechaAnteriorALaUltimaSeRechaza() {
        val ayer = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() - 86_400_000))
        // With the check on, yesterday is refused even with nothing stored, and today is accepted
        // twice. A refusal returns -1 without using up an id, so the ids run 1, 2 and then 3 for
        // the unchecked insert of yesterday.
        assertEquals(-1L, capturar(ayer, comparar = true))
        assertEquals(1L, capturar(hoy, comparar = true))
        assertEquals(-1L, capturar(ayer, comparar = true))
        assertEquals(2L, capturar(hoy, comparar = true))
        assertEquals(3L, capturar(ayer))
    }
}
