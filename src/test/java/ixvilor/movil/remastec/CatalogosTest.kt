/*
 * Robolectric tests for the catalogue screens reached from the dashboard: the station list, a
 * station's info and map, observations, and components. Each list shows Realm data and is
 * refreshed from the server through an options-menu item. The last two tests check that failed
 * updates leave stored rows in place and that an update that arrives after the user changes screen
 * is still saved.
 */
package ixvilor.movil.remastec

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import ixvilor.movil.remastec.Activities.InfoComponenteActivity
import ixvilor.movil.remastec.Activities.InfoRemaActivity
import ixvilor.movil.remastec.App.realm
import ixvilor.movil.remastec.Models.Componente
import ixvilor.movil.remastec.Models.Estacion
import ixvilor.movil.remastec.Models.Observacion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** Estaciones, a station's info and map, Observaciones, Info and its components. */
@RunWith(AppTestRunner::class)
class CatalogosTest {

    /**
     * Reads the name TextView of every adapter row in adapter order, giving the order the user
     * sees.
     */
    private fun nombres(lista: ListView, id: Int) = (0 until lista.adapter.count).map {
        lista.fila(it).findViewById<TextView>(id).text.toString()
    }

    @Test
    fun estacionesOrdenadasBuscablesYActualizables() {
        // Stored out of name order; the list must show them sorted by name.
        guardar(hermosillo, alamos, campo)
        val a = dashboard().ir(R.id.nav_remas)
        val lista = a.findViewById<ListView>(R.id.lvRemas)
        assertEquals("3", texto(a, R.id.tvNumRemas))
        assertEquals(listOf("ALAMOS", "CAMPO EXPERIMENTAL", "HERMOSILLO CENTRO"), nombres(lista, R.id.list_est_name))

        // The lowercase text still finds HERMOSILLO CENTRO, and CAMPO EXPERIMENTAL stays though
        // its name lacks the text, so the filter looks beyond the name.
        a.findViewById<EditText>(R.id.etBuscar).setText("hermosillo")
        assertEquals(listOf("HERMOSILLO CENTRO", "CAMPO EXPERIMENTAL"), nombres(lista, R.id.list_est_name))
        // Row 1 of the filtered list must open InfoRemaActivity carrying that station, id 102, so
        // the index refers to the filtered list rather than the full one.
        lista.tocar(1)
        val info = shadowOf(a).nextStartedActivity
        assertEquals(InfoRemaActivity::class.java.name, info.component!!.className)
        assertEquals(102L, info.getParcelableExtra<Estacion>("estacion")!!.id)

        // After the update the count goes from 3 to 4, and BACUM sorts second by name.
        a.menu(R.id.frag_est_update_campos)
        esperar { texto(a, R.id.tvNumRemas) == "4" }
        assertEquals("BACUM", nombres(a.findViewById(R.id.lvRemas), R.id.list_est_name)[1])
    }

    @Test
    fun infoDeEstacionCentraElMapaEnElla() {
        // alamos goes through its Parcel round trip before the activity reads it.
        val intent = Intent(app, InfoRemaActivity::class.java).putExtra("estacion", alamos)
        val a = Robolectric.buildActivity(InfoRemaActivity::class.java, intent).setup().get()
        // Expected texts in order: name, latitude, longitude, municipality, ddr and zone.
        assertEquals(listOf("ALAMOS", "27.027", "-108.94", "ALAMOS", "148", "SUR"),
            listOf(R.id.info_tvNombre, R.id.info_tvLat, R.id.info_tvLon, R.id.info_tvMun, R.id.info_tvDdr, R.id.info_tvZa).map { texto(a, it) })

        lateinit var mapa: GoogleMap
        (a.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { mapa = it }
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, mapa.mapType)
        // Gestures are off; the camera is centred on the station's coordinates at zoom 18 with a
        // single marker titled with its name.
        assertFalse(mapa.uiSettings.areAllGesturesEnabled())
        assertEquals(27.027, mapa.cameraPosition.target.latitude, 0.0)
        assertEquals(-108.94, mapa.cameraPosition.target.longitude, 0.0)
        assertEquals(18f, mapa.cameraPosition.zoom)
        assertEquals(listOf("ALAMOS"), mapa.markers.map { it.title })
    }

