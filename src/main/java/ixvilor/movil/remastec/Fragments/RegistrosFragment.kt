/*
 * Lists the Bitacora records stored in Realm for a chosen day, shows how many are still pending
 * (status "2"), opens a detail dialog for a tapped row, and uploads records through the Retrofit
 * `services.sendBitacora` call. Realm queries fill `regs` and `regs_faltantes`, `cargatabla` hands
 * `regs` to a `BitacoraAdapter` on the ListView, and the row tap re-reads the full record from
 * Realm by the id shown in the row. A send copies the record out of Realm, enqueues the call, and
 * on a reply with status "1" sets the stored record's status to "1" and reloads both lists.
 * `onCreateView` must run first, because it assigns the lateinit `rootView`, `progress`,
 * `fechaInicio` and both lists that every other method reads.
 */
package ixvilor.movil.remastec.Fragments

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.squareup.picasso.Picasso

import io.realm.Realm

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

import ixvilor.movil.remastec.Adapters.BitacoraAdapter
import ixvilor.movil.remastec.App.realm
import ixvilor.movil.remastec.App.remas_key
import ixvilor.movil.remastec.App.services
import ixvilor.movil.remastec.Models.Bitacora
import ixvilor.movil.remastec.Models.Estacion
import ixvilor.movil.remastec.Models.Notificacion
import ixvilor.movil.remastec.Models.Observacion
import ixvilor.movil.remastec.R
import ixvilor.movil.remastec.Util.alertDialog
import ixvilor.movil.remastec.Util.fechaCompleta
import ixvilor.movil.remastec.Util.fechaSiemple
import ixvilor.movil.remastec.Util.isOnlineNet
import ixvilor.movil.remastec.Util.loadByDreawable
import ixvilor.movil.remastec.Util.progressDialog
import ixvilor.movil.remastec.Util.sumarRestarDiasFecha
import ixvilor.movil.remastec.Util.toast

/**
 * The fields are shared between `onCreateView`, the menu handlers and the asynchronous Retrofit
 * callbacks, which reload the lists through `getRegistrosFaltantes` and `getRegistrosDeHoy`.
 */
class RegistrosFragment : Fragment() {

    /**
     * Replaced by a new adapter on each `cargatabla` call rather than updated in place.
     */
    private lateinit var adapter : BitacoraAdapter
    lateinit var rootView : View
    /**
     * Record opened by the most recent row tap; the dialog's send buttons pass this field to
     * `enviarRegistro`.
     */
    lateinit var registro: Bitacora
    /**
     * Records with status "2"; assigned in `onCreateView`, so the "send pending" menu item can
     * iterate it without hitting an uninitialized lateinit.
     */
    lateinit var regs_faltantes: List<Bitacora>
    /**
     * Records whose `fecha` string equals `fechaInicio`, i.e. the day currently shown.
     */
    lateinit var regs: List<Bitacora>
    /**
     * One progress dialog shared by every send; any callback that finishes dismisses it.
     */
    lateinit var progress : ProgressDialog
    /**
     * Holds the latest detail dialog so the close and send listeners can dismiss it.
     */
    lateinit var alertDialog : AlertDialog
    /**
     * Date string in `fechaSiemple` format, matched exactly against Bitacora `fecha`; it stays "0"
     * only until `onCreateView` sets today's date.
     */
    private var fechaInicio: String = "0"
    /**
     * Shared, mutable calendar: the date picker opens on its current value and the picker listener
     * writes the chosen date back into it.
     */
    var cal = Calendar.getInstance()


