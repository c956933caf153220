/*
 * Declares a Realm-persisted record that is also Parcelable, so it can be flattened into a Parcel
 * and rebuilt through CREATOR. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package ixvilor.movil.remastec.Models

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class Componente (
    @PrimaryKey var id: Long=0,
    var nombre: String ?= null,
    var info: String ?= null,
    var acciones: String ?= null,
    var image: String ?= null
) :RealmObject(), Parcelable {
    /**
     * Reads id first, then nombre, info, acciones and image, matching writeToParcel's write order.
     * Reordering either side would assign values to the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * The nullable strings are written with writeString, which accepts null, so a null field reads
     * back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(nombre)
        parcel.writeString(info)
        parcel.writeString(acciones)
        parcel.writeString(image)
    }

    /**
     * Returns 0 because no field holds a file descriptor or other special object.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this object by the name CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Componente> {
        override fun createFromParcel(parcel: Parcel): Componente {
            return Componente(parcel)
        }

        /**
         * Returns an array of the given size with every slot null.
         */
        override fun newArray(size: Int): Array<Componente?> {
            return arrayOfNulls(size)
        }
    }
}
