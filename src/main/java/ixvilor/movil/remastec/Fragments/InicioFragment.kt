/*
 * Home screen that shows today's date, how many stations are stored, how many log entries exist
 * for today, and a live list of stations near the device. Once permissions are granted it
 * registers itself for GPS updates. Each fix refreshes the coordinate labels and rebuilds the
 * nearby list from the local Realm store, nearest first. When the station table is empty and the
 * device is online, it runs three Retrofit downloads in order: stations, then observations, then
 * components. Each download clears its Realm table first, and one shared progress dialog spans the
 * whole chain. From Android Q on, the IMEI is typed into a dialog; on older versions it is read
 * from TelephonyManager.
 */
package ixvilor.movil.remastec.Fragments

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import io.realm.Realm

import java.util.Calendar
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ixvilor.movil.remastec.Activities.FormActivity
import ixvilor.movil.remastec.Adapters.EstacionCercanaAdapter
import ixvilor.movil.remastec.BuildConfig
import ixvilor.movil.remastec.App.preferences
import ixvilor.movil.remastec.App.realm
import ixvilor.movil.remastec.App.remas_key
import ixvilor.movil.remastec.App.services
import ixvilor.movil.remastec.Models.Bitacora
import ixvilor.movil.remastec.Models.Componente
import ixvilor.movil.remastec.Models.Estacion
import ixvilor.movil.remastec.Models.EstacionCercana
import ixvilor.movil.remastec.Models.Observacion
import ixvilor.movil.remastec.R
import ixvilor.movil.remastec.Util.fechaCompleta
import ixvilor.movil.remastec.Util.fechaSiemple
import ixvilor.movil.remastec.Util.isOnlineNet
import ixvilor.movil.remastec.Util.nombreDiaActual
import ixvilor.movil.remastec.Util.progressDialog
import ixvilor.movil.remastec.Util.toast
import ixvilor.movil.remastec.Util.Utileria

class InicioFragment : Fragment(), LocationListener {

    lateinit var rootView: View
    lateinit var progress: ProgressDialog
    lateinit var locationManager: LocationManager
    /**
     * These start as placeholders. onLocationChanged overwrites all three before any of them is
     * displayed or used.
     */
    private var longitudeGps = -1.0
    private var latitudeGps = 1.0
    private var accuracyGps = 999.99f

