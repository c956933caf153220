/*
 * Shows the stored Observacion records, sorted by nombre, in a list with their count, and
 * refreshes them from the server through an options-menu item. onCreateView inflates the layout,
 * builds the progress dialog and loads the first rows from Realm. The update item checks
 * connectivity, shows the dialog and calls updateItems, whose callback rewrites Realm and reloads
 * the list through cargatabla. The progress dialog and rootView are lateinit and set in
 * onCreateView, so they must exist before any menu action or callback uses them.
 */
package ixvilor.movil.remastec.Fragments

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.Fragment

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ixvilor.movil.remastec.Adapters.ObservacionAdapter
import ixvilor.movil.remastec.App.realm
import ixvilor.movil.remastec.App.remas_key
import ixvilor.movil.remastec.App.services
import ixvilor.movil.remastec.Models.Observacion
import ixvilor.movil.remastec.R
import ixvilor.movil.remastec.Util.alertDialog
import ixvilor.movil.remastec.Util.isOnlineNet
import ixvilor.movil.remastec.Util.progressDialog
import ixvilor.movil.remastec.Util.toast

class ObservacionesFragment : Fragment(){

    private var adapter : ObservacionAdapter ?= null
    lateinit var progress: ProgressDialog
    lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_observaciones, container, false)
        progress = progressDialog (this, R.string.com_title_desc, R.string.com_msj_desc, false)
        // Without this call onCreateOptionsMenu is never invoked and the update item does not
        // appear.
        setHasOptionsMenu(true)
        val results = realm.where(Observacion::class.java).findAll().sort("nombre") ?: listOf()
        rootView.findViewById<TextView>(R.id.tvNumObs).text = results.size.toString()
        cargatabla (results)
        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater!!.inflate (R.menu.frag_observaciones, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem) : Boolean {
        val id = item.itemId

        // Any other item goes to super; the update item always returns true, even when offline.
        if (id == R.id.frag_obs_update ) {
            if (isOnlineNet(this) ) {
                progress.show()
                updateItems()
            }
            else {
                // When offline no request is sent and the progress dialog is never shown.
                alertDialog(this, R.string.com_title_atencion, R.string.com_msj_NoConInt).show()
            }
        }
        else {
            return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Every local Observacion is deleted once the server's list arrives, so that list replaces the
     * stored set instead of merging with it.
     */
    private fun updateItems() {
        services.getObervaciones(remas_key).enqueue(object : Callback<List<Observacion>> {
            override fun onFailure(call: Call<List<Observacion>>?, t: Throwable?) {
                progress.dismiss()
                // Stored rows stay untouched here, because deletion happens only in onResponse.
                toast(R.string.com_fail_msj_getEstaciones)
            }

            override fun onResponse(call: Call<List<Observacion>>?, response: Response<List<Observacion>>?) {

                // Retrofit gives a null body for unsuccessful responses, so then nothing is
                // deleted and the list is reloaded from the existing data.
                response?.body()?.let{
                    deleteItems()
                    it.forEach {obs ->
                        realm.beginTransaction()
                        // copyToRealmOrUpdate matches on primary key, so if the server sends two
                        // items with the same key, the later one wins.
                        realm.copyToRealmOrUpdate (obs)
                        realm.commitTransaction()
                    }
                }

                // The query runs again after the writes so the count matches the new set: five
                // items from the server show 5.
                val results = realm.where(Observacion::class.java).findAll().sort("nombre") ?: listOf()

                rootView.findViewById<TextView>(R.id.tvNumObs).text = results.size.toString()
                cargatabla (results)
                progress.dismiss()
            }
        })
    }

    private fun deleteItems () {
        var results = realm.where(Observacion::class.java).findAll()
        realm.executeTransaction {
            results.deleteAllFromRealm()
        }
    }

    private fun cargatabla (datos: List<Observacion>) {
        // A new adapter is built on every load; a fragment no longer attached shows nothing.
        adapter = ObservacionAdapter(context ?: return, R.layout.list_obervaciones, datos)
        rootView.findViewById<ListView>(R.id.lvObervaciones).adapter = adapter
    }
}
