/*
 * Shared helpers built around one Android Context: a strict date comparison, a connectivity check,
 * a long toast and two HTTP POST helpers. getJSONFromUrl form-encodes name/value pairs, posts them
 * and turns the reply, read by leer, into a JSONObject, or returns null on any exception.
 * subirArchivo streams a file as multipart/form-data from a worker thread while the calling thread
 * waits on join. Both POST paths move bytes through copiar, which copies in 4096-byte chunks and
 * closes the input stream.
 */
package ixvilor.movil.remastec;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Funciones comunes de la parte anterior (SubirDatos, DBHelper).
 */
public class FuncionesGenerales {
	/**
	 * Set once in the constructor; only isOnline and alert read it.
	 */
	private final Context context;

	public FuncionesGenerales(Context pContext) {
		context = pContext;
	}

	/** true cuando la fecha nueva fnew ("yyyy-MM-dd") no es anterior a fold. */
	public boolean validaFecha(String fold, String fnew) {
		// setLenient(false) makes an impossible day, such as day 30 of February, throw, so
		// validaFecha returns false instead of rolling the date into March.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setLenient(false);
		try {
			// Equal dates pass, because only a strictly earlier fnew fails; a parse error in
			// either string lands in the catch and gives false.
			return !sdf.parse(fnew).before(sdf.parse(fold));
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no network, and the null check then yields
		// false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void alert(String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/** POST de los parámetros (form-encoded) a la url; la respuesta como JSON, o null si falla. */
	public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
		try {
			// Builds "name=value&name=value" with both sides UTF-8 URL-encoded; a null value posts
			// as empty, e.g. (a,"1"),(b,null) gives "a=1&b=", and an empty list posts an empty
			// body.
			StringBuilder body = new StringBuilder();
			for (NameValuePair p : params) {
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = con.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			// leer reads the error stream for status 400 and up, so a JSON error body still
			// parses; a body that is not JSON throws here and the method returns null.
			return new JSONObject(leer(con));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sube el archivo, con el id del dispositivo, a Constants.SYS_URL_UF (multipart/form-data);
	 * true cuando el servidor lo acepta. La petición corre en su propio hilo, fuera del de la
	 * interfaz.
	 */
	public boolean subirArchivo(final String filePath, final String deviceId) {
		// A one-element array lets the worker thread store the result that this method returns
		// after join; it stays false if anything throws.
		final boolean[] ok = {false};
		Thread hilo = new Thread(new Runnable() {
			public void run() {
				try {
					// The current time makes the boundary differ between calls.
					String limite = "----remastec" + System.currentTimeMillis();
					File archivo = new File(filePath);
					HttpURLConnection con = (HttpURLConnection) new URL(Constants.SYS_URL_UF).openConnection();
					con.setRequestMethod("POST");
					con.setDoOutput(true);
					con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + limite);
					try (OutputStream out = con.getOutputStream()) {
						// Writes the deviceId part, then the header of the file part; the file
						// bytes follow, and the closing boundary ends with "--".
						out.write(("--" + limite + "\r\nContent-Disposition: form-data; name=\"deviceId\"\r\n\r\n"
								+ deviceId + "\r\n--" + limite + "\r\nContent-Disposition: form-data; name=\"uploaded_file\"; filename=\""
								+ archivo.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						copiar(new FileInputStream(archivo), out);
						out.write(("\r\n--" + limite + "--\r\n").getBytes("UTF-8"));
					}
					// Only HTTP 200 counts as accepted; any other status leaves false.
					ok[0] = con.getResponseCode() == HttpURLConnection.HTTP_OK;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		hilo.start();
		try {
			// The caller waits here until the upload ends; if the wait is interrupted the method
			// returns false while the worker thread keeps running.
			hilo.join();
		} catch (InterruptedException e) {
			return false;
		}
		return ok[0];
	}

	private static String leer(HttpURLConnection con) throws Exception {
		// A status of 400 or higher reads getErrorStream so the server's message body is still
		// returned.
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		copiar(in, buf);
		return buf.toString("UTF-8");
	}

	private static void copiar(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[4096];
		// The loop ends when read returns -1 at end of stream, or 0.
		for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
		in.close();
	}
}