    /**
     * Holds the last list bound to the ListView. getUbicacionesCercanas compares each new result
     * against it to decide whether the adapter must be rebuilt.
     */
    var ubicacionesCercanas: List<EstacionCercana>? = null
    private lateinit var adapter: EstacionCercanaAdapter
    /**
     * Reassigned on every ImeiForm call so that its save and close handlers can dismiss the dialog
     * currently shown.
     */
    private lateinit var adFormImei: AlertDialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_inicio, container, false)
        // Shared by updateRemas, updateObservaciones and updateComponentes. It is shown once at
        // the start and dismissed by the last callback or by any failure in the chain.
        progress =
            progressDialog(this, R.string.com_title_desc, R.string.com_msj_desc, false)
        setHasOptionsMenu(true)
        // Must be set before permisos(), which may register this fragment for updates right away.
        // onDestroyView also uses it to unregister.
        locationManager = context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager;
        permisos()


        rootView.findViewById<TextView>(R.id.tvNameDay).text = nombreDiaActual(Calendar.getInstance())
        rootView.findViewById<TextView>(R.id.tvCompleteDay).text = fechaCompleta(Calendar.getInstance())
        totalCampos()

        // The Bitacora fecha field is matched exactly against today's date string from
        // fechaSiemple, so the label counts only today's entries.
        var look = realm.where(Bitacora::class.java).equalTo("fecha", fechaSiemple(Calendar.getInstance())).findAll()
        rootView.findViewById<TextView>(R.id.tvTotReg).text = look.size.toString()


        rootView.findViewById<ListView>(R.id.lvUbicacionesCercanas)
            .onItemClickListener = object : AdapterView.OnItemClickListener{
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The station id is read back from the row's list_est_cer_id text and parsed to
                // Long. Non-numeric text throws NumberFormatException. If no station has that id,
                // findFirst yields null and the extra is null.
                var station = realm.where(Estacion::class.java)
                    .equalTo("id",view!!.findViewById<TextView>(R.id.list_est_cer_id).text.toString().toLong())
                    .findFirst()

                val intent = Intent (this@InicioFragment.context, FormActivity::class.java)
                intent.putExtra("estacion", station)
                this@InicioFragment.startActivity(intent)
            }
        }


        // A caller can pass status = 1 together with a titulo to show that message on arrival.
        // getInt returns 0 when the key is missing, so no toast appears in that case.
        arguments?.apply {
            val status : Int = getInt("status")
            val msj : String? = getString("titulo")

            if (status == 1){
                toast(this@InicioFragment,"$msj")
            }
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the listener so that later fixes no longer reach onLocationChanged, which
        // writes into rootView.
        locationManager.removeUpdates(this)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Q and later use their own menu. onOptionsItemSelected handles the IMEI item only on that
        // branch, which matches the manual IMEI entry used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            inflater.inflate(R.menu.frag_inico_a10,menu)
        }else{
            inflater.inflate(R.menu.frag_inico,menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            when(item.itemId){

                // Uses the default permiso = true, so the dialog can be closed and is prefilled
                // with the stored IMEI.
                R.id.fram_inicio_imei ->{ImeiForm() ; return true}
                R.id.fram_inicio_info_apk ->{
                    val titulo = getString(R.string.app_name)
                    // The about dialog builds its message from the app name, the description and
                    // credits strings, and BuildConfig.VERSION_NAME.
                    AlertDialog.Builder(activity!!).setTitle(titulo)
                        .setMessage(getString(R.string.app_descrip, titulo) + " " +
                                getString(R.string.app_credits, titulo, BuildConfig.VERSION_NAME))
                        .setPositiveButton("ok",null)
                        .show()

                    return true
                }

            }

            return  super.onOptionsItemSelected(item)
        }else{
            when(item.itemId){

                R.id.fram_inicio_info_apk ->{
                    val titulo = getString(R.string.app_name)
                    AlertDialog.Builder(activity!!).setTitle(titulo)
                        .setMessage(getString(R.string.app_descrip, titulo) + " " +
                                getString(R.string.app_credits, titulo, BuildConfig.VERSION_NAME))
                        .setPositiveButton("ok",null)
                        .show()

                    return true
                }

            }
            return  super.onOptionsItemSelected(item)
        }

    }

    /**
     * Loads every Estacion only to count it, writes the count to the label and returns it. Callers
     * treat 0 as the signal to start the download chain.
     */
    private fun totalCampos():Int{
        var estaciones = realm.where(Estacion::class.java)
            .findAll().toList()?:listOf()

        rootView.findViewById<TextView>(R.id.tvNoUbicActivas).text = estaciones.size.toString()
        return estaciones.size
    }

    /**
     * Latitude and longitude are shown with 6 decimals, for example 19.4326077 becomes
     * "19.432608". Accuracy, in metres, is shown with 2 decimals. Each fix then recomputes the
     * nearby list.
     */
    override fun onLocationChanged(location: Location) {

        rootView.findViewById<ProgressBar>(R.id.pgbarLoadCercanas).visibility = View.VISIBLE
        longitudeGps = location.longitude
        latitudeGps = location.latitude
        accuracyGps = location.accuracy

        rootView.findViewById<TextView>(R.id.tvPosLat).text = String.format("%.6f", latitudeGps)
        rootView.findViewById<TextView>(R.id.tvPosLon).text = String.format("%.6f", longitudeGps)
        rootView.findViewById<TextView>(R.id.tvPosPre).text = String.format("%.2f", accuracyGps)
        getUbicacionesCercanas(latitudeGps, longitudeGps)

    }

    /**
     * Present to satisfy the LocationListener interface; status changes are ignored.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }

    override fun onProviderEnabled(provider: String) {
        toast(this, R.string.com_msj_YesGPS)
    }

    override fun onProviderDisabled(provider: String) {
        toast(this, R.string.com_msj_NotGPS)
    }

    /**
     * Rebuilds the nearby list from scratch on every call. Any exception is caught and logged, and
     * the list already on screen is left in place.
     */
    private fun getUbicacionesCercanas(lat: Double, lon: Double){

        try {

            // Starting from an empty list means the first comparison at the end is between two
            // lists rather than with null.
            if (ubicacionesCercanas==null){
                ubicacionesCercanas = mutableListOf()
            }

            val lista = mutableListOf<EstacionCercana>()
            // Provider names here are only labels. These Location objects exist solely for
            // distanceTo and bearingTo.
            val mi_ubi = Location("localizacion 1")
            mi_ubi.latitude= lat
            mi_ubi.longitude = lon

            var estaciones = realm.where(Estacion::class.java)
                .findAll().toList()?:listOf()

            for (item in estaciones){

                val dest = Location("localizacion 2")
                // A station with null coordinates throws here. The outer catch then abandons the
                // whole rebuild.
                dest.latitude = item.latitud!!
                dest.longitude = item.longitud!!
                // distanceTo returns metres, and the distancia_permitida threshold below is
                // compared in the same unit.
                val distance = mi_ubi.distanceTo(dest)
                if (distance <= Utileria().distancia_permitida) {

                    // distancia en km con un decimal
                    val dist2 = String.format(Locale.ROOT, "%.1f", distance/1000)

                    // bearingTo gives degrees from true north in the range -180 to 180. getOrien
                    // turns that angle into the direction text stored with the entry.
                    val angBetween = mi_ubi.bearingTo(dest)
                    val dirNomencl: String = Utileria().getOrien(angBetween)

                    lista.add(
                        EstacionCercana(
                            item.id,
                            item.nombre, item.latitud, item.longitud, item.municipio, item.ddr, item.zona,
                            dist2.toDouble(), dirNomencl
                        )
                    )

                    // Sorting by distancia after each insert keeps the list in ascending order, so
                    // the nearest station is first.
                    if (lista.size > 1){
                        lista.sortBy { it.distancia }
                    }
                }
            }

            // == calls List.equals, which compares element by element through
            // EstacionCercana.equals. An unchanged result keeps the current adapter and only hides
            // the spinner.
            if (ubicacionesCercanas == lista){
                rootView.findViewById<ProgressBar>(R.id.pgbarLoadCercanas).visibility = View.GONE
            }else {
                ubicacionesCercanas = lista
                adapter = EstacionCercanaAdapter(context!!, R.layout.list_estaciones_cercanas, ubicacionesCercanas!!)
                rootView.findViewById<ListView>(R.id.lvUbicacionesCercanas).adapter = adapter

                rootView.findViewById<ProgressBar>(R.id.pgbarLoadCercanas).visibility = View.GONE
            }

            // With no stored stations, both lists are empty and equal, so the branch above binds
            // nothing. This block still binds an adapter over the empty list.
            if (estaciones.isEmpty()){
                rootView.findViewById<ProgressBar>(R.id.pgbarLoadCercanas).visibility = View.GONE

                adapter = EstacionCercanaAdapter(context!!, R.layout.list_estaciones_cercanas, ubicacionesCercanas!!)
                rootView.findViewById<ListView>(R.id.lvUbicacionesCercanas).adapter = adapter

                rootView.findViewById<ProgressBar>(R.id.pgbarLoadCercanas).visibility = View.GONE
            }

        } catch (e: Exception) {
            Log.e("Ubicaciones cercanas", "Error: $e")
        }
    }

    /**
     * With permiso true, the close icon is shown and the field is prefilled. With false, the icon
     * is hidden and the dialog is not cancelable, so the user must save a valid IMEI.
     */
    private fun ImeiForm(permiso:Boolean = true){

        val views = activity!!.layoutInflater
            .inflate(R.layout.dialog_form_imei, null)
        val builder = AlertDialog.Builder(activity!!)
            .setView(views)
            .setCancelable(false)
        adFormImei = builder.create()
        views.findViewById<TextView>(R.id.lbl_info).text = Html.fromHtml("Para obtener el <strong>IMEI</strong> debe marcar <strong>*#06#</strong>, el cual es un número de 15 dígitos.").toString()

        views.findViewById<Button>(R.id.adBtnGuarda).setOnClickListener {
            var imei = views.findViewById<EditText>(R.id.adetImei).text.toString()
            // Only a length of exactly 15 characters is accepted.
            if (imei.isNotEmpty() && imei.length >= 15 && imei.length <= 15){
                preferences.imei = imei
                adFormImei.dismiss()
                // Once the IMEI is saved, this starts the first download, but only if there are no
                // stations yet and the network is reachable.
                val tot: Int = totalCampos()
                if (tot == 0 && isOnlineNet(this)){
                    updateRemas()
                }
            }else{

                // An empty entry shows both this toast and the length toast, because a length of 0
                // is also below 15.
                if (imei.isEmpty()){toast(this,"Debe capturar el IMEI", Toast.LENGTH_LONG, true)}

                if (imei.length < 15){toast(this,"El imei debe ser de 15 dígitos", Toast.LENGTH_LONG,true)}
                if (imei.length > 15){toast(this,"El imei debe ser de 15 dígitos", Toast.LENGTH_LONG,true)}

            }

        }

        if (permiso){
            views.findViewById<ImageView>(R.id.ivCloseDialogConfig).visibility = View.VISIBLE
            views.findViewById<ImageView>(R.id.ivCloseDialogConfig)
                .setOnClickListener { adFormImei.dismiss() }

            views.findViewById<EditText>(R.id.adetImei).setText(preferences.imei)
        }else{
            views.findViewById<ImageView>(R.id.ivCloseDialogConfig).visibility = View.INVISIBLE
        }


        adFormImei.show()
    }

    private fun permisos() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            val permisions = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE
            )

            val gps = ActivityCompat.checkSelfPermission(context!!, permisions[0])
            val network = ActivityCompat.checkSelfPermission(context!!,permisions[1])
            val phone = ActivityCompat.checkSelfPermission(context!!,Manifest.permission.READ_PHONE_STATE)
            // All three permissions must already be granted. Otherwise every one of them is
            // requested under code 100, and the answer arrives in onRequestPermissionsResult.
            if (gps == PackageManager.PERMISSION_GRANTED && network == PackageManager.PERMISSION_GRANTED && phone == PackageManager.PERMISSION_GRANTED){
                // minTime 0 and minDistance 0 deliver every GPS fix, so the nearby list updates as
                // often as the provider reports.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, this)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The forced dialog opens only when the stored IMEI equals "".
                    if (preferences.imei == ""){ImeiForm(false)}
                }else{
                        val manager = activity!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        // Below Q, the IMEI is read directly from TelephonyManager and overwrites
                        // any stored value.
                        preferences.imei = manager.deviceId
                        val tot: Int = totalCampos()
                        if (tot == 0 && isOnlineNet(this)){
                            updateRemas()
                        }
                }

            }else{
                requestPermissions(permisions, 100)
            }

        }else{
            // Below Android M, permissions are granted at install time, so updates and the IMEI
            // read happen without a runtime check.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, this)
            val manager = activity!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            preferences.imei = manager.deviceId
            val tot: Int = totalCampos()
            if (tot == 0 && isOnlineNet(this)){
                updateRemas()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when(requestCode){
            // Only grantResults[0], fine location, gates this block. Coarse location and phone
            // state are then rechecked one by one before each action.
            100 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                if (ActivityCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // This path starts GPS updates when coarse location is granted.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, this)
                }

                if (ActivityCompat.checkSelfPermission(context!!, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (preferences.imei == ""){ImeiForm(false)}
                    }else{
                            val manager = activity!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                            preferences.imei = manager.deviceId
                            val tot: Int = totalCampos()
                            if (tot == 0 && isOnlineNet(this)){
                                updateRemas()
                            }
                    }
                }
            }
        }
    }

    private fun updateRemas(){
        progress.show()
        // The station table is emptied before the request is sent. If the request fails, the table
        // stays empty, so the next totalCampos call returns 0 and the download is tried again.
        deleteRemas()
        // enqueue runs the call asynchronously, and Retrofit on Android delivers both callbacks on
        // the main thread.
        services.getEstaciones(remas_key).enqueue(object : Callback<List<Estacion>>{
            override fun onFailure(call: Call<List<Estacion>>, t: Throwable) {
                progress.dismiss()
                toast(this@InicioFragment, R.string.com_fail_msj_getEstaciones)
            }

            override fun onResponse(call: Call<List<Estacion>>, response: Response<List<Estacion>>) {
                var remas:List<Estacion>? = response.body()
                // A null or empty body saves nothing, but the chain still moves on to
                // observations.
                if (remas != null && !remas.isEmpty()){

                    for (item in remas){
                        // Each item is saved in its own transaction. copyToRealmOrUpdate inserts
                        // the record or replaces the one with the same primary key.
                        realm.beginTransaction()
                        realm.copyToRealmOrUpdate(item)
                        realm.commitTransaction()
                    }

                    toast(this@InicioFragment, R.string.com_msj_update_est)
                    totalCampos()
                }

                // Called whether or not stations arrived; only onFailure stops the chain, by
                // dismissing the progress dialog.
                updateObservaciones()

            }

        })
    }

    /**
     * Deletes every Estacion in one transaction. The query results are live, so the deletion takes
     * in every row present when the transaction runs.
     */
    private fun deleteRemas(){
        var result = realm.where(Estacion::class.java)
            .findAll()
        realm.executeTransaction(object :Realm.Transaction{
            override fun execute(realm: Realm) {
                result.deleteAllFromRealm()
            }

        })
    }

    /**
     * This is the second step of the chain. It clears Observacion, downloads the new set and
     * continues to components.
     */
    private fun updateObservaciones(){
        deleteObservaciones()
        services.getObervaciones(remas_key).enqueue(object : Callback<List<Observacion>>{
            override fun onFailure(call: Call<List<Observacion>>, t: Throwable) {
                progress.dismiss()
                toast(this@InicioFragment, R.string.com_fail_msj_getEstaciones)
            }

            override fun onResponse(call: Call<List<Observacion>>, response: Response<List<Observacion>>) {
                var remas:List<Observacion>? = response.body()
                if (remas != null && !remas.isEmpty()){

                    for (item in remas){
                        realm.beginTransaction()
                        realm.copyToRealmOrUpdate(item)
                        realm.commitTransaction()
                    }

                    toast(this@InicioFragment, R.string.com_msj_update_obs)
                }

                // Called regardless of whether observations arrived, matching the station step.
                updateComponentes()
            }

        })
    }

    private fun deleteObservaciones(){
        var result = realm.where(Observacion::class.java)
            .findAll()
        realm.executeTransaction(object :Realm.Transaction{
            override fun execute(realm: Realm) {
                result.deleteAllFromRealm()
            }

        })
    }

    /**
     * This is the last step of the chain. It clears Componente, then downloads and saves the new
     * set.
     */
    private fun updateComponentes(){
        deleteComponentes()
        services.getComponentes(remas_key).enqueue(object : Callback<List<Componente>>{
            override fun onFailure(call: Call<List<Componente>>, t: Throwable) {
                progress.dismiss()
                toast(this@InicioFragment, R.string.com_fail_msj_getEstaciones)
            }

            override fun onResponse(call: Call<List<Componente>>, response: Response<List<Componente>>) {
                var remas:List<Componente>? = response.body()
                if (remas != null && !remas.isEmpty()){

                    for (item in remas){
                        realm.beginTransaction()
                        realm.copyToRealmOrUpdate(item)
                        realm.commitTransaction()
                    }

                    toast(this@InicioFragment, R.string.com_msj_update_inf)
                }

                // The progress dialog opened in updateRemas is closed here on success. Every
                // onFailure in the chain closes it too.
                progress.dismiss()
            }

        })
    }

    /**
     * Deletes every Componente in one transaction, just as deleteRemas and deleteObservaciones do
     * for their tables.
     */
    private fun deleteComponentes(){
        var result = realm.where(Componente::class.java)
            .findAll()
        realm.executeTransaction(object :Realm.Transaction{
            override fun execute(realm: Realm) {
                result.deleteAllFromRealm()
            }

        })
    }

}
