/* Stand-in for Realm (io.realm): marks the field that identifies a stored object. */
package io.realm.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
