/*
 * Shows a station received as the parcelable extra "estacion". Its fields fill the text views, and
 * its coordinates and name are stored in fields. onMapReady later reads those fields to center a
 * static hybrid map and place a marker. onCreate must store these values before calling
 * getMapAsync, because the callback only reads the fields. Without the extra, the map uses the
 * default coordinates and name, and the text views keep their layout contents.
 */
package ixvilor.movil.remastec.Activities

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import ixvilor.movil.remastec.Models.Estacion
import ixvilor.movil.remastec.R
import ixvilor.movil.remastec.Util.ToolBarActivity

class InfoRemaActivity : ToolBarActivity(), OnMapReadyCallback {
    //Objeto para agregar marcadores del mapa
    private lateinit var mMap: GoogleMap
    /**
     * These defaults are kept when no estacion extra arrives.
     */
    private var lat=29.076216
    private var lon=-110.941825
    private var nombre="Sonora"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_rema)
        val toolbar=findViewById<Toolbar>(R.id.toolbar)
        toolbarToLoad(toolbar,"Información estación")
        enableHomeDisplay(true)

        //Recuperar variable enviados (estacion)
        val est=intent.getParcelableExtra<Estacion>("estacion")
        if (est != null){
            // Each !! throws NullPointerException if latitud, longitud or nombre is null, so a
            // received station must carry all three.
            lat=est.latitud!!
            lon=est.longitud!!
            nombre=est.nombre!!
            //Cargar campos
            findViewById<TextView>(R.id.info_tvNombre).text= est.nombre.toString()
            findViewById<TextView>(R.id.info_tvLat).text= est.latitud.toString()
            findViewById<TextView>(R.id.info_tvLon).text= est.longitud.toString()
            findViewById<TextView>(R.id.info_tvMun).text= est.municipio.toString()
            findViewById<TextView>(R.id.info_tvDdr).text= est.ddr.toString()
            findViewById<TextView>(R.id.info_tvZa).text= est.zona.toString()

        }

        //Mapa
        val mapfragment=supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapfragment.getMapAsync(this)
    }

    //Cargar mapa
    override fun onMapReady(googleMap: GoogleMap) {
        mMap=googleMap
        // With all gestures off, the user cannot pan or zoom, so the view stays on the station.
        googleMap.uiSettings.setAllGesturesEnabled(false)
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID)

        // Zoom 18 gives a close view of the spot. The camera animates from the map's starting
        // position to this target.
        val cam= CameraPosition.Builder()
            .target(LatLng(lat,lon))
            .zoom(18f)
            .build()
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cam))
        //Se crea el marker
        mMap.addMarker(MarkerOptions()
            .position(LatLng(lat,lon))
            .title(nombre).icon(BitmapDescriptorFactory.fromResource(R.drawable.station)))
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
