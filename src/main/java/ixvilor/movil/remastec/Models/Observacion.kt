/*
 * Observation catalogue entry stored in Realm: an id key and a name.
 */
package ixvilor.movil.remastec.Models

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class Observacion(
    @PrimaryKey var id: Long = 0,
    var nombre: String? = null
) : RealmObject()