    /**
     * `rootView` is inflated first because the list loaders below write into its views.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_registros, container, false)
        // Created before any send can start, since both send paths call `show` and `dismiss` on
        // it.
        progress = progressDialog(this, R.string.com_title_send, R.string.com_msj_send, false)
        // Without this, `onCreateOptionsMenu` would not be called and the clean-up and
        // send-pending actions would not appear.
        setHasOptionsMenu(true)

        //Boton de calendario 1
        val pickerImage = Picasso.get().load(R.drawable.calendario).resize(120, 120).centerCrop()
        // Loads the calendar drawable into the picker button, resized to 120 by 120 and
        // center-cropped.
        pickerImage.into(rootView.findViewById<ImageButton>(R.id.getf_ini))
        //añadiendo fecha de hoy a las editText
        cal = Calendar.getInstance()
        // The same day is kept in two formats: `fechaSiemple` for the Realm query and
        // `fechaCompleta` for the text shown to the user.
        fechaInicio = fechaSiemple(cal)
        val ti:EditText = rootView.findViewById(R.id.f_ini)
        ti.setText(fechaCompleta(cal))

        // The pending count does not depend on the chosen date, so it is loaded once here, while
        // the day list is reloaded on each date change.
        getRegistrosFaltantes()
        getRegistrosDeHoy()

        //SETTING FECHA 1
        val date = DatePickerDialog.OnDateSetListener { _ , year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            fechaInicio = fechaSiemple(cal)
            rootView.findViewById<EditText>(R.id.f_ini).setText(fechaCompleta(cal))
            getRegistrosDeHoy()
        }

        //abrir calendario 1
        val ini:ImageButton = rootView.findViewById(R.id.getf_ini)
        ini.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                // `context!!` throws if the fragment is detached; the picker starts on the date
                // currently held in `cal`.
                DatePickerDialog(context!!, date,
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
                ).show()
            }
        })

        //Selecionar registros
        rootView.findViewById<ListView>(R.id.lvRegistros).setOnItemClickListener{ adapterView: AdapterView<*>?,
                                                                                  vi: View,
                                                                                  position: Int,
                                                                                  id: Long ->
            val reg_id = vi.findViewById<TextView>(R.id.list_reg_id).text.toString()

            // The id is parsed from the row's `list_reg_id` text, so non-numeric text throws
            // NumberFormatException, and `!!` throws if no record has that id.
            registro = realm.where(Bitacora::class.java)
                            .equalTo("id",reg_id.toLong())
                            .findFirst()!!

            val mBuilder = activity!!.let { AlertDialog.Builder(it) }
            val mInflater = activity!!.layoutInflater
            val mView = mInflater.inflate(R.layout.dialog_registro, null)

            mBuilder.setView(mView)
            // Not cancelable, so back or an outside tap does not close it; only the close icon or
            // one of the send buttons dismisses it.
            alertDialog = mBuilder.setCancelable(false).create()

            mView.findViewById<TextView>(R.id.tvID).text = registro.id.toString()
            mView.findViewById<TextView>(R.id.tvFecha).text = registro.fecha
            mView.findViewById<TextView>(R.id.tvDesconexion).text = registro.desconexion
            mView.findViewById<TextView>(R.id.tvConexion).text = registro.conexion

            // Status "2" (pending) reveals the send button; any other status reveals the resend
            // button instead. Both buttons call `enviarRegistro` the same way.
            when(registro.status!!){
                "2" -> {
                    mView.findViewById<Button>(R.id.btnEnviarReg).visibility = View.VISIBLE
                }
                else->{
                    mView.findViewById<Button>(R.id.btnReenviarReg).visibility = View.VISIBLE
                }
            }

            // Each check field is shown as the `pos` drawable when it equals 1 and as `neg` for
            // any other value; the same pattern repeats for the twelve checks below, and `!!`
            // throws if a field is null.
            when(registro.pluv!!){
                1 -> {
                    val ivPluv = mView.findViewById<ImageView>(R.id.ivPluv)
                    loadByDreawable(ivPluv, R.drawable.pos)
                }
                else -> {
                    val ivPluv = mView.findViewById<ImageView>(R.id.ivPluv)
                    loadByDreawable(ivPluv, R.drawable.neg)
                }
            }

            when(registro.radi!!){
                1 -> {
                    val ivRad = mView.findViewById<ImageView>(R.id.ivRad)
                    loadByDreawable(ivRad, R.drawable.pos)
                }
                else -> {
                    val ivRad = mView.findViewById<ImageView>(R.id.ivRad)
                    loadByDreawable(ivRad, R.drawable.neg)
                }
            }

            when(registro.baro!!){
                1 -> {
                    val ivBaro = mView.findViewById<ImageView>(R.id.ivBaro)
                    loadByDreawable(ivBaro, R.drawable.pos)
                }
                else -> {
                    val ivBaro = mView.findViewById<ImageView>(R.id.ivBaro)
                    loadByDreawable(ivBaro, R.drawable.neg)
                }
            }

            when(registro.vele!!){
                1 -> {
                    val ivVele = mView.findViewById<ImageView>(R.id.ivVele)
                    loadByDreawable(ivVele, R.drawable.pos)
                }
                else -> {
                    val ivVele = mView.findViewById<ImageView>(R.id.ivVele)
                    loadByDreawable(ivVele, R.drawable.neg)
                }
            }

            when(registro.cazo!!){
                1 -> {
                    val ivCazo = mView.findViewById<ImageView>(R.id.ivCazo)
                    loadByDreawable(ivCazo, R.drawable.pos)
                }
                else -> {
                    val ivCazo = mView.findViewById<ImageView>(R.id.ivCazo)
                    loadByDreawable(ivCazo, R.drawable.neg)
                }
            }

            when(registro.panel!!){
                1 -> {
                    val ivPanel = mView.findViewById<ImageView>(R.id.ivPanel)
                    loadByDreawable(ivPanel, R.drawable.pos)
                }
                else -> {
                    val ivPanel = mView.findViewById<ImageView>(R.id.ivPanel)
                    loadByDreawable(ivPanel, R.drawable.neg)
                }
            }

            when(registro.utr!!){
                1 -> {
                    val ivUTR = mView.findViewById<ImageView>(R.id.ivUTR)
                    loadByDreawable(ivUTR, R.drawable.pos)
                }
                else -> {
                    val ivUTR = mView.findViewById<ImageView>(R.id.ivUTR)
                    loadByDreawable(ivUTR, R.drawable.neg)
                }
            }

            when(registro.tr1!!){
                1 -> {
                    val ivTr1 = mView.findViewById<ImageView>(R.id.ivTr1)
                    loadByDreawable(ivTr1, R.drawable.pos)
                }
                else -> {
                    val ivTr1 = mView.findViewById<ImageView>(R.id.ivTr1)
                    loadByDreawable(ivTr1, R.drawable.neg)
                }
            }

            when(registro.hydra!!){
                1 -> {
                    val ivHydra = mView.findViewById<ImageView>(R.id.ivHydra)
                    loadByDreawable(ivHydra, R.drawable.pos)
                }
                else -> {
                    val ivHydra = mView.findViewById<ImageView>(R.id.ivHydra)
                    loadByDreawable(ivHydra, R.drawable.neg)
                }
            }

            when(registro.terreno!!){
                1 -> {
                    val ivTerreno = mView.findViewById<ImageView>(R.id.ivTerreno)
                    loadByDreawable(ivTerreno, R.drawable.pos)
                }
                else -> {
                    val ivTerreno = mView.findViewById<ImageView>(R.id.ivTerreno)
                    loadByDreawable(ivTerreno, R.drawable.neg)
                }
            }

            when(registro.cerco!!){
                1 -> {
                    val ivCerco = mView.findViewById<ImageView>(R.id.ivCerco)
                    loadByDreawable(ivCerco, R.drawable.pos)
                }
                else -> {
                    val ivCerco = mView.findViewById<ImageView>(R.id.ivCerco)
                    loadByDreawable(ivCerco, R.drawable.neg)
                }
            }

            when(registro.torre!!){
                1 -> {
                    val ivTorre = mView.findViewById<ImageView>(R.id.ivTorre)
                    loadByDreawable(ivTorre, R.drawable.pos)
                }
                else -> {
                    val ivTorre = mView.findViewById<ImageView>(R.id.ivTorre)
                    loadByDreawable(ivTorre, R.drawable.neg)
                }
            }

            when(registro.candado!!){
                1 -> {
                    val ivCandado = mView.findViewById<ImageView>(R.id.ivCandado)
                    loadByDreawable(ivCandado, R.drawable.pos)
                }
                else -> {
                    val ivCandado = mView.findViewById<ImageView>(R.id.ivCandado)
                    loadByDreawable(ivCandado, R.drawable.neg)
                }
            }

            // Each `o…` field holds an Observacion id, turned into its name by `obtenerNameObs`; a
            // null id throws through `!!`.
            mView.findViewById<TextView>(R.id.tvPluv).text= obtenerNameObs(registro.opluv!!)
            mView.findViewById<TextView>(R.id.tvRad).text= obtenerNameObs(registro.oradi!!)
            mView.findViewById<TextView>(R.id.tvBaro).text= obtenerNameObs(registro.obaro!!)
            mView.findViewById<TextView>(R.id.tvVele).text= obtenerNameObs(registro.ovele!!)
            mView.findViewById<TextView>(R.id.tvCazo).text= obtenerNameObs(registro.ocazo!!)
            mView.findViewById<TextView>(R.id.tvPanel).text= obtenerNameObs(registro.opanel!!)
            mView.findViewById<TextView>(R.id.tvUTR).text= obtenerNameObs(registro.outr!!)
            mView.findViewById<TextView>(R.id.tvTr1).text= obtenerNameObs(registro.otr1!!)
            mView.findViewById<TextView>(R.id.tvHydra).text= obtenerNameObs(registro.ohydra!!)
            mView.findViewById<TextView>(R.id.tvTerreno).text= obtenerNameObs(registro.oterreno!!)
            mView.findViewById<TextView>(R.id.tvCerco).text= obtenerNameObs(registro.ocerco!!)
            mView.findViewById<TextView>(R.id.tvTorre).text= obtenerNameObs(registro.otorre!!)
            mView.findViewById<TextView>(R.id.tvCandado).text= obtenerNameObs(registro.ocandado!!)

            // Looks up the station name by `rema_id`; when none matches, the id is shown instead,
            // e.g. `rema_id` 17 gives "Desconocida (17)".
            val rema = realm.where(Estacion::class.java)
                            .equalTo("id",registro.rema_id)
                            .findFirst()

            if(rema == null){
                mView.findViewById<TextView>(R.id.tvRema).text= "Desconocida (${registro.rema_id})"
            }else {
                mView.findViewById<TextView>(R.id.tvRema).text= rema.nombre.toString()
            }


            mView.findViewById<ImageView>(R.id.ivCloseDialog).setOnClickListener(object: View.OnClickListener{
                override fun onClick(p0: View?) {
                    alertDialog.dismiss()
                }
            })

            // Dismisses before sending so the progress dialog shown by `enviarRegistro` is not
            // hidden behind this one.
            mView.findViewById<Button>(R.id.btnEnviarReg).setOnClickListener(object: View.OnClickListener{
                override fun onClick(p0: View?) {
                    alertDialog.dismiss()
                    enviarRegistro(registro)
                }
            })

            mView.findViewById<Button>(R.id.btnReenviarReg).setOnClickListener(object: View.OnClickListener{
                override fun onClick(p0: View?) {
                    alertDialog.dismiss()
                    enviarRegistro(registro)
                }
            })

            alertDialog.show()

        }

        return rootView
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.frag_registros, menu)
    }


    /**
     * Expression body: the handled items return true to mark the event consumed, and any other
     * item falls through to `super`.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when(item.itemId){
        R.id.frag_reg_reiniciar -> {

            // `ifEmpty { null }` turns an empty result into null, so the check below simply means
            // "at least one record is pending".
            var regsPendientes = realm.where(Bitacora::class.java)
                                   .equalTo("status","2")
                                   .findAll()
                                   .ifEmpty { null }

            if(regsPendientes!=null){
                // Clean-up is refused while any record is pending, because the date-based deletion
                // below does not look at status and would remove unsent records.
                androidx.appcompat.app.AlertDialog.Builder(context!!).setTitle("No se puede limpiar historial")
                    .setMessage("Cuenta con registros pendientes por enviar.")
                    .setPositiveButton("Ok") { dialog, it ->
                    }
                    .show()
            }else{
                // On confirmation, the query keeps only records whose `fecha` exactly equals one
                // of seven strings, from today (offset 0) back to six days ago (-6), and deletes
                // everything else. For example, if today is the 10th, records dated the 4th
                // through the 10th stay. The match is by string, so a `fecha` in any other format
                // is deleted.
                androidx.appcompat.app.AlertDialog.Builder(context!!).setTitle("¿Limpiar historial?")
                    .setMessage("Los registros del móvil anteriores a 7 días serán eliminados, ¿Seguro que desea limpiar historial?")
                    .setNegativeButton("Cancelar") { dialog, it ->
                    }
                    .setPositiveButton("Si") { dialog, it ->
                        val regsAntiguos = realm.where(Bitacora::class.java)
                            .beginGroup()
                            .notEqualTo("fecha", sumarRestarDiasFecha(Calendar.getInstance(),0)).and()
                            .notEqualTo("fecha", sumarRestarDiasFecha(Calendar.getInstance(),-1)).and()
                            .notEqualTo("fecha", sumarRestarDiasFecha(Calendar.getInstance(),-2)).and()
                            .notEqualTo("fecha", sumarRestarDiasFecha(Calendar.getInstance(),-3)).and()
                            .notEqualTo("fecha", sumarRestarDiasFecha(Calendar.getInstance(),-4)).and()
                            .notEqualTo("fecha", sumarRestarDiasFecha(Calendar.getInstance(),-5)).and()
                            .notEqualTo("fecha", sumarRestarDiasFecha(Calendar.getInstance(),-6))
                            .endGroup()
                            .findAll()
                            .ifEmpty { null }

                        if(regsAntiguos!=null){
                            // Realm requires an open write transaction for `deleteAllFromRealm`.
                            realm.executeTransaction { i: Realm ->
                                regsAntiguos.deleteAllFromRealm()
                                toast(this,"Registros eliminados correctamente")
                            }
                        }
                    }
                    .show()
            }
            // Returns true whichever dialog was shown.
            true
        }

        R.id.frag_reg_send_faltantes ->{
            // Connectivity is checked once before the batch; each record's send is then left to
            // its own callback.
            if(isOnlineNet(this)){
                enviarFaltanres()
            }else{
                alertDialog(this, R.string.com_title_atencion,R.string.com_msj_NoConInt).show()
            }
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun getRegistrosFaltantes() {
        // Refreshes the pending list and writes its size into `tvNumUbicacion`; it is called again
        // after each successful send so the count drops.
        regs_faltantes =  realm.where(Bitacora::class.java).equalTo("status","2").findAll() ?: listOf()
        rootView.findViewById<TextView>(R.id.tvNumUbicacion).text = regs_faltantes.size.toString()
    }

    private fun getRegistrosDeHoy() {
        // Exact string match on `fechaInicio`, so the stored `fecha` must use the same
        // `fechaSiemple` format.
        regs =  realm.where(Bitacora::class.java).equalTo("fecha",fechaInicio).findAll() ?: listOf()
        rootView.also { it ->
           it.findViewById<TextView>(R.id.LabelInfoTotalRef).text = "Hay un total de ${regs.size} registros capturados."
        }

        cargatabla(regs)
    }

    private fun cargatabla(datos : List<Bitacora>){
        // If the fragment has no context, the method returns early and the previous adapter stays
        // on the list.
        adapter = BitacoraAdapter(context ?: return, R.layout.list_registros, datos)
        rootView.also {
            val listView : ListView = it.findViewById(R.id.lvRegistros)
            listView.adapter = adapter
        }
    }


    /**
     * Falls back to "Obs. desconocida" when no Observacion has the given id.
     */
    internal fun obtenerNameObs(id:Long):String{
        val observacion = realm.where(Observacion::class.java).equalTo("id",id).findFirst()
        return if(observacion == null){
            "Obs. desconocida"
        }else{
            observacion.nombre.toString()
        }
    }

