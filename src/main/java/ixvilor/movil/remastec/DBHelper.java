/*
 * Manages the local SQLite database through SQLiteOpenHelper. onCreate and onUpgrade build the
 * capture table from Constants.CreateQry, one id/name catalogue table per DB_CATALOGOS entry
 * seeded by fillTable, and, when Constants.cat_ubicaciones is set, a locations table. The other
 * methods each open the database with getWritableDatabase and either change capture rows or return
 * a Cursor for a query. insertar, modificar and eliminar close the database after their write,
 * while query methods hand back an open Cursor that the caller must close. Errors are caught and
 * become return values: -1, false, null or the string "-1".
 */
package ixvilor.movil.remastec;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;

@SuppressLint("DefaultLocale")
public class DBHelper extends SQLiteOpenHelper {

	/** Names of the catalogue tables. */
	
    static String[] DB_CATALOGOS = new String[1];
    /**
     * Shared scratch fields: the constructor, onCreate and onUpgrade each reset i before using it
     * and overwrite qry for every statement.
     */
    int i=0;
    /**
     * fldId names the column that getIDFechaCampo matches against its second argument.
     */
    String qry="", fldId="rema_id";
    Context context;

	public DBHelper(Context pContext, String pNombre,
			CursorFactory pFactory, int pVersion) {
		
		super(pContext, pNombre, pFactory, pVersion);
		context = pContext;
		i=0;
		// DB_CATALOGOS is static with length 1, so each construction rewrites slot 0; listing a
		// second catalogue needs a longer array, or this index overflows.
		DB_CATALOGOS[i++] = "catObservaciones";

	}


	@Override
	public void onCreate(SQLiteDatabase pDb) {	
		
		qry= Constants.CreateQry;
		
		pDb.execSQL(qry);
			
		// Every catalogue gets the same two-column shape, id and name, which selectFromTable,
		// getIDPorValor and getCursorCatalogo rely on.
		for (i = 0; i<DB_CATALOGOS.length; i++) {

			qry = "CREATE TABLE IF NOT EXISTS " + DB_CATALOGOS[i] + "  (";
			qry += "id integer primary key,";
			qry += "name text)";
			pDb.execSQL(qry);
		}
		
		if(Constants.cat_ubicaciones)
		{
		    qry = "CREATE TABLE IF NOT EXISTS " + Constants.cat_ubicaciones_name + " (id INTEGER PRIMARY KEY, name TEXT, status INT, y REAL, x REAL, campo TEXT);";
			pDb.execSQL(qry);
		}
		
		// Seeding runs after the catalogue tables exist; on a fresh database the inserted ids
		// cannot collide with existing rows.
		fillTable(pDb, "observaciones");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase pDb, int pVersionAnte, int pVersionNue) {

	    // Every table is dropped before being recreated, so all captured rows are lost on any
	    // version change. The locations table is dropped only when cat_ubicaciones is set.
	    pDb.execSQL("drop table if exists capturas;");
		
		for (i = 0; i<DB_CATALOGOS.length; i++) {

			qry = "DROP TABLE IF EXISTS " + DB_CATALOGOS[i] + ";";
			pDb.execSQL(qry);
		}
		
		qry= Constants.CreateQry;
		
		pDb.execSQL(qry);
			
		for (i = 0; i<DB_CATALOGOS.length; i++) {

			qry = "CREATE TABLE IF NOT EXISTS " + DB_CATALOGOS[i] + "  (";
			qry += "id integer primary key,";
			qry += "name text)";
			pDb.execSQL(qry);
		}
		
		if(Constants.cat_ubicaciones)
		{
		    qry = "DROP TABLE IF EXISTS " + Constants.cat_ubicaciones_name + ";";
			pDb.execSQL(qry);
		    
			qry = "CREATE TABLE IF NOT EXISTS " + Constants.cat_ubicaciones_name + " (id INTEGER PRIMARY KEY, name TEXT, status INT, y REAL, x REAL, campo TEXT);";
			pDb.execSQL(qry);
		}
		
		// The catalogue was just dropped, so re-seeding inserts its 14 rows without duplicate-key
		// failures.
		fillTable(pDb, "observaciones");
		
	}
	
