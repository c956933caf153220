/*
 * Holds the name, municipality and id TextViews of a station row, found once when EstacionAdapter
 * inflates the row.
 */
package ixvilor.movil.remastec.Adapters

import android.view.View
import android.widget.TextView

import ixvilor.movil.remastec.R

internal class EstacionViewHolder(view: View) {
    val nombre: TextView = view.findViewById(R.id.list_est_name) as TextView
    val municipio: TextView = view.findViewById(R.id.list_est_municipio) as TextView
    val id: TextView = view.findViewById(R.id.list_est_id) as TextView
}