    /**
     * Sends one record and, when the server answers status "1", marks it as sent ("1") and reloads
     * both lists. A network failure or an error reply only shows a toast and leaves the status
     * unchanged.
     */
    internal fun enviarRegistro(regs: Bitacora)
    {
        if(isOnlineNet(this)){
            progress.show()
            try {
                // `copyFromRealm` produces an unmanaged copy, so serializing it for the request is
                // not tied to this thread's Realm instance.
                val mRegs = realm.copyFromRealm(regs)

                services.sendBitacora(remas_key, mRegs).enqueue(object : Callback<Notificacion>
                {
                    override fun onFailure(call: Call<Notificacion>, t: Throwable)
                    {
                        progress.dismiss()
                        toast(this@RegistrosFragment,R.string.com_msj_error_envio)
                    }

                    override fun onResponse(call: Call<Notificacion>, response: Response<Notificacion>)
                    {
                        // body() is null for non-2xx responses, which count as a failed send.
                        val noti = response.body() ?: return onFailure(call, HttpException(response))
                        // The record is found by the `id_db_cel` returned in the reply, not by the
                        // argument, and `!!` throws if that id is not stored locally.
                        if (noti.status == "1") {
                            realm.beginTransaction()
                            val reg = realm.where(Bitacora::class.java).equalTo("id",noti.id_db_cel).findFirst()!!
                            reg.status = "1"
                            realm.copyToRealmOrUpdate(reg)
                            realm.commitTransaction()
                        }

                        // Both lists are reloaded after any successful reply, including one whose
                        // status is not "1".
                        getRegistrosFaltantes()   //actualizar lista
                        getRegistrosDeHoy()

                        progress.dismiss()
                        toast(this@RegistrosFragment, noti.msj.toString(),1)
                    }
                })

            }catch (e:Exception){
                progress.dismiss()
                Log.e("Envio a SIM: " , e.toString())
            }
        }else{
           alertDialog(this, R.string.com_title_atencion,R.string.com_msj_NoConInt).show()
        }
    }

