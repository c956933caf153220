/*
 * Lists the components stored in the local Realm database, filtered by a search box, and reloads
 * them from the remote service when the menu's update item is chosen. onCreateView loads the
 * components sorted by name into the list through cargatabla and sets up searching and row clicks.
 * updateComponentes runs only after a connection check and a progress dialog, and it replaces the
 * stored components whenever the server returns some. After every reply, the list is rebuilt from
 * storage, so what is shown always matches the database rather than the raw reply.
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
import ixvilor.movil.remastec.Activities.InfoComponenteActivity
import ixvilor.movil.remastec.Adapters.ComponenteAdapter
import ixvilor.movil.remastec.App.realm
import ixvilor.movil.remastec.App.remas_key
import ixvilor.movil.remastec.App.services
import ixvilor.movil.remastec.Models.Componente
import ixvilor.movil.remastec.R
import ixvilor.movil.remastec.Util.alertDialog
import ixvilor.movil.remastec.Util.hideKeyboard
import ixvilor.movil.remastec.Util.isOnlineNet
import ixvilor.movil.remastec.Util.progressDialog
import ixvilor.movil.remastec.Util.toast

@Suppress("LocalVariableName", "SENSELESS_COMPARISON")
class InfoFragment : Fragment() {
    /**
     * Rebuilt by each cargatabla call, so the search watcher filters the newest list.
     */
    private lateinit var adapter: ComponenteAdapter
    lateinit var progress: ProgressDialog
    lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_info, container, false)
        // Shared by onOptionsItemSelected, which shows it, and both network callbacks, which
        // dismiss it.
        progress = progressDialog(this,R.string.com_title_desc,R.string.com_msj_desc,false)
        setHasOptionsMenu(true)
        // Reads every stored component sorted by nombre. Unlike the stations screen, no count is
        // shown here.
        var datos: List<Componente> = realm.where<Componente>().findAll().sort("nombre")
        if(datos == null) datos = emptyList()
        cargatabla(datos)

        rootView.findViewById<EditText>(R.id.etBuscar).addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // An empty search text hides the keyboard and then still goes to the adapter's
                // filter.
                if(s.toString().isEmpty()) hideKeyboard()
                adapter.filter(s.toString())
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /* Nothing to implement */ }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { /* Nothing to implement*/ }
        })

        // Reads the id from the row's TextView and finds the component with that id again in
        // Realm. Text that is not a number would throw on toLong.
        rootView.findViewById<ListView>(R.id.lvComponentes).setOnItemClickListener { parent, view, position, id ->
            val componente = realm.where<Componente>().equalTo("id",view.findViewById<TextView>(R.id.list_comp_id).text.toString().toLong()).findFirst()
            val intent = Intent(context,InfoComponenteActivity::class.java)
            // The found component, or null if none matched, is sent to InfoComponenteActivity
            // under the "componente" key.
            intent.putExtra("componente",componente)
            startActivity(intent)
        }

        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // Supplies the frag_comp_update item that onOptionsItemSelected handles.
        inflater!!.inflate(R.menu.frag_informacion,menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.frag_comp_update -> {
                // Offline, only an alert is shown; no request is sent and no progress dialog
                // appears.
                if(isOnlineNet()){
                    progress.show()
                    updateComponentes()
                }else alertDialog(this,R.string.com_title_atencion,R.string.com_msj_NoConInt).show()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Returned for the update item whether or not a request was made.
        return true
    }

    private fun updateComponentes(){
        // The request is asynchronous; the progress dialog stays up until onFailure or onResponse
        // runs.
        services.getComponentes(remas_key).enqueue(object: Callback<List<Componente>>{
            override fun onFailure(call: Call<List<Componente>>?, t: Throwable?) {
                progress.dismiss()
                toast(this@InfoFragment,R.string.com_fail_msj_getEstaciones)
            }
            override fun onResponse(call: Call<List<Componente>>?, response: Response<List<Componente>>?) {
                val comps = response?.body()
                // Only a non-empty reply clears the old components. With 5 returned, all stored
                // rows go and 5 are written; an empty or null body keeps the current data.
                if(!comps.isNullOrEmpty()){
                    deleteComponentes()
                    comps.forEach{ comp ->
                        realm.beginTransaction()
                        realm.copyToRealmOrUpdate(comp)
                        realm.commitTransaction()
                    }
                }
                var datos: List<Componente> = realm.where<Componente>().findAll().sort("nombre")
                if(datos == null) datos = emptyList()
                cargatabla(datos)
                progress.dismiss()
            }
        })
    }

    private fun deleteComponentes(){
        // Deletes all stored components in one transaction.
        val delete = realm.where<Componente>().findAll()
        realm.executeTransaction { delete.deleteAllFromRealm() }
    }

    //Crea la tabla con componentes
    private fun cargatabla(datos: List<Componente>) {
        // Returns early when the fragment has no context, so the old adapter stays attached.
        adapter = ComponenteAdapter(context ?: return,R.layout.list_componentes,datos)
        val listView:ListView = rootView.findViewById<ListView>(R.id.lvComponentes)
        listView.adapter = adapter
    }
}
