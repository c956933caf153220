package ixvilor.movil.remastec

import ixvilor.movil.remastec.App.BASE_URL
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import remas.ServidorRemas

/** The stubs/ REMAS server for the tests and the start: one per JVM, a fresh store per test. */
object Red {
    lateinit var servidor: ServidorRemas
    private val api: MockWebServer by lazy { ServidorRemas().iniciar() }
    private var parteAnterior: List<MockWebServer>? = null

    /** Called by AppTestRunner before the Application is created. */
    @JvmStatic
    fun preparar() {
        servidor = ServidorRemas()
        api.dispatcher = servidor.dispatcher
        BASE_URL = api.url("/remas/index.php/remastec/").toString()
        parteAnterior?.forEach { it.dispatcher = servidor.dispatcher }
    }

    /**
     * The older part's fixed hosts (src/test/hosts sends them here): http on port 80, https on 443
     * with a certificate made for this run and trusted by this JVM.
     */
    fun iniciarParteAnterior() {
        if (parteAnterior != null) return
        val cert = ServidorRemas.certificado()
        parteAnterior = listOf(
            servidor.iniciar(80),
            servidor.iniciar(443, HandshakeCertificates.Builder().heldCertificate(cert).build())
        )
        HttpsURLConnection.setDefaultSSLSocketFactory(
            HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate).build().sslSocketFactory()
        )
    }

    /** Every server answers each request with what responder gives. */
    fun atender(responder: (RecordedRequest) -> MockResponse) {
        val d = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = responder(request)
        }
        (listOf(api) + (parteAnterior ?: emptyList())).forEach { it.dispatcher = d }
    }

    /** Server down: every server drops each connection unanswered. */
    fun caida() = atender { MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) }

    /** The server's own answers, 300 ms late: time to leave the screen that asked. */
    fun lenta() = atender { servidor.dispatcher.dispatch(it).setHeadersDelay(300, TimeUnit.MILLISECONDS) }
}
