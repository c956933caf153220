/*
 * Lists nearby stations as rows with a name, a line giving distance and direction, and an id,
 * recycling row views through a holder in their tag. Unlike EstacionAdapter it has no filter and
 * keeps no stored copy, so the list passed in is shown as it is.
 */
package ixvilor.movil.remastec.Adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import ixvilor.movil.remastec.Models.EstacionCercana
import ixvilor.movil.remastec.Util.inflate

class EstacionCercanaAdapter(val context: Context, val layout: Int, var datos: List<EstacionCercana>) : BaseAdapter() {

    override fun getItem(position: Int): Any {
        return  datos[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return datos.count()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // configuracion del view holder
        val rowView: View?
        val holder: EstacionCercanaViewHolder
        if (convertView == null) {
            rowView = parent!!.inflate(layout)
            holder = EstacionCercanaViewHolder(rowView)
            rowView.tag = holder
        } else {
            rowView = convertView
            holder = rowView.tag as EstacionCercanaViewHolder
        }

        holder.nombre.text = "${this.datos[position].nombre}"

        // Distance and cardinal are printed exactly as stored, e.g. 3.5 and "NE" give "3.5 Km. |
        // Dir: NE".
        holder.ubicacion.text = "${this.datos[position].distancia} Km. | Dir: ${this.datos[position].cardinal}"

        holder.id.text = "${this.datos[position].id}"
        return rowView
    }
}
