/*
 * Caches the name and id TextViews of a componente row for reuse by ComponenteAdapter.
 */
package ixvilor.movil.remastec.Adapters

import android.view.View
import android.widget.TextView

import ixvilor.movil.remastec.R

internal class ComponenteViewHolder(view: View) {
    val nombre: TextView = view.findViewById(R.id.list_comp_name) as TextView
    val id: TextView = view.findViewById(R.id.list_comp_id) as TextView
}
