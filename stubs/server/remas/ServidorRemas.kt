/*
 * Stand-in for the REMAS server, which can't be had here. It serves the stations, observations and
 * components of remas-datos.json, stores each log (insertaBitacora), capture (guardaRegistro) and
 * uploaded file (uploadFile) it is sent, and answers from what it was sent. The components' images
 * are served from its own address (GET /img/componente.png, a placeholder). The HTTP work is
 * okhttp's MockWebServer.
 *   bash src/build/server.sh [port]    starts it on this machine
 */
package remas

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.net.InetAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

class ServidorRemas {
    private val datos = Gson().fromJson(
        ServidorRemas::class.java.getResource("/remas-datos.json")!!.readText(), JsonObject::class.java
    )

    /** Bitácoras recibidas (insertaBitacora), tal como llegaron. */
    val bitacoras = CopyOnWriteArrayList<JsonObject>()
    /** Capturas recibidas (guardaRegistro): campo -> valor. */
    val capturas = CopyOnWriteArrayList<Map<String, String>>()
    /** Archivos recibidos (uploadFile): id del dispositivo -> contenido. */
    val archivos = CopyOnWriteArrayList<Pair<String, ByteArray>>()

    val dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            val ruta = request.requestUrl?.pathSegments ?: emptyList()
            if (request.method == "GET" && ruta.firstOrNull() == "img") return imagen()
            if (request.method != "POST") return json(405, mapOf("msj" to "Método no permitido"))
            return when {
                "getEstaciones" in ruta -> json(200, datos["estaciones"])
                "getObervaciones" in ruta -> json(200, datos["observaciones"])
                "getComponentes" in ruta -> json(200, datos["componentes"].asJsonArray.map { c ->
                    c.asJsonObject.deepCopy().apply {
                        addProperty("image", request.requestUrl!!.resolve(get("image").asString).toString())
                    }
                })
                "insertaBitacora" in ruta -> insertaBitacora(request)
                "guardaRegistro" in ruta -> guardaRegistro(request)
                "uploadFile" in ruta -> uploadFile(request)
                else -> json(404, mapOf("msj" to "Ruta desconocida"))
            }
        }
    }

    private fun insertaBitacora(request: RecordedRequest): MockResponse {
        val b = try {
            Gson().fromJson(request.body.readUtf8(), JsonObject::class.java)
        } catch (e: Exception) {
            null
        }
        val id = b?.get("id")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asLong
            ?: return json(400, mapOf("status" to "0", "msj" to "Bitácora no válida"))
        bitacoras.add(b)
        return json(200, mapOf("id_db_cel" to id, "status" to "1", "msj" to "Bitácora $id registrada"))
    }

    /** Form-encoded; si un campo se repite vale el último. Sin imei o sin fecha no se guarda. */
    private fun guardaRegistro(request: RecordedRequest): MockResponse {
        val campos = LinkedHashMap<String, String>()
        for (par in request.body.readUtf8().split('&').filter { it.isNotEmpty() }) {
            val (k, v) = (par.split('=', limit = 2) + "").take(2).map { URLDecoder.decode(it, "UTF-8") }
            campos[k] = v
        }
        val falta = listOf("id_bd_cel", "imei", "fecha").filter { campos[it].isNullOrEmpty() || campos[it] == "null" }
        if (falta.isNotEmpty()) return json(200, mapOf("success" to 0, "msg" to "Faltan datos: $falta"))
        capturas.add(campos)
        return json(200, mapOf("success" to 1, "msg" to "Insertado"))
    }

    private fun uploadFile(request: RecordedRequest): MockResponse {
        var dispositivo: String? = null
        var archivo: ByteArray? = null
        try {
            val limite = request.getHeader("Content-Type")!!.substringAfter("boundary=")
            MultipartReader(request.body, limite).use { lector ->
                while (true) {
                    val parte = lector.nextPart() ?: break
                    val disposicion = parte.headers["Content-Disposition"] ?: ""
                    when {
                        "name=\"deviceId\"" in disposicion -> dispositivo = parte.body.readUtf8()
                        "name=\"uploaded_file\"" in disposicion -> archivo = parte.body.readByteArray()
                    }
                }
            }
        } catch (e: Exception) {
            return json(400, mapOf("success" to 0, "msg" to "Solicitud no válida"))
        }
        if (dispositivo.isNullOrEmpty() || archivo == null) return json(400, mapOf("success" to 0, "msg" to "Faltan datos"))
        archivos.add(dispositivo!! to archivo!!)
        return json(200, mapOf("success" to 1, "msg" to "Archivo recibido"))
    }

    private fun imagen() = MockResponse().setHeader("Content-Type", "image/png")
        .setBody(okio.Buffer().write(ServidorRemas::class.java.getResource("/componente.png")!!.readBytes()))

    private fun json(codigo: Int, cuerpo: Any?) = MockResponse().setResponseCode(codigo)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(if (cuerpo is JsonElement) cuerpo.toString() else Gson().toJson(cuerpo))

    /** Lo atiende en el puerto dado de 127.0.0.1 (0: uno libre), con TLS si se da certificado. */
    fun iniciar(puerto: Int = 0, tls: HandshakeCertificates? = null): MockWebServer {
        val servidor = MockWebServer()
        servidor.dispatcher = dispatcher
        if (tls != null) servidor.useHttps(tls.sslSocketFactory(), false)
        servidor.start(InetAddress.getByName("127.0.0.1"), puerto)
        return servidor
    }

    companion object {
        /** Certificado hecho para esta ejecución, para el host https de la parte anterior. */
        fun certificado(): HeldCertificate =
            HeldCertificate.Builder().addSubjectAlternativeName("www.servidor.example").build()

        @JvmStatic
        fun main(args: Array<String>) {
            val servidor = ServidorRemas()
            val api = servidor.iniciar(args.firstOrNull()?.toInt() ?: 8080)
            println("REMAS: ${api.url("/remas/index.php/remastec/")}")
            try {
                servidor.iniciar(80)
                val cert = certificado()
                servidor.iniciar(443, HandshakeCertificates.Builder().heldCertificate(cert).build())
                println("REMAS (parte anterior): http://127.0.0.1:80/ y https://127.0.0.1:443/, certificado:")
                println(cert.certificatePem())
            } catch (e: java.io.IOException) {
                println("Puertos 80/443 no disponibles (${e.message}): solo la API")
            }
            Thread.currentThread().join()
        }
    }
}
