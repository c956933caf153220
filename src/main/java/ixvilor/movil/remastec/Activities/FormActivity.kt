/*
 * Records a station visit log (Bitacora) for the station passed in the intent. It tracks GPS fixes
 * and shows the distance and bearing to the station's coordinates. It also collects the connection
 * and disconnection times, the item switches and the observation spinners, then writes everything
 * to Realm and sends it when the device is online. onCreate fills the form, starts location
 * updates through permisos() and wires the spinners through spinnerFuncs(). These share state
 * through fields: onLocationChanged keeps the latest position, accuracy and distance, the spinner
 * listeners keep the chosen observation ids, and the save button reads all of them.
 */
package ixvilor.movil.remastec.Activities

import android.Manifest
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.TimePicker
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.squareup.picasso.Picasso

import io.realm.RealmResults

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_form.*
import kotlinx.android.synthetic.main.list_obervaciones.view.*

import ixvilor.movil.remastec.Adapters.ObservacionAdapter
import ixvilor.movil.remastec.App.preferences
import ixvilor.movil.remastec.App.realm
import ixvilor.movil.remastec.Models.Bitacora
import ixvilor.movil.remastec.Models.Estacion
import ixvilor.movil.remastec.Models.Observacion
import ixvilor.movil.remastec.R
import ixvilor.movil.remastec.Util.ToolBarActivity
import ixvilor.movil.remastec.Util.Utileria
import ixvilor.movil.remastec.Util.adWarningOut
import ixvilor.movil.remastec.Util.fechaCompleta
import ixvilor.movil.remastec.Util.fechaHoraSiemple
import ixvilor.movil.remastec.Util.fechaSiemple
import ixvilor.movil.remastec.Util.isOnlineNet
import ixvilor.movil.remastec.Util.toast

class FormActivity : ToolBarActivity() , LocationListener {

    //Manejo de Localización
    lateinit var locationManager:LocationManager

    /**
     * Id of the station being logged, copied into Bitacora.rema_id; it stays 0 when the intent
     * carries no station.
     */
    private var rema_id:Long=0

    private var longitudeGps:Double=-1.0
    private var latitudeGps:Double=1.0
    /**
     * Accuracy in metres from the latest fix; the starting value is above the 15 m limit, so
     * saving is refused until a first accurate enough fix arrives.
     */
    private var accuracyGps=999.99f
    /**
     * Metres from the current fix to qr_lat/qr_lon, recomputed in every onLocationChanged and
     * saved as distancia_qr.
     */
    private var distanceGps=999.0
    /**
     * Target point for the distance readout, replaced by the station's coordinates in onCreate;
     * these starting values are used only when no station extra is present.
     */
    private var qr_lat=29.076216
    private var qr_lon=-110.941825


    lateinit var progress: ProgressDialog

