/*
 * Shows one Componente received as the parcelable extra "componente": its image loaded from a URL,
 * its name, and its info and acciones text rendered from HTML. Without the extra, the views keep
 * their layout contents, and the up arrow behaves like the back button.
 */
package ixvilor.movil.remastec.Activities

import android.os.Bundle
import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import ixvilor.movil.remastec.Models.Componente
import ixvilor.movil.remastec.R
import ixvilor.movil.remastec.Util.ToolBarActivity
import ixvilor.movil.remastec.Util.loadByUrl

class InfoComponenteActivity : ToolBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_componente)
        val toolbar=findViewById<Toolbar>(R.id.toolbar)
        toolbarToLoad(toolbar,"Información estación")
        enableHomeDisplay(true)

        //Recuprar componente enviado
        val componente=intent.getParcelableExtra<Componente>("componente")
        if (componente!= null){
            //Cargar imagen
            val imagen=findViewById<ImageView>(R.id.info_comp_ivBrand)
            // Calling toString on a null property gives the text "null", so a missing field is
            // shown or loaded as that word.
            imagen.loadByUrl(componente.image.toString())
            //Tvs
            val nom=findViewById<TextView>(R.id.info_comp_tvNombre)
            nom.text=componente.nombre.toString()

            val descri=findViewById<TextView>(R.id.info_comp_tvDescrip)
            // Html.fromHtml turns the markup into styled text, so tags in info and acciones are
            // rendered instead of shown literally.
            descri.text=Html.fromHtml(componente.info.toString())

            val acc=findViewById<TextView>(R.id.info_comp_tvAcciones)
            acc.text=Html.fromHtml(componente.acciones.toString())

        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
