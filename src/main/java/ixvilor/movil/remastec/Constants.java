/*
 * Holds application-wide settings as static fields: the SQLite database name, version and
 * capture-table DDL, server endpoints built from HOST, QR field indexes and location thresholds.
 * Several fields are non-final and act as shared mutable state that any class can read or change,
 * such as the QR_ values and the last known position. DBHelper reads table1, CreateQry,
 * campo_fecha, cat_ubicaciones, cat_ubicaciones_name, distLat and distLon, so those must stay
 * consistent with each other.
 */
package ixvilor.movil.remastec;

import android.location.LocationManager;

public final class Constants {

    private Constants() { // not instantiable
		
    }

    public static final String table1 = "capturas";
    public static final String GPSProv = LocationManager.GPS_PROVIDER;
   
    public static final String SQLITE_DB_NAME = "db_remastec";
    public static final String HOST = "www.app-host.example/remas/";
    public static final String SYS_APP_NAME = "remastec";
    /**
     * SQLiteOpenHelper calls onUpgrade when the version it is given rises, and DBHelper.onUpgrade
     * drops and recreates its tables. Raising this, wherever it is passed to DBHelper, therefore
     * discards stored rows.
     */
    public static final int SQLITE_DB_VERSION = 2;
    public static final String SYS_URL_UF = "http://" + HOST + "/android.php/tecnicos/uploadFile";
    public static final String SYS_URL_UPDTABLE = "http://" + HOST + "/android.php/tecnicos/updateTable";
    public static final String SYS_URL_UPDTABLEUBIC = "http://" + HOST + "/android.php/tecnicos/updateTableUbic";
    public static final String SYS_CONTROLLER_NAME = "tecnicos";
    public static final String SYS_URL = "http://" + HOST + "/android.php/" + SYS_CONTROLLER_NAME + "/guardaRegistro";
    
    public static int numeroDeRegistros = 60;
    public static boolean registrosObligados=true;
    
    public static final int SYS_PARAM_DEFAULT_NUMBER = 10;
    public static final int SYS_PARAM_NUMBER = 39;
    /**
     * final fixes only the array references; the 39 slots start null and any caller can fill them.
     * CreateQry declares 39 columns, the same count.
     */
    public static final String[] SYS_FIELDS = new String[SYS_PARAM_NUMBER];
    public static final String[] SYS_VALUES = new String[SYS_PARAM_NUMBER];
    public static final String[] SYS_TYPES = new String[SYS_PARAM_NUMBER];
    
    public static final String campo_fecha = "fecha";
    
    public static float QR_Lat=0;
    public static float QR_Lon=0;
    public static float QR_Superf=0;
    public static String QR_Name="";
    public static String QR_CampoName = "";
    public static int numeroDeLineas=20;
    
    
    public static final String[] DB_CATALOGOS = new String[1];
    public static final int numeroDeCatalogos=1;
    
    public static boolean isDebuggable;
    
    /**
     * table1 must name this same table, because DBHelper creates the table from this string but
     * inserts, updates and deletes through table1.
     */
    public static final String CreateQry = "CREATE TABLE IF NOT EXISTS capturas(id integer primary key autoincrement,imei text,fecha text,fechaHora text,longitud real,latitud real,accuracy real,distancia_qr real,updated text,status int,rema_id int,pluv int,opluv int,radi int,oradi int,baro int,obaro int,vele int,ovele int,cazo int,ocazo int,panel int,opanel int,utr int,outr int,tr1 int,otr1 int,hydra int,ohydra int,terreno int,oterreno int,cerco int,ocerco int,torre int,otorre int,candado int,ocandado int,desconexion text,conexion text)";
    
    public static boolean cat_ubicaciones		=  true;
    public static String  cat_ubicaciones_name	=  "estaciones";
    public static final int qrIDPosition = 0;
    public static final int qrNamePosition = 1;
    public static final int qrLonPosition = 3;
    public static final int qrLatPosition = 4;
    public static final int qrCampoNamePosition = 5;
    public static final int qrSuperfPosition = 6;
        
    public static final Float MIN_ACCURACY = 20.00f;
    public static final double minSuperficie = 0.0001;
    public static final double maxSuperficie = 800;
    /**
     * Metres, converted to degrees in DBHelper.getNearlyPoints.
     */
    public static double distLat = 500;
    public static double distLon = 500;
    public static long mTimeInterval = 10000;
    
    /**
     * -9999 lies outside any valid latitude or longitude, so it cannot be mistaken for a real
     * reading.
     */
    public static double lastLatitud = -9999;
    public static double lastLongitud = -9999;
    public static double lastAccuracy = -9999;
    
}
