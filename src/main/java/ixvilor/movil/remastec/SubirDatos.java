package ixvilor.movil.remastec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SubirDatos extends Activity {
	/*** VARIABLES, OBJETOS GLOBALES ***/
	private FuncionesGenerales func;
	private DBHelper dbH;
	
	int delay = 40;
    int maxBarValue = 200;
    int typeBar = 1;
	
	private JSONObject res;
	
	/**
	 * Entradas del Sistema
	 */
	private String SYS_FIELDS[];
	private String SYS_TYPES[];
	private String SYS_VALUES[];
	
	enum types{INTEGER, INT, TEXT,  REAL,  NULL};
	
	private int RegInsertados=0;
	private int NUM_REG;
	/**
	 * Labels de la pantalla
	 */
	TextView lblConteo;
	
	/**
	 * Progress Bar, para cargar los datos y mostrar una barra de progreso
	 */
	private class CargarDatos extends AsyncTask<Cursor, Integer, String>{
		Cursor c;
		ProgressDialog dialog;
		/**
		 * Computed when the task is created, so the bar's maximum is the number of status-2 rows
		 * at that moment.
		 */
		int MAX_VAL = getNumRegistrosPorStatus(2);
		
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(SubirDatos.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMax(MAX_VAL);
			//Inidicando que no se puede eliminar el dialog
			dialog.setCanceledOnTouchOutside(false);
			RegInsertados = 0;
			//Inicia barra de progreso
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			dialog.incrementProgressBy(values[0]);
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String result) {
			func.alert(RegInsertados + " Registros insertados correctamente");
			// The pending count is read again after the loop, so the legend shows what is still
			// left.
			NUM_REG = getNumRegistrosPorStatus(2);
			updateLegend();
			super.onPostExecute(result);
		}
		
		/**
		 * Carga de datos, recibe un cursor ya posicionado en el primer registro
		 */
		@Override
		protected String doInBackground(Cursor... cursores) {
			try {
				/*Asignar cursor al cursor global*/
				c = cursores[0];
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				//Recorriendo registros del cursor
				do{
					params.clear();
					/**
					 * Parametros para la inserción (api REST), obtenindo valores del cursor y enviandolo como parametros
					 */
					
					/**
					 * Llenando el arreglo de Valores, Con informacion de la base de datos (lista con todos los campos con datos)
					 */
					for(int j=0; j<SYS_FIELDS.length;j++){
						// Type names are compared in upper case, so "integer" and "INT" both read
						// as long. Any unlisted type falls through to getString.
						if(SYS_TYPES[j].toUpperCase().equals(types.INTEGER.toString()) || SYS_TYPES[j].toUpperCase().equals(types.INT.toString())){
							SYS_VALUES[j]= "" + c.getLong(j);
						}else if(SYS_TYPES[j].toUpperCase().equals(types.TEXT.toString())){
							// A NULL TEXT column becomes the string "null" through concatenation.
							SYS_VALUES[j]= "" + c.getString(j);
						}else if(SYS_TYPES[j].toUpperCase().equals(types.REAL.toString())){
							SYS_VALUES[j]= "" + c.getFloat(j);
						}else{
							SYS_VALUES[j]= "" + c.getString(j);
						}
					}
					
					/**
					 * Llenando la lista de parametros para pasar al API REST
					 */
					for(int j=0; j<39; j++){
						params.add(new BasicNameValuePair(SYS_FIELDS[j], SYS_VALUES[j]));
					}
					try{
						/* desde Android se agrega a la 
						 * lista de parametros la referencia 
						 * de la base de datos local
						 */
						params.add(new BasicNameValuePair("id_bd_cel", SYS_VALUES[Arrays.asList(SYS_FIELDS).indexOf("id")]+""));
					
						res = null;
						/**
						 * Obtiene el JSON con el resultado del WebService REST
						 */
						if(func.isOnline()){
							try{
								//Realizando inserción
								res = func.getJSONFromUrl("https://www.servidor.example/remas//android.php/tecnicos/guardaRegistro", params); 
								
				            	//Comprobando que sean resultados válidos, tambien puede checarse por el status del HTTP
								if(res != null && res.has("success") && !res.isNull("success")){
									// A row is marked uploaded only on success 1 with msg
									// "Insertado". Any other answer leaves it at status 2.
									if(res.getInt("success") == 1){
										if(res.has("msg") && !res.isNull("success")){
											if(res.getString("msg").compareTo("Insertado")==0){
												//Parametros enviados para la actualización
												List<NameValuePair> paramsOk = new ArrayList<NameValuePair>();
												//Este parametro debe ser enviado
												paramsOk.add(new BasicNameValuePair("status", "1"));
												
												
												//ACtualizando en caso de exito
												boolean resExito = dbH.modificar((int)c.getLong(0), paramsOk);
												
												//SI la actualización es correcta
												if(resExito){	
													// Runs onProgressUpdate on the UI thread and
													// advances the bar by one per uploaded row.
													publishProgress(1);
													RegInsertados++;
													paramsOk.clear();
												}											
											}
										}
									}
								}
							}catch(JSONException e){
								e.printStackTrace();
								//Parametros enviados para la actualización de registro con status de error
								List<NameValuePair> paramsError = new ArrayList<NameValuePair>();
								paramsError.add(new BasicNameValuePair("status", "2"));
								boolean resExito = dbH.modificar((int)c.getLong(0), paramsError);
								if(resExito){	
									func.alert(getString(R.string.msg_error_insertar));
									paramsError.clear();
									dialog.dismiss();
								}
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();
						//Parametros enviados para la actualización
						List<NameValuePair> paramsError = new ArrayList<NameValuePair>();
						paramsError.add(new BasicNameValuePair("status", "2"));
						boolean resExito = dbH.modificar((int)c.getLong(0), paramsError);
						if(resExito){	
							func.alert(getString(R.string.msg_error_insertar));
							dialog.dismiss();
						}
					}
				}while(c.moveToNext());
				dialog.dismiss();
				if(!c.isClosed()) c.close();
			} catch (Exception e) {
				e.printStackTrace();
				dialog.dismiss();
				if(c != null && !c.isClosed()) c.close();
			}
			return null;
		}
	};
	
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	try{
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.main_sd);
	        setDefaults();
	        //Asignando objeto funcionesGenerales
	        func = new FuncionesGenerales(getApplicationContext());
	        //Abriendo conexión a la base de datos local
	    	dbH = new DBHelper(getApplicationContext(), "db_remastec", null, 2);
	    	//Obteniendo resgistros por subir
	    	NUM_REG = getNumRegistrosPorStatus(2);
	    	//Actualizando info en labels
	        updateLegend();
    	}catch(Exception e){
    		e.printStackTrace();
    		if(Constants.isDebuggable)
    			func.alert(e.getMessage());
    	}
    }
    
    public void fnCargarDatos(View view){
    	
    	if(func.isOnline()){
			try{
				dbH = new DBHelper(getApplicationContext(), "db_remastec", null, 2);
    			dbH.getReadableDatabase();
    			/**
    			 * Consulta para mostrado en el CURSOR
    			 */
    			Cursor c = dbH.selectClavesPorStatus(2);
    			// Nombre y tipo de cada columna de capturas, en el orden del cursor
    			Cursor cols = dbH.getColumns();
    			for (int i = 0; cols.moveToNext(); i++) {
    				Constants.SYS_FIELDS[i] = cols.getString(1);
    				Constants.SYS_TYPES[i] = cols.getString(2);
    			}
    			cols.close();
    			// Copied at the count taken in onCreate or after the last upload.
    			maxBarValue = NUM_REG;
    			//Hay al menos un registro por subir?
    			if(c.getCount()>0){
    				// Positions the cursor on the first row, which doInBackground requires before
    				// its do-while.
    				if (c.moveToFirst()) {
    					new CargarDatos().execute(c);
    				}else{
    					func.alert(getString(R.string.msg_error_cero_registros));	
    				}
    			}else{
    				c.close();
    				dbH.close();
    				func.alert(getString(R.string.msg_error_cero_registros));
    			}
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			func.alert(getString(R.string.msg_error_no_connection));
		}
    }
    
    
    
    public int getNumRegistrosPorStatus(int status){
    	// Status 2 is what this screen counts as pending. A successful upload sets status 1.
    	String qry = "SELECT COUNT(id) from capturas Where Status = " + status;
    	int num = 0;
    	dbH = new DBHelper(getApplicationContext(), "db_remastec", null, 2);
    	SQLiteDatabase bd = dbH.getReadableDatabase();
		Cursor c = bd.rawQuery(qry,null);
		// COUNT always returns one row, so the else branch only guards an empty result.
		if(c.moveToFirst()){
			num = c.getInt(0);
		}else{
			num = 0;
		}
		c.close();
		bd.close();
		return num;
    }
    
    public void setDefaults(){
    	try{
	    	SYS_FIELDS = new String[39];
	    	SYS_VALUES = new String[39];
	    	// The arrays are replaced by the shared ones from Constants. SYS_VALUES stays at 39
	    	// entries, so Constants.SYS_FIELDS must not have more than 39 entries.
	    	SYS_FIELDS = Constants.SYS_FIELDS;
	    	SYS_TYPES = Constants.SYS_TYPES;
	    	for(int i=0;i<Constants.SYS_FIELDS.length;i++){
	    		SYS_VALUES[i] = "";
	    	}
    	}catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void updateLegend(){
    	lblConteo = (TextView)findViewById(R.id.lblConteo);
    	lblConteo.setText("Hay un total de " + NUM_REG + " registros sin subir");
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
    
    
    /** 
     * Inicializando el menu
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.sd_menu, menu);
		return true;
	}
    
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent viewIntent;
		boolean ret = true;
		TelephonyManager mngr = (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE );
		
		
		switch (item.getItemId()) {
			case R.id.optRevisar:
				//activity para buscar entre los registros
		        viewIntent = new Intent(getApplicationContext(), mostrar.class);
				startActivityForResult(viewIntent,3);
				break;
			case R.id.optSubirArchivo:
				try{
					dbH = new DBHelper(getApplicationContext(), "db_remastec", null, 2);
	    			SQLiteDatabase bd = dbH.getReadableDatabase();
	    			
					// The whole local database file is uploaded, tagged with the device id.
					String filePath = bd.getPath();
					
					if(func.subirArchivo(filePath, mngr.getDeviceId())){
						func.alert(getString(R.string.msg_ok_file_upload));
					}else{
						func.alert(getString(R.string.msg_error_file_upload));
					}
					bd.close();
				}catch(Exception e){
					e.printStackTrace();
					if(Constants.isDebuggable)
						func.alert(e.getMessage());
					else
						func.alert(getString(R.string.msg_error_file_upload));
					//Tras un error se abre la activity de registros
					viewIntent = new Intent(getApplicationContext(), mostrar.class);
					startActivityForResult(viewIntent,3);
				}
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}
}
