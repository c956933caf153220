/*
 * Robolectric tests of the splash screen and DashboardActivity. The splash must show one of twenty
 * tip strings, start the dashboard in a fresh task and fill its progress bar. The dashboard must
 * toast an Intent extra, give the toolbar each bottom-navigation tab's title and put that tab's
 * fragment in R.id.contenedor. Back must ask for confirmation. Results that depend on the splash's
 * timing are waited for with esperar rather than asserted at once.
 */
package ixvilor.movil.remastec

import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.widget.ProgressBar
import ixvilor.movil.remastec.Activities.DashboardActivity
import ixvilor.movil.remastec.Fragments.EstacionesFragment
import ixvilor.movil.remastec.Fragments.InfoFragment
import ixvilor.movil.remastec.Fragments.InicioFragment
import ixvilor.movil.remastec.Fragments.ObservacionesFragment
import ixvilor.movil.remastec.Fragments.RegistrosFragment
import ixvilor.movil.remastec.Splash.SplahActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The start and the dashboard. */
@RunWith(AppTestRunner::class)
class ArranqueTest {

    @Test
    fun splashMuestraUnConsejoLlenaLaBarraYAbreElDashboard() {
        val splash = Robolectric.buildActivity(SplahActivity::class.java).setup().get()
        // Looks up the resources frase1 to frase20 by name; the label passes if it equals any of
        // them.
        val frases = (1..20).map { app.getString(app.resources.getIdentifier("frase$it", "string", app.packageName)) }
        assertTrue(texto(splash, R.id.splash_tvLoad) in frases)

        var siguiente: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first non-null one is kept
        // across polls.
        esperar { siguiente = siguiente ?: shadowOf(app).nextStartedActivity; siguiente != null }
        assertEquals(DashboardActivity::class.java.name, siguiente!!.component!!.className)
        // NEW_TASK with CLEAR_TASK clears the splash from the task, so back from the dashboard
        // cannot return to it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, siguiente!!.flags)
        // The bar is only required to reach 100 eventually, which can happen after the dashboard
        // has been started.
        esperar { splash.findViewById<ProgressBar>(R.id.splash_pbLoad).progress == 100 }
    }

    @Test
    fun navegacionTitulaLaToolbarYLosExtrasLleganAInicio() {
        // The text of extra2 must come out as the latest toast.
        val intent = Intent(app, DashboardActivity::class.java).putExtra("extra1", 1).putExtra("extra2", "Insertado local.")
        val a = Robolectric.buildActivity(DashboardActivity::class.java, intent).setup().get()
        assertEquals("Insertado local.", ultimoToast())
        assertEquals("Inicio", a.supportActionBar!!.title)
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.contenedor) is InicioFragment)

        // Inicio comes last, so the loop also checks that returning to the first tab restores its
        // title and fragment.
        for ((tab, titulo, clase) in listOf(
            Triple(R.id.nav_remas, "Estaciones", EstacionesFragment::class.java),
            Triple(R.id.nav_registros, "Registros", RegistrosFragment::class.java),
            Triple(R.id.nav_obse, "Observaciones", ObservacionesFragment::class.java),
            Triple(R.id.nav_info, "Info", InfoFragment::class.java),
            Triple(R.id.nav_inicio, "Inicio", InicioFragment::class.java)
        )) {
            a.ir(tab)
            assertEquals(titulo, a.supportActionBar!!.title)
            assertTrue(clase.isInstance(a.supportFragmentManager.findFragmentById(R.id.contenedor)))
        }
    }

    @Test
    fun atrasPideConfirmarYSoloAceptarCierra() {
        val a = dashboard()
        val atras = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // onKeyDown consumes back, returning true, and shows the confirmation dialog instead of
        // finishing.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, atras))
        // The negative button leaves the activity running; only the positive one, below, finishes
        // it.
        pulsar(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(a.isFinishing)

        a.onKeyDown(KeyEvent.KEYCODE_BACK, atras)
        pulsar(DialogInterface.BUTTON_POSITIVE)
        assertTrue(a.isFinishing)
    }
}
