/*
 * Shows the stations stored in the local Realm database as a searchable list with a total count,
 * and reloads them from the remote service on request. onCreateView reads the stations sorted by
 * name, fills the list through cargatabla, and wires up the search box and row clicks. The menu's
 * update item checks for a connection, shows the progress dialog and calls updateRemas. When the
 * server sends back stations, every stored station is deleted, the new ones are written, and the
 * count and list are rebuilt the same way onCreateView builds them.
 */
package ixvilor.movil.remastec.Fragments

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import io.realm.kotlin.where
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ixvilor.movil.remastec.Activities.InfoRemaActivity
import ixvilor.movil.remastec.Adapters.EstacionAdapter
import ixvilor.movil.remastec.App.realm
import ixvilor.movil.remastec.App.remas_key
import ixvilor.movil.remastec.App.services
import ixvilor.movil.remastec.Models.Estacion
import ixvilor.movil.remastec.R
import ixvilor.movil.remastec.Util.alertDialog
import ixvilor.movil.remastec.Util.hideKeyboard
import ixvilor.movil.remastec.Util.isOnlineNet
import ixvilor.movil.remastec.Util.progressDialog
import ixvilor.movil.remastec.Util.toast

@Suppress("LocalVariableName", "SENSELESS_COMPARISON")
class EstacionesFragment : Fragment() {
    /**
     * Replaced on every cargatabla call; the search watcher always filters the adapter that is
     * current at the time.
     */
    private lateinit var adapter: EstacionAdapter
    lateinit var progress: ProgressDialog
    lateinit var rootView: View
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_estaciones, container, false)
        // Created once per view. onOptionsItemSelected shows it and both Retrofit callbacks
        // dismiss it, so it must exist before any menu action.
        progress = progressDialog(this,R.string.com_title_desc,R.string.com_msj_desc,false)
        setHasOptionsMenu(true)

        // Reads all stored stations sorted by their nombre field. The fallback below makes sure
        // the count and adapter always get a list.
        var datos: List<Estacion> = realm.where<Estacion>().findAll().sort("nombre")
        if(datos == null) datos = emptyList()

        // Shows the total number of stored stations; it does not change while the search text
        // filters the list.
        rootView.findViewById<TextView>(R.id.tvNumRemas).text = datos.size.toString()
        cargatabla(datos)

        rootView.findViewById<EditText>(R.id.etBuscar).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Clearing the search box hides the keyboard, and the filter still runs with the
                // empty text.
                if(s.toString().isEmpty()) hideKeyboard()
                adapter.filter(s.toString())
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /* Nothing to implement */ }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { /* Nothing to implement*/ }
        })


        // The row's id text is parsed as a Long to look the station up again. Text that is not a
        // number there would throw NumberFormatException.
        rootView.findViewById<ListView>(R.id.lvRemas).setOnItemClickListener {parent, view, position, id ->
            val estacion = realm.where<Estacion>().equalTo("id",view.findViewById<TextView>(R.id.list_est_id).text.toString().toLong()).findFirst()
            val intent = Intent(context,InfoRemaActivity::class.java)
            // The lookup result may be null if no station has that id; it is passed to
            // InfoRemaActivity under the "estacion" key either way.
            intent.putExtra("estacion",estacion)
            startActivity(intent)
        }
        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // Adds the update item that onOptionsItemSelected handles.
        inflater!!.inflate(R.menu.frag_estaciones,menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.frag_est_update_campos ->{
                // Without a connection, an alert is shown and no request is sent, but the item
                // still counts as handled.
                if(isOnlineNet()){
                    progress.show()
                    updateRemas()
                }else alertDialog(this,R.string.com_title_atencion,R.string.com_msj_NoConInt).show()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Only reached for the update item; any other id returns the superclass result.
        return true
    }

    private fun updateRemas(){
        // The call is asynchronous, so the progress dialog stays up until one of the two callbacks
        // below dismisses it.
        services.getEstaciones(remas_key).enqueue(object: Callback<List<Estacion>> {
            override fun onFailure(call: Call<List<Estacion>>?, t: Throwable?) {
                progress.dismiss()
                toast(this@EstacionesFragment,R.string.com_fail_msj_getEstaciones)
            }
            override fun onResponse(call: Call<List<Estacion>>?, response: Response<List<Estacion>>?){
                val estaciones = response?.body()
                // Storage is replaced only when the reply has stations. For example, if 3 come
                // back, all stored rows are deleted and those 3 are written, so the count shows 3.
                // A null or empty body leaves storage unchanged, but the list is still reloaded.
                if(!estaciones.isNullOrEmpty()) {
                    deleteRemas()
                    estaciones.forEach{ estacion ->
                        realm.beginTransaction()
                        realm.copyToRealmOrUpdate(estacion)
                        realm.commitTransaction()
                    }
                }
                var datos: List<Estacion> = realm.where<Estacion>().findAll().sort("nombre")
                if(datos == null) datos = emptyList()
                rootView.findViewById<TextView>(R.id.tvNumRemas).text = datos.size.toString()
                cargatabla(datos)
                progress.dismiss()
            }
        })

    }

    private fun deleteRemas(){
        // Removes every stored station in a single transaction before the new ones are inserted.
        val delete = realm.where<Estacion>().findAll()
        realm.executeTransaction { delete.deleteAllFromRealm() }
    }

    //CREA TABLA ESTACIONES
    private fun cargatabla(datos: List<Estacion>) {
        // If the fragment has no context, it returns without building an adapter, leaving the
        // previous adapter and list in place.
        adapter = EstacionAdapter(context ?: return, R.layout.list_estaciones, datos)
        val listView:ListView = rootView.findViewById<ListView>(R.id.lvRemas)
        listView.adapter = adapter
    }

}
