/* Stand-in for Realm (io.realm): the objects a query found, the stored ones themselves. */
package io.realm

class RealmResults<T : RealmObject> internal constructor(private val realm: Realm, private val objetos: List<T>) :
    AbstractList<T>() {

    override val size: Int get() = objetos.size

    override fun get(index: Int): T = objetos[index]

    /** Ascending by the field, nulls first. */
    fun sort(campo: String): RealmResults<T> {
        if (objetos.isEmpty()) return this
        val f = Realm.campo(objetos[0].javaClass, campo)
        @Suppress("UNCHECKED_CAST")
        return RealmResults(realm, objetos.sortedWith(compareBy { f.get(it) as Comparable<Any>? }))
    }

    fun deleteAllFromRealm(): Boolean {
        realm.borrar(objetos)
        return objetos.isNotEmpty()
    }
}
