/* Stand-in for Realm (io.realm): base class of the stored models. */
package io.realm

abstract class RealmObject
