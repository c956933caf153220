/*
 * Robolectric tests for AndroidFileFunctions, which writes into the public Downloads folder of
 * external storage. montar runs before each test to mount storage and create that folder, and
 * descarga gives the file's expected path so the tests can read the file directly.
 */
package ixvilor.movil.remastec

import android.content.Context
import android.os.Environment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowEnvironment

/** The file helpers of the older part (AndroidFileFunctions). */
@RunWith(AppTestRunner::class)
class ArchivosTest {
    /** The device's part: external storage mounted, with its public Downloads folder. */
    @Before
    fun montar() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs()
    }

    private fun descarga(nombre: String) =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), nombre)

    @Test
    fun escribeAgregaLeeYBorraEnDescargas() {
        // appendFileValue joins text with no separator, so "hola" plus " mundo\nadios" gives "hola
        // mundo\nadios".
        assertTrue(AndroidFileFunctions.setFileValue("notas.txt", "hola", app))
        assertTrue(AndroidFileFunctions.appendFileValue("notas.txt", " mundo\nadios", app))
        assertEquals("hola mundo\nadios", descarga("notas.txt").readText())
        // getFileValue ends every line with a newline, so the last line gains one the file does
        // not have.
        assertEquals("hola mundo\nadios\n", AndroidFileFunctions.getFileValue("notas.txt", app))
        // setFileValue replaces the contents rather than appending.
        AndroidFileFunctions.setFileValue("notas.txt", "nuevo", app)
        assertEquals("nuevo", descarga("notas.txt").readText())

        AndroidFileFunctions.deleteFile("notas.txt", app)
        assertFalse(descarga("notas.txt").exists())
        // After deleteFile, getFileValue returns null for the missing file.
        assertNull(AndroidFileFunctions.getFileValue("notas.txt", app))
    }

    @Test
    fun modoNoAdmitidoOSinAlmacenamientoNoEscribe() {
        // MODE_PRIVATE is rejected: writeToFile returns false and no file appears.
        assertFalse(AndroidFileFunctions.writeToFile("privado.txt", "x", app, Context.MODE_PRIVATE))
        assertFalse(descarga("privado.txt").exists())
        // With storage unmounted, setFileValue returns false and writes nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)
        assertFalse(AndroidFileFunctions.setFileValue("sin.txt", "x", app))
        assertFalse(descarga("sin.txt").exists())
    }
}
