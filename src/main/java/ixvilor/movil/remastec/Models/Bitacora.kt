/*
 * Declares a Realm-persisted record with a Long primary key and only nullable fields besides it.
 * Each Int field from pluv to candado is followed by a Long field of the same name prefixed with
 * "o".
 */
package ixvilor.movil.remastec.Models

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor,
 * which Realm needs to instantiate objects. The class is open so that Realm can subclass it.
 */
@RealmClass
open class  Bitacora(
    @PrimaryKey var id: Long=0,
    var fecha: String ?= null,
    var rema_id: Long ?= null,
    var latitud: Double ?= null,
    var longitud: Double ?= null,
    var accuracy: String ?= null,
    var imei: String ?= null,
    var distancia_qr: Double ?= null,
    var pluv: Int ?= null,
    var opluv: Long?= null,
    var radi: Int ?= null,
    var oradi: Long?= null,
    var baro: Int ?= null,
    var obaro: Long?= null,
    var vele: Int ?= null,
    var ovele: Long?= null,
    var cazo: Int ?= null,
    var ocazo: Long?= null,
    var panel: Int ?= null,
    var opanel: Long?= null,
    var utr: Int ?= null,
    var outr: Long?= null,
    var tr1: Int ?= null,
    var otr1: Long?= null,
    var hydra: Int ?= null,
    var ohydra: Long?= null,
    var terreno: Int ?= null,
    var oterreno: Long?= null,
    var cerco: Int ?= null,
    var ocerco: Long?= null,
    var torre: Int ?= null,
    var otorre: Long?= null,
    var candado: Int ?= null,
    var ocandado: Long?= null,
    var desconexion: String ?= null,
    var conexion: String ?= null,
    var status: String ?= null,
    var created: String ?= null,
    var modified: String ?= null,
): RealmObject()