    /**
     * Enqueues one `sendBitacora` call per pending record without waiting for replies, and each
     * reply is handled on its own.
     */
    private fun enviarFaltanres()
    {
        if(regs_faltantes.isNotEmpty()){
            try {
                for(reg in regs_faltantes){
                    // The single shared dialog is shown for each record in the loop, and every
                    // reply or failure dismisses it.
                    progress.show()
                    // Each record is copied out of Realm before sending, for the same reason as in
                    // `enviarRegistro`.
                    val mRegs = realm.copyFromRealm(reg)

                    services.sendBitacora(remas_key, mRegs).enqueue(object : Callback<Notificacion>
                    {
                        override fun onFailure(call: Call<Notificacion>, t: Throwable)
                        {
                            progress.dismiss()
                            toast(this@RegistrosFragment,R.string.com_msj_error_envio)
                        }

                        override fun onResponse(call: Call<Notificacion>, response: Response<Notificacion>)
                        {
                            // A reply without a body, such as a non-2xx response, is routed to
                            // `onFailure` and shows the send-error toast.
                            val noti = response.body() ?: return onFailure(call, HttpException(response))

                            // Only status "1" marks the record as sent and reloads the lists; any
                            // other status leaves it pending and just shows the server's message.
                            when(noti.status){
                                "1"->{
                                    realm.beginTransaction()
                                    val reg = realm.where(Bitacora::class.java).equalTo("id",noti.id_db_cel).findFirst()!!
                                    reg.status = "1"
                                    realm.copyToRealmOrUpdate(reg)
                                    realm.commitTransaction()

                                    getRegistrosFaltantes()   //actualizar lista
                                    getRegistrosDeHoy()
                                    progress.dismiss()
                                    toast(this@RegistrosFragment, noti.msj.toString(),1)
                                }
                                else -> {
                                    progress.dismiss()
                                    toast(this@RegistrosFragment, noti.msj.toString(),1)
                                }
                            }
                        }
                    })
                }
            }catch (e:Exception){
                progress.dismiss()
                Log.e("Envio a SIM: " , e.toString())
            }
        }else{
            // With nothing pending, no request is made and only a notice is shown.
            toast(this,R.string.com_msj_no_reg_faltantes)
        }
    }

}
