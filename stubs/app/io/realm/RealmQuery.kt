/*
 * Stand-in for Realm (io.realm): conditions on the models' fields, by name. Conditions in a row
 * must all hold (and() or nothing between them); or() starts an alternative; beginGroup() and
 * endGroup() bracket a part.
 */
package io.realm

class RealmQuery<T : RealmObject> internal constructor(private val realm: Realm, private val objetos: List<T>) {

    /** Each group: alternatives joined by or(), each a list of conditions that must all hold. */
    private val grupos = ArrayDeque(listOf(mutableListOf(mutableListOf<(Any) -> Boolean>())))

    private fun agregar(condicion: (Any) -> Boolean) = apply { grupos.last().last().add(condicion) }

    private fun valor(obj: Any, campo: String): Any? = Realm.campo(obj.javaClass, campo).get(obj)

    private fun igual(a: Any?, b: Any?): Boolean =
        if (a is Number && b is Number) a.toDouble() == b.toDouble() else a == b

    fun equalTo(campo: String, valor: String?) = agregar { igual(valor(it, campo), valor) }

    fun equalTo(campo: String, valor: Long?) = agregar { igual(valor(it, campo), valor) }

    fun notEqualTo(campo: String, valor: String?) = agregar { !igual(valor(it, campo), valor) }

    fun contains(campo: String, texto: String, caso: Case) = agregar {
        valor(it, campo)?.toString()?.contains(texto, ignoreCase = caso == Case.INSENSITIVE) == true
    }

    fun beginGroup() = apply { grupos.addLast(mutableListOf(mutableListOf())) }

    fun endGroup() = apply {
        val grupo = grupos.removeLast()
        agregar { obj -> cumple(grupo, obj) }
    }

    fun or() = apply { grupos.last().add(mutableListOf()) }

    fun and() = this

    private fun cumple(grupo: List<List<(Any) -> Boolean>>, obj: Any) = grupo.any { it.all { c -> c(obj) } }

    fun findAll(): RealmResults<T> {
        check(grupos.size == 1) { "Missing endGroup()" }
        return RealmResults(realm, objetos.filter { cumple(grupos.first(), it) })
    }

    fun findFirst(): T? = findAll().firstOrNull()
}
