package ixvilor.movil.remastec.Adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import io.realm.Case
import ixvilor.movil.remastec.App.realm
import ixvilor.movil.remastec.Models.Observacion
import ixvilor.movil.remastec.Util.inflate

/**
 * Keeps the list given at construction in arrayList so that filtering with empty text can restore
 * it.
 */
class ObservacionAdapter(val context: Context, val layout: Int, var datos: List<Observacion>) : BaseAdapter() {
    var arrayList: List<Observacion> = datos

    override fun getItem(position: Int): Any = datos[position]

    /**
     * The id is the row position, so it changes whenever filter replaces datos.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = datos.size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var conv = convertView

        val holder: ObervacionViewHolder
        if (conv == null) {
            // Throws if parent is null when a new row view has to be inflated.
            conv = parent!!.inflate(layout)
            holder = ObervacionViewHolder(conv)
            conv.tag = holder
        } else {
            holder = conv.tag as ObervacionViewHolder
        }

        holder.nombre.text = datos[position].nombre.toString()
        holder.id.text = datos[position].id.toString()
        return conv

    }


    fun filter(s: CharSequence) {
        if (s.isEmpty()) {
            datos = arrayList
        } else {
            // Searches every stored Observacion through the shared realm, not only the list passed
            // in, and replaces datos with the results.
            datos = realm.where(Observacion::class.java)
                .beginGroup()
                .contains("nombre", s.toString().toUpperCase(), Case.INSENSITIVE)
                .endGroup()
                .findAll()
        }
        notifyDataSetChanged()
    }
}
