/*
 * Shows Componente records as list rows with name and id, recycling rows through a holder kept in
 * each row's tag. filter swaps datos between the list given at construction and a Realm query on
 * nombre, then asks the list view to redraw. getCount, getItem and getView all read the current
 * datos, so positions refer to the filtered list.
 */
package ixvilor.movil.remastec.Adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import io.realm.Case

import ixvilor.movil.remastec.App.realm
import ixvilor.movil.remastec.Models.Componente
import ixvilor.movil.remastec.Util.inflate

class ComponenteAdapter(val context: Context, val layout: Int, var datos: List<Componente>) : BaseAdapter() {

    /**
     * Keeps the list given at construction so that an empty filter text can restore it after datos
     * has been replaced.
     */
    var arrayList: List<Componente> = datos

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
        val holder: ComponenteViewHolder
        if (convertView == null) {
            rowView = parent!!.inflate(layout)
            holder = ComponenteViewHolder(rowView)
            rowView.tag = holder
        } else {
            rowView = convertView
            holder = rowView.tag as ComponenteViewHolder
        }

        holder.nombre.text = "${this.datos[position].nombre}"
        holder.id.text = "${this.datos[position].id}"
        return rowView
    }

    fun filter(s : CharSequence) {
        if (s.length == 0) {
            datos = arrayList
        } else {
            // The search covers every stored Componente rather than only the initial list, and
            // upper-casing the text does not change the result because the comparison ignores
            // case.
            val rspta = realm.where(Componente::class.java)
                    .beginGroup()
                    .contains("nombre", s.toString().toUpperCase(), Case.INSENSITIVE)
                    .endGroup()
                    .findAll()
            datos = rspta
        }
        notifyDataSetChanged()
    }
}
