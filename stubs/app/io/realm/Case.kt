/* Stand-in for Realm (io.realm): case sensitivity of RealmQuery.contains. */
package io.realm

enum class Case { SENSITIVE, INSENSITIVE }
