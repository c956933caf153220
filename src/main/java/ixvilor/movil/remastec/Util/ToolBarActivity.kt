package ixvilor.movil.remastec.Util

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import ixvilor.movil.remastec.Intercafes.iToolBar

/**
 * Actividad base de las pantallas con Toolbar propia: la toolbar se vuelve la action bar.
 */
open class ToolBarActivity : AppCompatActivity(), iToolBar {

    override fun toolbarToLoad(toolbar: Toolbar, titulo: String) {
        setSupportActionBar(toolbar)
        supportActionBar?.title = titulo
    }

    override fun enableHomeDisplay(value: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(value)
    }

    override fun subTitulo(subtitulo: String) {
        supportActionBar?.subtitle = subtitulo
    }
}
