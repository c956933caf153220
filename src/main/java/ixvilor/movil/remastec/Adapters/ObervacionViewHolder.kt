/*
 * Caches the name and id TextViews, looked up once by their list_obs ids in a row view.
 */
package ixvilor.movil.remastec.Adapters

import android.view.View
import android.widget.TextView

import ixvilor.movil.remastec.R

internal class ObervacionViewHolder(view: View) {
    val nombre: TextView = view.findViewById(R.id.list_obs_name) as TextView
    val id: TextView = view.findViewById(R.id.list_obs_id) as TextView
}
