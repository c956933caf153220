/*
 * Stand-in for Realm (io.realm), the app's local database. Realm's Android library is native code
 * that cannot load on this JVM, so this keeps the objects in memory, per realm file, for as long as
 * the process runs. Only the members the app calls are here.
 */
package io.realm

import android.content.Context
import io.realm.annotations.PrimaryKey
import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.Modifier

class Realm private constructor(private val datos: MutableMap<Class<*>, MutableMap<Any?, RealmObject>>) {

    private var enTransaccion = false

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    fun close() {}

    fun <T : RealmObject> where(clase: Class<T>): RealmQuery<T> {
        @Suppress("UNCHECKED_CAST")
        val objetos = tabla(clase).values.toList() as List<T>
        return RealmQuery(this, objetos)
    }

    fun beginTransaction() {
        check(!enTransaccion) { "The Realm is already in a write transaction" }
        enTransaccion = true
    }

    fun commitTransaction() {
        verificarTransaccion()
        enTransaccion = false
    }

    fun executeTransaction(transaction: Transaction) {
        beginTransaction()
        try {
            transaction.execute(this)
        } finally {
            enTransaccion = false
        }
    }

    /** Stores a copy of obj, replacing the stored object with the same primary key. */
    fun <T : RealmObject> copyToRealmOrUpdate(obj: T): T {
        verificarTransaccion()
        val copia = copiar(obj)
        tabla(obj.javaClass)[llave(copia)] = copia
        return copia
    }

    /** A copy that is not stored: changing it changes nothing in the realm. */
    fun <T : RealmObject> copyFromRealm(obj: T): T = copiar(obj)

    internal fun borrar(objetos: Collection<RealmObject>) {
        verificarTransaccion()
        for (obj in objetos) tabla(obj.javaClass).remove(llave(obj))
    }

    private fun verificarTransaccion() =
        check(enTransaccion) { "Changing Realm data can only be done from inside a transaction" }

    private fun tabla(clase: Class<*>) = datos.getOrPut(clase) { LinkedHashMap() }

    companion object {
        private var filesDir: File? = null
        private var defaultConfiguration: RealmConfiguration? = null
        /** One store per realm file, for the life of the process. */
        private val archivos = HashMap<String, MutableMap<Class<*>, MutableMap<Any?, RealmObject>>>()

        @JvmStatic
        fun init(context: Context) {
            filesDir = context.filesDir
        }

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        @JvmStatic
        fun getDefaultInstance(): Realm =
            getInstance(checkNotNull(defaultConfiguration) { "Call Realm.setDefaultConfiguration() first" })

        @JvmStatic
        fun getInstance(configuration: RealmConfiguration): Realm {
            val dir = checkNotNull(filesDir) { "Call Realm.init(Context) first" }
            val ruta = File(dir, configuration.name).absolutePath
            return Realm(archivos.getOrPut(ruta) { HashMap() })
        }

        internal fun campo(clase: Class<*>, nombre: String): Field {
            var c: Class<*>? = clase
            while (c != null) {
                c.declaredFields.firstOrNull { it.name == nombre }?.let { it.isAccessible = true; return it }
                c = c.superclass
            }
            throw IllegalArgumentException("Invalid field name: '$nombre' in ${clase.simpleName}")
        }

        private fun campos(clase: Class<*>): List<Field> =
            generateSequence<Class<*>>(clase) { it.superclass }.takeWhile { it != RealmObject::class.java }
                .flatMap { it.declaredFields.asSequence() }
                .filter { !Modifier.isStatic(it.modifiers) }
                .onEach { it.isAccessible = true }.toList()

        private fun llave(obj: RealmObject): Any? {
            val pk = campos(obj.javaClass).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
                ?: throw IllegalArgumentException("${obj.javaClass.simpleName} has no @PrimaryKey")
            return pk.get(obj)
        }

        private fun <T : RealmObject> copiar(obj: T): T {
            val copia = obj.javaClass.getDeclaredConstructor().newInstance()
            for (f in campos(obj.javaClass)) f.set(copia, f.get(obj))
            return copia
        }
    }
}
