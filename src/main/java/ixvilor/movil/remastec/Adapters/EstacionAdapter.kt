/*
 * Shows Estacion records as rows of name, municipality and id, recycling rows through a holder
 * kept in each view's tag. filter replaces datos with either the construction-time list or Realm
 * results. notifyDataSetChanged then makes the list view read the count and rows from the new
 * datos.
 */
package ixvilor.movil.remastec.Adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import io.realm.Case

import ixvilor.movil.remastec.App.realm
import ixvilor.movil.remastec.Models.Estacion
import ixvilor.movil.remastec.Util.inflate

class EstacionAdapter(val context: Context, val layout: Int, var datos: List<Estacion>) : BaseAdapter() {

    /**
     * Holds the original list, which filter restores when the query text is empty.
     */
    var arrayList: List<Estacion> = datos

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItem(position: Int): Any {
        return  datos[position]
    }

    override fun getCount(): Int {
        return datos.count()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // configuracion del view holder
        val rowView: View?
        val holder: EstacionViewHolder
        if (convertView == null) {
            rowView = parent!!.inflate(layout)
            holder = EstacionViewHolder(rowView)
            rowView.tag = holder
        } else {
            rowView = convertView
            holder = rowView.tag as EstacionViewHolder
        }

        holder.nombre.text = "${this.datos[position].nombre}"

        holder.municipio.text = "${this.datos[position].municipio}"

        holder.id.text = "${this.datos[position].id}"
        return rowView
    }

    fun filter(s : CharSequence) {
        if (s.length == 0) {
            datos = arrayList
        } else {
            // Matches stations whose nombre or municipio contains the text, ignoring case, so
            // "san" finds a municipio "San Pedro". The group keeps the or limited to these two
            // conditions.
            val rspta = realm.where(Estacion::class.java)
                    .beginGroup()
                    .contains("nombre", s.toString().toUpperCase(), Case.INSENSITIVE)
                    .or()
                    .contains("municipio", s.toString().toUpperCase(), Case.INSENSITIVE)
                    .endGroup()
                    .findAll()
            datos = rspta
        }
        notifyDataSetChanged()
    }
}
