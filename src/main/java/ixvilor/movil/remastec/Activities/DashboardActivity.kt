/*
 * Hosts the app's main screen: a bottom navigation bar whose items each put a new fragment into
 * the contenedor frame through changeFragment. changeFragment also checks the item and copies its
 * title to the action bar. Any extras in the starting intent are saved in the extra fields during
 * onCreate. setFregmentDefault then passes them once to the first InicioFragment as arguments. The
 * back key is intercepted, so leaving this screen needs confirmation in a dialog.
 */
package ixvilor.movil.remastec.Activities

import android.os.Bundle
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import ixvilor.movil.remastec.Fragments.EstacionesFragment
import ixvilor.movil.remastec.Fragments.InfoFragment
import ixvilor.movil.remastec.Fragments.InicioFragment
import ixvilor.movil.remastec.Fragments.ObservacionesFragment
import ixvilor.movil.remastec.Fragments.RegistrosFragment
import ixvilor.movil.remastec.R
import ixvilor.movil.remastec.Util.ToolBarActivity

class DashboardActivity : ToolBarActivity() {
    //Var para los casos donde se reciben datos desde otros Activitys y fragments
    private var enviar_extras=0
    private var extra1=0
    private var extra2:String?=null
    private var extra3:String?= null
    /**
     * Holds the fragment last picked from the bottom bar. setFregmentDefault uses its own local
     * instead, so reading this before any tap throws UninitializedPropertyAccessException.
     */
    lateinit var f:Fragment


    /**
     * Each branch creates a fresh fragment instance, so switching tabs never reuses the state of
     * an earlier instance.
     */
    private val mOnNavigationItemSelectedListener = object: BottomNavigationView.OnNavigationItemSelectedListener{
        override fun onNavigationItemSelected(menuItem: MenuItem):Boolean {
            when (menuItem.itemId){
                R.id.nav_inicio->{
                    f= InicioFragment()
                    changeFragment(f,menuItem)
                    return true
                }
                R.id.nav_remas->{
                    f=EstacionesFragment()
                    changeFragment(f,menuItem)
                    return true
                }
                R.id.nav_registros->{
                    f=RegistrosFragment()
                    changeFragment(f,menuItem)
                    return true
                }
                R.id.nav_obse->{
                    f=ObservacionesFragment()
                    changeFragment(f,menuItem)
                    return true
                }
                R.id.nav_info ->{
                    f= InfoFragment()
                    changeFragment(f,menuItem)
                    return true
                }
            }
            // Returning false for an unknown id tells BottomNavigationView not to show that item
            // as selected.
            return false
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        val toolbar=findViewById<Toolbar>(R.id.toolbar)
        toolbarToLoad(toolbar)

        //Construir el botonnavigation
        val nv=findViewById<BottomNavigationView>(R.id.nav_view)
        nv.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        //QUITAR LISTA DE COLORES PARA QUE SE APLIQUEN LOS PROPIOS DE CADA ICONO
        nv.setItemIconTintList(null)

        //Para comprobar si se envian o no datos al fragment principal
        enviar_extras=0
        if (getIntent().extras != null){
            //Se reciben datos
            enviar_extras = 1
            // Missing keys fall back to 0 for extra1 and to null for the strings, and these values
            // are passed on as they are.
            extra1 = getIntent().getIntExtra("extra1",0)
            extra2 = getIntent().getStringExtra("extra2")
            extra3 = getIntent().getStringExtra("extra3")
        }
        // Runs after the extras are read, because it decides from enviar_extras whether to attach
        // them.
        setFregmentDefault()
    }

    private fun setFregmentDefault(){
        var f:Fragment = InicioFragment()
        // InicioFragment receives the keys status, titulo and msj. For example, an intent with
        // extra1=2 gives the argument status=2.
        if (enviar_extras == 1){
            //Se reciben datos
            val datos= Bundle()
            datos.putInt("status",extra1)
            datos.putString("titulo",extra2)
            datos.putString("msj",extra3)
            f.arguments = datos
            enviar_extras = 0
        }
        val nv=findViewById<BottomNavigationView>(R.id.nav_view)
        // The first menu item is checked and supplies the title, whatever its id, while the
        // content shown here is always InicioFragment.
        val mi=nv.menu.getItem(0)
        changeFragment(f,mi)
    }

    /**
     * replace removes whatever fragment is in contenedor. commit is asynchronous, so the swap
     * happens after this method returns. An action bar must be set, because supportActionBar!!
     * throws if there is none.
     */
    private fun changeFragment(fragment: Fragment,item: MenuItem){
        //nota nombre de mi frame donde se puede cambiar el fragmento
        supportFragmentManager.beginTransaction().replace(R.id.contenedor,fragment).commit()// mostrar
        item.setChecked(true)   //poner check el icono seleccionado
        //nombrando TaitleBar
        supportActionBar!!.title=item.title
    }

    //Confirmar salida al finalizar
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the key, so default handling does not close the activity. Only
        // the positive button calls finish; the null negative listener just dismisses the dialog.
        // The second setIcon call, which looks up a drawable named question at runtime, replaces
        // the first icon.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.com_exit_title)
                .setMessage(R.string.com_exit_msj)
                .setIcon(resources.getIdentifier("question","drawable",packageName))
                .setNegativeButton(R.string.com_exit_cancelo,null)
                .setPositiveButton(R.string.com_exit_accpeto, object: DialogInterface.OnClickListener{
                    override fun onClick(dialogInterface: DialogInterface, i: Int) {
                        finish()        }
                }).show()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