	/**
	 * Insert a record to capturas.
	 * @param ContentValues
	 * @return
	 */
	public long insertar(List<NameValuePair> ContentValues) {

		long id = -1;

		try {
			// usamos la clase SQLiteDatabase mediante nuestro metodo getWritableDatabase()
			SQLiteDatabase bd = getWritableDatabase();

			ContentValues rec = new ContentValues();
		
			// Every value is stored as text through toString; SQLite's column affinity converts
			// numeric text for the int and real columns of capturas.
			for(int i=0; i < ContentValues.size(); i++) rec.put(ContentValues.get(i).getName().toString(),
	            		ContentValues.get(i).getValue().toString());
			
	    	//Insertamos el registro en la base de datos
			id = bd.insert(Constants.table1, null, rec);
	    	
	    	//Cerramos la base de datos
        	bd.close();
			
		} 
		catch (Exception ex)
	    {
	        //Mostramos por pantalla el mensaje correspondiente a la excepcion
	        ex.printStackTrace();
	        // SQLiteDatabase.insert already returns -1 on a failed insert; this covers exceptions
	        // thrown while building rec, such as a null name or value.
	        id = -1;
	    }

	    //Devolvemos el identificador del registro
	    return id;
	}
	
	/**
	 * Insert a record to capturas.
	 * @param ContentValues
	 * @param pCompararFecha
	 * @return
	 */
	public long insertar(List<NameValuePair> ContentValues, boolean pCompararFecha) {

		long id = -1;

		try {
			
			FuncionesGenerales fc = new FuncionesGenerales(context);			
			
			// usamos la clase SQLiteDatabase mediante nuestro metodo getWritableDatabase()
			SQLiteDatabase bd = getWritableDatabase();

			ContentValues rec = new ContentValues();
		
			for(int i=0; i < ContentValues.size(); i++) rec.put(ContentValues.get(i).getName().toString(),
	            		ContentValues.get(i).getValue().toString());
			
			String fnew = rec.getAsString("fecha");
			// The new row's fecha is compared with the latest stored fecha, or with today's date
			// when capturas is empty.
			String fold = getDateLimit("max");
			
			// The row is inserted only when validaFecha accepts the pair; otherwise -1 is returned
			// and nothing is written.
			if(fc.validaFecha(fold, fnew)){
		    	//Insertamos el registro en la base de datos
				id = bd.insert(Constants.table1, null, rec);					
		    	//Cerramos la base de datos
	        	bd.close();				
			}
			else id = -1;
			
		} 
		catch (Exception ex)
	    {
	        //Mostramos por pantalla el mensaje correspondiente a la excepcion
	        ex.printStackTrace();
	        id = -1;
	    }

	    //Devolvemos el identificador del registro
	    return id;
	}
	
