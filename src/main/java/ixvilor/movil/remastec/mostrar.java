/*
 * Activity that lists saved captures from Constants.table1 as plain text, built once in onCreate
 * from a DBHelper query with an ORDER BY id clause. Each row shows "id | fecha | Estación rema_id
 * | Enviado" when status is 1, or "Sin enviar" for any other status.
 */
package ixvilor.movil.remastec;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity para buscar entre los registros: lista las capturas guardadas en SQLite.
 */
public class mostrar extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DBHelper dbH = new DBHelper(getApplicationContext(), Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
		List<String> registros = new ArrayList<String>();
		// The getters below use column indexes 0 to 3 in this select order; changing the column
		// list changes what each index reads.
		Cursor c = dbH.SelectFromTabla(Constants.table1, "id, fecha, rema_id, status", " ORDER BY id");
		while (c.moveToNext()) {
			registros.add(c.getLong(0) + " | " + c.getString(1) + " | Estación " + c.getString(2)
					+ " | " + (c.getInt(3) == 1 ? "Enviado" : "Sin enviar"));
		}
		// The strings are already copied into registros, so the cursor can close before the
		// adapter is built.
		c.close();
		ListView lista = new ListView(this);
		lista.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, registros));
		setContentView(lista);
	}
}
