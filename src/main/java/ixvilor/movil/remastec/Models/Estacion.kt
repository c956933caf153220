/*
 * Station record kept in Realm that can also travel in an Intent as a Parcelable. The Parcel
 * constructor reads values in exactly the order writeToParcel writes them, and CREATOR rebuilds
 * instances through that constructor.
 */
package ixvilor.movil.remastec.Models

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * Every constructor parameter has a default, which gives Realm the no-argument constructor it
 * needs.
 */
@RealmClass
open class Estacion(
    @PrimaryKey var id: Long = 0,
    var nombre: String? = null,
    var latitud: Double? = null,
    var longitud: Double? = null,
    var municipio: String? = null,
    var ddr: String? = null,
    var zona: String? = null
) : RealmObject(), Parcelable {
    /** Lee los campos en el mismo orden en que writeToParcel los escribe. */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as Double?,
        parcel.readValue(Double::class.java.classLoader) as Double?,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Reordering or adding a field here needs the same change in the Parcel constructor, or
        // every later value is read into the wrong field.
        parcel.writeLong(id)
        parcel.writeString(nombre)
        // writeValue stores a type tag, so a null coordinate comes back as null; writeDouble could
        // not hold null.
        parcel.writeValue(latitud)
        parcel.writeValue(longitud)
        parcel.writeString(municipio)
        parcel.writeString(ddr)
        parcel.writeString(zona)
    }

    override fun describeContents(): Int {
        // 0: none of the fields is a file descriptor.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Estacion> {
        override fun createFromParcel(parcel: Parcel): Estacion {
            return Estacion(parcel)
        }

        override fun newArray(size: Int): Array<Estacion?> {
            return arrayOfNulls(size)
        }
    }
}