	public boolean modificar(int id, List<NameValuePair> Values) {

		boolean success = false;
		try {
			//Actualizamos el registro por id
			// usamos la clase SQLiteDatabase 
			SQLiteDatabase bd = getWritableDatabase();
			ContentValues rec = new ContentValues();
			
			for(int i=0; i < Values.size(); i++) rec.put(Values.get(i).getName().toString(),
            		Values.get(i).getValue().toString());
			
			// The id is concatenated as an int, so the filter is a plain numeric match.
			int f = bd.update(Constants.table1, rec, " id="+id, null);
			
			bd.close();
			// Success means exactly one row changed; an unknown id updates nothing and returns
			// false.
			if(f == 1)
				success = true;
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	    return success;
	    
	 }
	

	
	public boolean regresarTodos() {

			boolean success = false;
			
			try {
				SQLiteDatabase bd = getWritableDatabase();
				// Sets status 2 on every row of capturas, since there is no WHERE clause.
				bd.execSQL("UPDATE capturas SET status = 2 ");
				success = true;
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		    return success;
		    
		 }

	
	public boolean fillTable(SQLiteDatabase pDb, String t) {

		boolean success = false;
		
		try {
			
			String insQry = "";
			
			// Only "observaciones", compared case-insensitively, selects seed data: 14 fixed
			// id/name rows for catObservaciones.
			if(t.toUpperCase().compareTo("OBSERVACIONES") == 0) {
				insQry =  "INSERT INTO catObservaciones (id, name) VALUES ('1','NINGUNA'),('2','OBSERVACION 1'),('3','OBSERVACION 2'),('4','OBSERVACION 3'),('5','OBSERVACION 4'),('6','OBSERVACION 5'),('7','OBSERVACION 6'),('8','OBSERVACION 7'),('9','OBSERVACION 8'),('10','OBSERVACION 9'),('11','OBSERVACION 10'),('12','OBSERVACION 11'),('13','OBSERVACION 12'),('14','OTRAS');";
			} 
			
			pDb.execSQL(insQry);
				success = true;

			
		} catch (SQLiteException ex) {
			// A duplicate id from rows already present raises SQLiteException. It is caught here,
			// so onCreate and onUpgrade still finish and false is returned.
			ex.printStackTrace();
		}
		
	    return success;
	    
	 }
	
	public boolean eliminar(int id) {

		boolean success = false;
		try {
			//Eliminamos el registro por id
			// usamos la clase SQLiteDatabase 
			SQLiteDatabase bd = getWritableDatabase();
			int f = bd.delete(Constants.table1," id="+id, null);
			
			bd.close();
			// As in modificar, true only when exactly one row was deleted.
			if(f == 1)
				success = true;
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	    return success;
	    
	 }
	
	/**
	 * Ordered by column 2, the name. t is concatenated into the SQL, so it must be a real table
	 * name. Same query as selectFromTable.
	 */
	public Cursor selectFromTabla(String t) {

		Cursor crs = null;
		
		try {
			//Abrimos la base de datos en modo escritura
			SQLiteDatabase bd = getWritableDatabase();

			//Seleccionamos los registros que nos hayan indicado
			crs = bd.rawQuery("SELECT id, name from " + t + " order by 2", null);	
			
		} 
		catch (SQLiteException ex) {
	        ex.printStackTrace();
	    }

		return crs;
	}	
	
	public Cursor selectRecordFromClave(String key) {

		String t = Constants.table1;
		Cursor crs = null;
		
		try {
			//Abrimos la base de datos en modo escritura
			SQLiteDatabase bd = getWritableDatabase();

			//Seleccionamos los registros que nos hayan indicado
			crs = bd.rawQuery("SELECT * FROM " + t + " WHERE clave = ?", new String[]{String.valueOf(key)});
			
		} 
		catch (SQLiteException ex) {
	        ex.printStackTrace();
	    }

		return crs;
	}
	
	public Cursor selectRecordFromID(String key) {

		String t = Constants.table1;
		Cursor crs = null;
		
		try {
			//Abrimos la base de datos en modo escritura
			SQLiteDatabase bd = getWritableDatabase();

			//Seleccionamos los registros que nos hayan indicado
			crs = bd.rawQuery("SELECT * FROM " + t + " WHERE id = ?", new String[]{String.valueOf(key)});
			
		} 
		catch (SQLiteException ex) {
	        ex.printStackTrace();
	    }

		return crs;
	}
	
	public Cursor selectRecordFromID(String table, String id) {

		Cursor crs = null;
		
		try {
			//Abrimos la base de datos en modo escritura
			SQLiteDatabase bd = getWritableDatabase();

			//Seleccionamos los registros que nos hayan indicado
			crs = bd.rawQuery("SELECT * FROM " + table + " WHERE id = ?", new String[]{String.valueOf(id)});
			
		} 
		catch (SQLiteException ex) {
	        ex.printStackTrace();
	    }

		return crs;
	}
	
	public Cursor selectClavesPorStatus(int status) {

		String t = Constants.table1;
		Cursor crs = null;
		
		try {
			//Abrimos la base de datos en modo escritura
			SQLiteDatabase bd = getWritableDatabase();

			// status is an int, so concatenating it yields a numeric filter; the caller closes the
			// returned cursor.
			crs = bd.rawQuery("SELECT * FROM " + t + " WHERE status = " + status, null);
			
		} 
		catch (SQLiteException ex) {
	        ex.printStackTrace();
	    }

		return crs;
	}
	
	public Cursor getIDFechaCampo(String Fecha, String IDCampo) {

		String t = Constants.table1;
		Cursor crs = null;
		
		try {
			//Abrimos la base de datos en modo escritura
			SQLiteDatabase bd = getWritableDatabase();

			// Matches on fecha and fldId (rema_id) and returns every matching id, with no ORDER
			// BY.
			crs = bd.rawQuery("SELECT id from " + t + " WHERE fecha = ? AND " + fldId + " = ?", new String[]{String.valueOf(Fecha), String.valueOf(IDCampo)});
			
		} 
		catch (SQLiteException ex) {
	        ex.printStackTrace();
	    }

		return crs;
	}
	
	public Cursor getIDFechaCampo(String Fecha, String IDCampo, String Status) {

		String t = Constants.table1;
		Cursor crs = null;
		
		try {
			//Abrimos la base de datos en modo escritura
			SQLiteDatabase bd = getWritableDatabase();

			// With a status also given, only the newest match is returned: ORDER BY 1 DESC LIMIT 1
			// keeps the highest id.
			crs = bd.rawQuery("SELECT id from " + t + " WHERE fecha = ? AND " + fldId + " = ? AND status = ? ORDER BY 1 DESC LIMIT 1 ", new String[]{String.valueOf(Fecha), String.valueOf(IDCampo), String.valueOf(Status)});
			
		} 
		catch (SQLiteException ex) {
	        ex.printStackTrace();
	    }

		return crs;
	}
	
	public String getIDPorValor(String Tabla, String Valor) {
		
		String ret = "";
		
		try {
			//Abrimos la base de datos en modo escritura
			SQLiteDatabase bd = getWritableDatabase();

			Cursor crs = bd.rawQuery("SELECT id from " + Tabla + " WHERE name = ? LIMIT 1 ", new String[]{String.valueOf(Valor)});		
			
			// Because of LIMIT 1 the loop runs at most once. No match leaves ret as the empty
			// string, while a SQLiteException sets "-1", so callers can tell not-found from
			// failure.
			if (crs.moveToFirst()) {              
				   do {                  
					   ret = crs.getString(0);
				   } while (crs.moveToNext());              			               
			   }
			crs.close();
			
		} 
		catch (SQLiteException ex) {
	        ex.printStackTrace();
	        ret = "-1";
	    }

		return ret;
	}
	
	public String getValorPorID(String Tabla, String Valor) {
		
		String ret = "";
		
		try {
			//Abrimos la base de datos en modo escritura
			SQLiteDatabase bd = getWritableDatabase();

			Cursor crs = bd.rawQuery("SELECT name from " + Tabla + " WHERE id = ? LIMIT 1 ", new String[]{String.valueOf(Valor)});		
			
			// Inverse of getIDPorValor: the name for an id, with the same empty-string and "-1"
			// results.
			if (crs.moveToFirst()) {              
				   do {                  
					   ret = crs.getString(0);
				   } while (crs.moveToNext());               			               
			   }
			crs.close();
			
		} 
		catch (SQLiteException ex) {
	        ex.printStackTrace();
	        ret = "-1";
	    }

		return ret;
	}
	
	public boolean execute(String qry) {

		boolean success = false;
		
		try {
			SQLiteDatabase bd = getWritableDatabase();

			// Splitting on ';' runs each statement separately, and String.split drops trailing
			// empty pieces, so "A;B;" runs A and B. A semicolon inside a quoted literal also
			// splits. Statements that ran before a failing one stay applied.
			String[] qrys = qry.split(";");

			for(int i=0;i<qrys.length;i++)
				bd.execSQL(qrys[i]);
			
			success=true;
				
		} 
		catch (SQLiteException ex) {
			ex.printStackTrace();
		}

		return success;
	}
	
	public Cursor selectFromTable(String t) {

		Cursor crs = null;
		
		try {
			//Abrimos la base de datos en modo escritura
			SQLiteDatabase bd = getWritableDatabase();

			//Seleccionamos los registros que nos hayan indicado
			crs = bd.rawQuery("SELECT id, name from " + t + " order by 2", null);
			
		} 
		catch (SQLiteException ex) {
	        ex.printStackTrace();
	    }

		return crs;
	}	
	
	/**
	 * Same as selectFromTable but ordered by id.
	 */
	public Cursor selectFromTable2(String t) {

		Cursor crs = null;
		
		try {
			//Abrimos la base de datos en modo escritura
			SQLiteDatabase bd = getWritableDatabase();

			//Seleccionamos los registros que nos hayan indicado
			crs = bd.rawQuery("SELECT id, name from " + t + " order by 1", null);
			
		} 
		catch (SQLiteException ex) {
	        ex.printStackTrace();
	    }

		return crs;
	}	
	
	public Cursor getCountFromTable(String t, boolean status) {

		Cursor crs = null;
		
		String filter = "";
		
		// WHERE 1 = 1 lets this optional filter be appended with AND. The cursor holds one row
		// containing the count.
		if(status) filter = " AND status = 1 ";
		
		try {
			//Abrimos la base de datos en modo escritura
			SQLiteDatabase bd = getWritableDatabase();

			//Seleccionamos los registros que nos hayan indicado
			crs = bd.rawQuery("SELECT COUNT(1) FROM " + t + " WHERE 1 = 1 " + filter, null);
			
		} 
		catch (SQLiteException ex) {
	        ex.printStackTrace();
	    }

		return crs;
	}
	
	public Cursor getNearlyPoints(Double Lat, Double Lon) {

		Cursor crs = null;
		String qry;
		
		// With the default 500 m, the box reaches 500/111000 ≈ 0.0045 degrees on each side of the
		// given point.
		Double grado = 111000.0; //metros por grado
		
		Double distLat = (Constants.distLat / grado);
		Double distLon = (Constants.distLon / grado);
		
		String table_ubic = Constants.cat_ubicaciones_name;
		
		try {
			
			SQLiteDatabase bd = getWritableDatabase();
			
			// x is compared with longitude and y with latitude, giving a rectangular bounding box
			// rather than a distance test; every row inside it is returned.
			qry = "SELECT id, name, x, y FROM " + table_ubic + " WHERE x BETWEEN (" + Lon + " - " + distLon + " ) AND (" + Lon + " + " + distLon + " )  " + "AND y BETWEEN (" + Lat + " - " + distLat + " ) AND (" + Lat + " + " + distLat + " ) ";

			crs = bd.rawQuery(qry, null);
			
		} 
		catch (SQLiteException ex) {
	        ex.printStackTrace();
	    }

		return crs;
	}
	
	public Cursor SelectFromTabla(String tabla, String campos, String filtro) {

		Cursor c = null;		
		// A null or empty campos selects all columns. filtro is appended after WHERE 1 = 1, so it
		// must be empty or start with a connector such as " AND status = 1".
		campos = (campos == null || campos.compareTo("") == 0)? "*" : campos;		
		
		String qry = "SELECT " + campos + " FROM " + tabla + " WHERE 1 = 1 " + filtro;		
		
	    try
	    {
	    	c = getWritableDatabase().rawQuery(qry, null);	    	
	    }
	    catch (SQLiteException ex)
	    {
	        ex.printStackTrace();
	    }
	    
	    return c;
	    
	  }
	
	public Cursor getColumns() {

		Cursor c = null;
		String qry = " PRAGMA table_info('capturas')";
				
	    try
	    {	    		    	
	    	c = getWritableDatabase().rawQuery(qry, null);	    	
	    }
	    catch (SQLiteException ex)
	    {
	        ex.printStackTrace();
	    }
	    
	    return c;
	    
	  }
	
	public Cursor getCursorFromQuery(String qry) {

		Cursor c = null;
				
	    try
	    {	    		    	
	    	c = getWritableDatabase().rawQuery(qry, null);	    	
	    }
	    catch (SQLiteException ex)
	    {
	        ex.printStackTrace();
	    }
	    
	    return c;
	    
	  }
	
	public Cursor getCursorCatalogo(String tbl) {

		Cursor c = null;
		// Accents are stripped from the table name first, e.g. "Observación" becomes
		// "Observacion", and name is returned under the alias Nombre.
		String qry = "SELECT id, name as Nombre FROM " + removeracentos(tbl);
				
	    try
	    {	    		    	
	    	c = getWritableDatabase().rawQuery(qry, null);	    	
	    }
	    catch (SQLiteException ex)
	    {
	        ex.printStackTrace();
	    }
	    
	    return c;
	    
	  }
	
	// returns max/min fecha of capturas, or today's date when the table is empty
	public String getDateLimit(String maxmin) {
		
		String s = null;
		// maxmin becomes the SQL aggregate, e.g. "max" builds SELECT max(fecha) as Fecha FROM
		// capturas. fecha is text, so the result follows date order only for a form like
		// yyyy-MM-dd.
		String qry = "SELECT " + maxmin + "(" + Constants.campo_fecha + ") as Fecha FROM " + Constants.table1;		
		
	    try
	    {	    		    	
	    	Cursor c = getWritableDatabase().rawQuery(qry, null);
	    	if (c.moveToFirst()) {              
			    // An aggregate over an empty table still returns one row whose value is NULL,
			    // which is mapped to today's date as yyyy-MM-dd.
			    if(c.getString(0) == null)
			    {
			    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					s = sdf.format(new Date()).toString();
			    }
			    else
			    	s = c.getString(0);			     
			} 
	    	else
		    {
			    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				s = sdf.format(new Date()).toString();
		    }
	    	c.close();
	    	
	    }
	    catch (SQLiteException ex)
	    {
	        // On a query error s stays null, and that null is returned.
	        ex.printStackTrace();
	    }
		
	    return s;
	}
	
	public static String removeracentos(String input) {
	    String original = "áàäéèëíìïóòöúùüñÁÀÄÉÈËÍÌÏÓÒÖÚÙÜÑçÇ";
	    String ascii = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcC";
	    String output = input;
	    // Both strings have 34 characters, so each accented character pairs with the ASCII letter
	    // at the same index, e.g. "Ñandú" becomes "Nandu". A null input throws
	    // NullPointerException.
	    for (int i=0; i<original.length(); i++) {
	        output = output.replace(original.charAt(i), ascii.charAt(i));
	    }
	    return output;
	}

}
