/*
 * Looks up the four TextViews of a bitacora row once, so BitacoraAdapter can refill recycled rows
 * without repeated findViewById calls.
 */
package ixvilor.movil.remastec.Adapters

import android.view.View
import android.widget.TextView

import ixvilor.movil.remastec.R

internal class BitacoraViewHolder(view: View) {
    val nombre: TextView = view.findViewById(R.id.list_reg_name) as TextView
    val fecha: TextView = view.findViewById(R.id.list_reg_fecha) as TextView
    val id: TextView = view.findViewById(R.id.list_reg_id) as TextView
    val status: TextView = view.findViewById(R.id.list_reg_status) as TextView
}