    @Test
    fun observacionesOrdenadasYActualizables() {
        // Saved with id 3 first; the list must still start with NINGUNA, so it does not follow
        // insertion order.
        guardar(Observacion(3, "REQUIERE LIMPIEZA"), Observacion(1, "NINGUNA"))
        val a = dashboard().ir(R.id.nav_obse)
        assertEquals("2", texto(a, R.id.tvNumObs))
        assertEquals(listOf("NINGUNA", "REQUIERE LIMPIEZA"), nombres(a.findViewById(R.id.lvObervaciones), R.id.list_obs_name))

        a.menu(R.id.frag_obs_update)
        esperar { texto(a, R.id.tvNumObs) == "3" }
        assertEquals("SENSOR DAÑADO", nombres(a.findViewById(R.id.lvObervaciones), R.id.list_obs_name)[2])
    }

    @Test
    fun componentesSeDescarganBuscanYMuestranSuInformacion() {
        val a = dashboard().ir(R.id.nav_info)
        val lista = a.findViewById<ListView>(R.id.lvComponentes)
        // Nothing is seeded for components, so the list starts empty until the update runs.
        assertEquals(0, lista.adapter.count)
        a.menu(R.id.frag_comp_update)
        esperar { a.findViewById<ListView>(R.id.lvComponentes).adapter.count == 2 }
        assertEquals(listOf("PANEL SOLAR", "PLUVIOMETRO"), nombres(a.findViewById(R.id.lvComponentes), R.id.list_comp_name))

        // "pluv" narrows the list to PLUVIOMETRO, so row 0 is that component.
        a.findViewById<EditText>(R.id.etBuscar).setText("pluv")
        a.findViewById<ListView>(R.id.lvComponentes).tocar(0)
        val intent = shadowOf(a).nextStartedActivity
        val info = Robolectric.buildActivity(InfoComponenteActivity::class.java, intent).setup().get()
        assertEquals("PLUVIOMETRO", texto(info, R.id.info_comp_tvNombre))
        assertEquals("Pluviómetro de balancín.", texto(info, R.id.info_comp_tvDescrip))
        assertEquals("Limpiar el embudo.", texto(info, R.id.info_comp_tvAcciones))
        val imagen = info.findViewById<ImageView>(R.id.info_comp_ivBrand)
        // The brand image loads asynchronously, so the test waits until a bitmap is set.
        esperar { imagen.drawable is BitmapDrawable }
    }

    /**
     * Pairs of a bottom-navigation tab and its update menu item, shared by the two tests below.
     */
    private val actualizaciones = listOf(R.id.nav_remas to R.id.frag_est_update_campos, R.id.nav_obse to R.id.frag_obs_update,
        R.id.nav_info to R.id.frag_comp_update)

    @Test
    fun servidorCaidoOSinConexionLasActualizacionesAvisanYNoBorranNada() {
        // One row of each kind is stored first so the test can show that failed updates keep them.
        guardar(hermosillo, Observacion(1, "NINGUNA"), Componente(11, "PLUVIOMETRO"))
        Red.caida()
        val a = dashboard()
        for ((tab, item) in actualizaciones) {
            a.ir(tab).menu(item)
            // The test waits for the progress dialog to close before reading the toast; all three
            // screens use com_fail_msj_getEstaciones as the failure message.
            esperar { !ShadowDialog.getLatestDialog().isShowing }
            assertEquals(app.getString(R.string.com_fail_msj_getEstaciones), ultimoToast())
        }
        sinRed()
        // With no network an alert with com_msj_NoConInt appears at once; dismissing it lets the
        // next iteration see the next screen's alert.
        for ((tab, item) in actualizaciones) {
            a.ir(tab).menu(item)
            assertEquals(app.getString(R.string.com_msj_NoConInt), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
            ShadowAlertDialog.getLatestAlertDialog().dismiss()
        }
        // Counts still 1 each: neither failure path deleted stored rows.
        assertEquals(1, realm.where(Estacion::class.java).findAll().size)
        assertEquals(1, realm.where(Observacion::class.java).findAll().size)
        assertEquals(1, realm.where(Componente::class.java).findAll().size)
    }

    @Test
    fun actualizacionQueLlegaTrasCambiarDePantallaSeGuarda() {
        // All three updates start, then the user moves to Registros before the replies arrive.
        Red.lenta()
        val a = dashboard()
        for ((tab, item) in actualizaciones) a.ir(tab).menu(item)
        a.ir(R.id.nav_registros)
        // The replies are still stored: 4 stations, 3 observations and 2 components.
        esperar {
            listOf(realm.where(Estacion::class.java).findAll().size, realm.where(Observacion::class.java).findAll().size,
                realm.where(Componente::class.java).findAll().size) == listOf(4, 3, 2)
        }
    }
}
