package ixvilor.movil.remastec.Intercafes

import androidx.appcompat.widget.Toolbar

/**
 * Interfaz para realiza un proceso al interactuar con una toolbar
 */
interface iToolBar {
    /** Para edicion de sub tituto*/
    fun subTitulo (subtitulo: String)
    /** Para habiitar botoon de retorno*/
    fun enableHomeDisplay (value: Boolean)
    /** Para edicion de tituto*/
    fun toolbarToLoad(toolbar: Toolbar, titulo: String ="")
}
