/*
 * Finds the name, location and id TextViews of a nearby-station row once, so
 * EstacionCercanaAdapter can fill them on each bind.
 */
package ixvilor.movil.remastec.Adapters

import android.view.View
import android.widget.TextView

import ixvilor.movil.remastec.R

internal class EstacionCercanaViewHolder(view: View) {
    val nombre: TextView = view.findViewById(R.id.list_est_cer_name) as TextView
    val ubicacion: TextView = view.findViewById(R.id.list_est_cer_ubicacion) as TextView
    val id: TextView = view.findViewById(R.id.list_est_cer_id) as TextView
}
