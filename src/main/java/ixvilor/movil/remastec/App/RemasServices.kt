/*
 * Retrofit describes each remote call here. Every endpoint is a POST with the api key as a path
 * segment. Three return lists parsed by Gson into model objects. sendBitacora sends a Bitacora as
 * the JSON body and reads back a Notificacion. Each method returns a Call that still has to be
 * executed or enqueued.
 */
package ixvilor.movil.remastec.App

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import ixvilor.movil.remastec.Models.Bitacora
import ixvilor.movil.remastec.Models.Componente
import ixvilor.movil.remastec.Models.Estacion
import ixvilor.movil.remastec.Models.Notificacion
import ixvilor.movil.remastec.Models.Observacion

interface RemasServices {

    @POST("getComponentes/{api_key}")
    fun getComponentes(
        @Path("api_key") api_key: String
    ): Call<List<Componente>>

    @POST("getEstaciones/{api_key}")
    fun getEstaciones(
        @Path("api_key") api_key: String
    ): Call<List<Estacion>>

    @POST("getObervaciones/{api_key}")
    fun getObervaciones(
        @Path("api_key") api_key: String
    ): Call<List<Observacion>>

    @POST("insertaBitacora/{api_key}")
    fun sendBitacora(
        @Path("api_key")api_key: String,
        @Body bitacora: Bitacora
    ): Call<Notificacion>
}