    //Obeservacioes
    var opluv:Long=0
    /**
     * With opluv above, each of these holds the Observacion id picked in the matching spinner;
     * spinnerFuncs writes them and the save button copies each one into the Bitacora field of the
     * same name.
     */
    var orad:Long=0
    var obaro:Long=0
    var ovele:Long=0
    var ocazo:Long=0
    var opanel:Long=0
    var outr:Long=0
    var otr1:Long=0
    var ohydra:Long=0
    var oterreno:Long=0
    var ocerco:Long=0
    var otorre:Long=0
    var ocandado:Long=0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_form)
        //Toolbar
        toolbarToLoad(toolbar,"Bítacora")
        enableHomeDisplay(true)

        // Must happen before permisos() below, which starts updates on this manager.
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        //Imagenes de los botenes para las horas
        Picasso.get().load(R.drawable.calendario).resize(120,120).centerCrop().into(ibDesconexion)
        Picasso.get().load(R.drawable.calendario).resize(120,120).centerCrop().into(ibConexion)

        //Permisos
        permisos()

        //Cargamos la estación recibida
        var extra_bundle:Estacion?=intent.getParcelableExtra<Estacion>("estacion")

        //Texto del Formulario
        if (extra_bundle!==null){
            // The !! throws if the station has no latitude or longitude, so a station must carry
            // both to open this form.
            qr_lat=extra_bundle.latitud!!
            qr_lon=extra_bundle.longitud!!
            rema_id=extra_bundle.id
            tvNombre.setText(extra_bundle.nombre)
            tvMunicipio.setText(extra_bundle.municipio)
            tvGeopos.setText("${extra_bundle.latitud} , ${extra_bundle.longitud}")
            // Shows today's date only for display; the saved date and timestamps are taken again
            // at save time.
            tvFecha.setText(fechaCompleta(Calendar.getInstance()))
        }

        //Configuración de evento del Boton para conexion
        ibConexion.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                val cal = Calendar.getInstance()

                // Writes the picked hour and minute into cal and shows it as 24-hour text, for
                // example 9:05 becomes "09:05"; the save button later stores that text as is.
                val f = object : TimePickerDialog.OnTimeSetListener {
                    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
                        cal.set(Calendar.HOUR_OF_DAY, hourOfDay)
                        cal.set(Calendar.MINUTE, minute)
                        etConexion.setText(SimpleDateFormat("HH:mm").format(cal.time))
                    }
                }
                // cambiamos a 24 horas true
                val t = TimePickerDialog(this@FormActivity, f, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true)
                t.show()
            }
        })

        //Configuración de evento del Boton para desconexion
        ibDesconexion.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                //Picker
                val cal = Calendar.getInstance()

                // Same as the connection picker, but fills etDesconexion.
                val f = object : TimePickerDialog.OnTimeSetListener {
                    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
                        cal.set(Calendar.HOUR_OF_DAY, hourOfDay)
                        cal.set(Calendar.MINUTE, minute)
                        etDesconexion.setText(SimpleDateFormat("HH:mm").format(cal.time))
                    }
                }
                // cambiamos a 24 horas true
                val t = TimePickerDialog(this@FormActivity, f, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true)
                t.show()
            }
        })


        //Adapter para todas las observaciones
        var list_obervaciones:RealmResults<Observacion> = realm.where(Observacion::class.java).findAll()
        // All thirteen spinners list the same query result of every Observacion row, each through
        // its own adapter; the ids shown in the rows are what spinnerFuncs reads back.
        soOpluv.adapter= ObservacionAdapter(this, R.layout.list_obervaciones,list_obervaciones)
        soOrad.adapter= ObservacionAdapter(this, R.layout.list_obervaciones,list_obervaciones)
        soObaro.adapter= ObservacionAdapter(this, R.layout.list_obervaciones,list_obervaciones)
        soOvele.adapter= ObservacionAdapter(this, R.layout.list_obervaciones,list_obervaciones)
        soOcazo.adapter= ObservacionAdapter(this, R.layout.list_obervaciones,list_obervaciones)
        soOpanel.adapter= ObservacionAdapter(this, R.layout.list_obervaciones,list_obervaciones)
        soOutr.adapter= ObservacionAdapter(this, R.layout.list_obervaciones,list_obervaciones)
        soOtr1.adapter= ObservacionAdapter(this, R.layout.list_obervaciones,list_obervaciones)
        soOhydra.adapter= ObservacionAdapter(this, R.layout.list_obervaciones,list_obervaciones)
        soOterreno.adapter= ObservacionAdapter(this, R.layout.list_obervaciones,list_obervaciones)
        soOcerco.adapter= ObservacionAdapter(this, R.layout.list_obervaciones,list_obervaciones)
        soOtorre.adapter= ObservacionAdapter(this, R.layout.list_obervaciones,list_obervaciones)
        soOcandado.adapter= ObservacionAdapter(this, R.layout.list_obervaciones,list_obervaciones)

        //Llammos al metodo que nos ayuda a obtener los valores de las observaciones
        spinnerFuncs()



        //Botonm de guardar
        btnGuardar.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // isGpsEnabled already shows the "no GPS" toast when location is off, so this
                // branch does nothing more.
                if(!isGpsEnabled()){

                }else{

                    // The threshold is in metres and matches the one in onLocationChanged: 12.4 or
                    // exactly 15.0 passes, 15.1 is refused with a toast.
                    if (accuracyGps>15){
                        toast(this@FormActivity,R.string.com_msj_menor_pres,Toast.LENGTH_LONG)
                    }else if (etConexion.text.isEmpty() or etDesconexion.text.isEmpty()){
                        toast(this@FormActivity,R.string.form_lbl_conexiones_empty,Toast.LENGTH_LONG)
                    }else{
                        // Falls back to "0" when no IMEI is stored in preferences.
                        val imei = preferences.imei ?: "0"
                        val b=Bitacora()
                        b.id=Utileria().getNextID()
                        b.fecha= fechaSiemple(Calendar.getInstance())
                        b.rema_id=rema_id
                        b.latitud=latitudeGps
                        b.longitud=longitudeGps
                        // Stored as text with two decimals under the default locale, for example
                        // 7.456f becomes "7.46".
                        b.accuracy= String.format("%.2f", accuracyGps)
                        b.imei=imei
                        b.distancia_qr=distanceGps

                        // Each switch is stored as 1 or 0, followed by the observation id chosen
                        // for the same item.
                        b.pluv=if(swPluv.isChecked) 1 else 0
                        b.opluv=opluv
                        b.radi=if(swRad.isChecked) 1 else 0
                        b.oradi=orad
                        b.baro=if(swBaro.isChecked) 1 else 0
                        b.obaro=obaro
                        b.vele=if(swVele.isChecked) 1 else 0
                        b.ovele=ovele
                        b.cazo=if(swCazo.isChecked) 1 else 0
                        b.ocazo=ocazo
                        b.panel=if(swPanel.isChecked) 1 else 0
                        b.opanel=opanel
                        b.utr=if(swUtr.isChecked) 1 else 0
                        b.outr=outr
                        b.tr1=if(swTr1.isChecked) 1 else 0
                        b.otr1=otr1
                        b.hydra=if(swHydra.isChecked) 1 else 0
                        b.ohydra=ohydra
                        b.terreno=if(swTerreno.isChecked) 1 else 0
                        b.oterreno=oterreno
                        b.cerco=if(swCerco.isChecked) 1 else 0
                        b.ocerco=ocerco
                        b.torre=if(swTorre.isChecked) 1 else 0
                        b.otorre=otorre
                        b.candado=if(swCandado.isChecked) 1 else 0
                        b.ocandado=ocandado


                        // The times are saved exactly as the pickers formatted them, in HH:mm.
                        b.desconexion=etDesconexion.text.toString()
                        b.conexion=etConexion.text.toString()
                        b.status="2"
                        b.created=fechaHoraSiemple(Calendar.getInstance())
                        b.modified=fechaHoraSiemple(Calendar.getInstance())

                        // Everything up to commitTransaction, including the online send and the
                        // start of the dashboard, runs inside this one Realm write transaction.
                        realm.beginTransaction()
                        // Inserts the log or replaces any stored object that has the same primary
                        // key.
                        realm.copyToRealmOrUpdate(b)
                        //Si tengo conexion a internet mando el formulario
                        if (isOnlineNet(this@FormActivity)){
                            Utileria().enviarActividad(this@FormActivity,b)
                        }
                        // The extras are read by DashboardActivity; the two flags start a new task
                        // and clear the old one, so Back from the dashboard does not return to
                        // this form.
                        var intent = Intent(this@FormActivity, DashboardActivity::class.java)
                        intent.putExtra("extra1",1)
                        intent.putExtra("extra2","Insertado local.")
                        intent.putExtra("extra3","Actividad registrada correctamente")
                        //Inicia una nueva tarea y limpia la pila de actividades existente
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        //Iniciar este intento
                        startActivity(intent)

                        realm.commitTransaction()

                    }
                }
            }
        })

    }

    /**
     * Each listener keeps the id of the selected row by reading the list_obs_id text in that row's
     * view and parsing it with toLong(), which throws if the text is not a whole number. A field
     * keeps its previous value until its spinner reports a selection.
     */
    private fun spinnerFuncs(){
        soOpluv.onItemSelectedListener=object:AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                opluv=view.list_obs_id!!.text.toString().toLong()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        soOrad.onItemSelectedListener=object:AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                orad=view.list_obs_id!!.text.toString().toLong()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        soObaro.onItemSelectedListener=object:AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                obaro=view.list_obs_id!!.text.toString().toLong()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        soOvele.onItemSelectedListener=object:AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                ovele=view.list_obs_id!!.text.toString().toLong()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        soOcazo.onItemSelectedListener=object:AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                ocazo=view.list_obs_id!!.text.toString().toLong()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        soOpanel.onItemSelectedListener=object:AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                opanel=view.list_obs_id!!.text.toString().toLong()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        soOutr.onItemSelectedListener=object:AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                outr=view.list_obs_id!!.text.toString().toLong()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        soOtr1.onItemSelectedListener=object:AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                otr1=view.list_obs_id!!.text.toString().toLong()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        soOhydra.onItemSelectedListener=object:AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                ohydra=view.list_obs_id!!.text.toString().toLong()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        soOterreno.onItemSelectedListener=object:AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                oterreno=view.list_obs_id!!.text.toString().toLong()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        soOcerco.onItemSelectedListener=object:AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                ocerco=view.list_obs_id!!.text.toString().toLong()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        soOtorre.onItemSelectedListener=object:AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                otorre=view.list_obs_id!!.text.toString().toLong()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        soOcandado.onItemSelectedListener=object:AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                ocandado=view.list_obs_id!!.text.toString().toLong()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

    }

    /**
     * Stops the GPS callbacks so onLocationChanged no longer touches this activity's views after
     * it is destroyed.
     */
    override fun onDestroy() {
        locationManager.removeUpdates(this)
        super.onDestroy()
    }

    //Metodo que se activa cuando la posición cambia
    override fun onLocationChanged(location: Location) {
        longitudeGps = location.longitude
        latitudeGps = location.latitude
        accuracyGps = location.accuracy

        tvPosLlat.setText(String.format("%.6f",latitudeGps))
        tvPosLon.setText(String.format("%.6f",longitudeGps))
        tvPosAcc.setText(String.format("%.2f",accuracyGps))

        if(accuracyGps>15){
            tvInfo.setText(getString(R.string.form_lbl_info_espera))
            subTitulo(getString(R.string.form_lbl_info_espera))
        }else{
            tvInfo.setText(getString(R.string.form_lbl_info_listo))
            subTitulo(getString(R.string.form_lbl_info_listo))
        }

        // distanceTo gives metres along the Earth's surface, and bearingTo gives degrees east of
        // true north, from -180 to 180; the bearing is passed to getOrien for display.
        var locA:Location= Location("localizacion 1")
        locA.latitude=latitudeGps
        locA.longitude=longitudeGps
        var locB:Location= Location("localizacion 2")
        locB.latitude=qr_lat
        locB.longitude=qr_lon
        distanceGps=locA.distanceTo(locB).toDouble()
        val dir=locA.bearingTo(locB)
        val orien=Utileria().getOrien(dir)

        // A distance of 123.46 m is shown as "123.5 m. | Dir: " followed by getOrien's result.
        tvDistancia.text="${String.format("%.1f",distanceGps)} m. | Dir: ${orien}"
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    /**
     * Only shows a toast; the GPS listener stays registered, so fixes resume on their own once the
     * provider is back.
     */
    override fun onProviderEnabled(provider: String?) {
        toast(this@FormActivity,R.string.com_msj_YesGPS)
    }

    override fun onProviderDisabled(provider: String?) {
        toast(this@FormActivity,R.string.com_msj_NotGPS)
    }

    //Configurar marchmello y permisos
    private fun permisos(){

        // Runtime permissions exist only from API 23 on; below that, permissions come from the
        // manifest, so updates start at once.
        if(Build.VERSION.SDK_INT >= 23) {
            //Permisos a Aceptar
            val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE)
            //Verifico los permisos
            val status_Location_FINE = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            val status_Location_COARSE = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            val status_READ_PHONE=ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE)
            //Si los permisos estan dados, establecemos lo requerido
            if (status_Location_FINE  == PackageManager.PERMISSION_GRANTED &&
                    status_Location_COARSE==PackageManager.PERMISSION_GRANTED &&
                    status_READ_PHONE    ==PackageManager.PERMISSION_GRANTED ) {

                // A minimum time of 0 and distance of 0 request every fix the GPS provider
                // produces.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, this)

            }else{
                // The answer arrives in onRequestPermissionsResult under the same request code,
                // 100.
                requestPermissions(permissions,100)
            }
        }else{
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, this)
        }
    }

    //Resultado de permiso generado
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first result, which is fine location because it comes first in the requested
        // array, and coarse location are checked here. The phone-state permission is not needed to
        // start updates from this callback.
        if (requestCode == 100  &&  grantResults.size!=0 && grantResults[0]==PackageManager.PERMISSION_GRANTED &&
                (ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED )) {

            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, this)
        }
    }

    //Metodo que está ligado al boton back para salir de la actividad
    override fun onSupportNavigateUp(): Boolean {
        // Returning true consumes the toolbar Up action, so leaving depends on the warning dialog
        // rather than the default navigation.
        adWarningOut(this@FormActivity,"¡Atención!","Al salir perderá la información capturada, para la estación: <b></b>, ¿Desea salir?.")
        return true
    }
    //Metodo que está ligado al boton back hardware para salir de la actividad
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the Back key is intercepted and shown the same warning; every other key goes to the
        // default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            adWarningOut(this@FormActivity,"¡Atención!","Al salir perderá la información capturada, para la estación: <b></b>, ¿Desea salir?.")
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Método para saber si el GPS está activado o desactivado
     * @return true si está activo y false si está desactivado
     */
    private fun isGpsEnabled(): Boolean {
        try {
            // LOCATION_MODE is the system-wide location switch. If the setting cannot be read,
            // getInt throws, and the catch treats that as GPS off.
            if (Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE) == Settings.Secure.LOCATION_MODE_OFF) {
                toast(this@FormActivity,R.string.com_msj_NotGPS, Toast.LENGTH_LONG)

                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            toast(this@FormActivity,R.string.com_msj_NotGPS, Toast.LENGTH_LONG)

            return false
        }
        return true
    }
}
