/*
 * Top-level state shared across the app: the realm, the HTTP client and key, and lazy unwrapped
 * service and preferences.
 */
package ixvilor.movil.remastec.App

import io.realm.Realm
import retrofit2.Retrofit

internal var retrofit: Retrofit? = null
var BASE_URL = "https://www.agro-monitor.example/remas/index.php/remastec/"
var remas_key = "YOUR_REMAS_KEY"
lateinit var realm: Realm
val services: RemasServices by lazy { MyApp.service!! }
val preferences: MySharedPreferences by lazy { MyApp.prefs!! }
