/*
 * Feeds Bitacora records to an AdapterView, one row per record, and recycles rows through a holder
 * stored in each row's tag. For each row it looks up the matching Estacion in Realm by the
 * record's rema_id to get a station name. It then fills the date, the id and a colored status
 * label. Nothing here replaces datos, so arrayList only mirrors the list given at construction.
 */
package ixvilor.movil.remastec.Adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import ixvilor.movil.remastec.App.realm
import ixvilor.movil.remastec.Models.Bitacora
import ixvilor.movil.remastec.Models.Estacion
import ixvilor.movil.remastec.R
import ixvilor.movil.remastec.Util.inflate

class BitacoraAdapter(val context: Context, val layout: Int, var datos: List<Bitacora>) : BaseAdapter() {

    var arrayList: List<Bitacora> = datos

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
        val holder: BitacoraViewHolder
        // A new row is inflated and its holder cached in the tag, while a recycled row reuses that
        // holder, so every row this adapter creates carries a BitacoraViewHolder.
        if (convertView == null) {
            rowView = parent!!.inflate(layout)
            holder = BitacoraViewHolder(rowView)
            rowView.tag = holder
        } else {
            rowView = convertView
            holder = rowView.tag as BitacoraViewHolder
        }

        // Runs one Realm query each time a row is bound; when no station matches, the raw id is
        // shown, e.g. rema_id 7 gives "Desconocida (7)".
        val rspta = realm.where(Estacion::class.java).equalTo("id", this.datos[position].rema_id).findFirst()
        if (rspta == null) {
            holder.nombre.text = "Desconocida (${this.datos[position].rema_id})"
        } else {
            holder.nombre.text = "${rspta.nombre}"
        }
        holder.fecha.text = "${this.datos[position].fecha}"
        holder.id.text = "${this.datos[position].id}"
        // Status codes "1", "2" and "3" map to sent, unsent and unfinished, each with its own
        // color; any other value leaves the label as it was.
        if (this.datos[position].status == "1") {
            holder.status.text="Enviado"
            holder.status.setTextColor(context.resources.getColor(R.color.enviado))
        } else if (this.datos[position].status == "2"){
            holder.status.text="Sin enviar"
            holder.status.setTextColor(context.resources.getColor(R.color.sinenviar))
        } else if (this.datos[position].status == "3"){
            holder.status.text="Sin terminar"
            holder.status.setTextColor(context.resources.getColor(R.color.proceso))
        }
        return rowView
    }
}
