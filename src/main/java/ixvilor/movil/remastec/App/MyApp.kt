/*
 * Sets up the app's shared services when the process starts. getDBInstance opens the local Realm
 * database and stores a long-lived instance in the top-level realm, then the preferences wrapper
 * is created, then getHttpIntance builds the HTTP client. The top-level lazy values services and
 * preferences unwrap the companion fields with !!, so they throw if read before onCreate has run.
 */
package ixvilor.movil.remastec.App

import android.app.Application
import io.realm.Realm
import io.realm.RealmConfiguration
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MyApp : Application() {

    override fun onCreate() {
        super.onCreate()
        getDBInstance()
        prefs = MySharedPreferences(applicationContext)
        getHttpIntance()

    }

    private fun getDBInstance() {
        Realm.init(this)
        val config = RealmConfiguration.Builder()
            .name("remastec2.realm")
            .schemaVersion(1L)
            .deleteRealmIfMigrationNeeded()
            .build()
        Realm.setDefaultConfiguration(config)
        // Opening and closing once makes Realm create the file, or delete and recreate it when the
        // stored schema no longer matches, before the lasting instance is taken.
        Realm.getInstance(config).close()
        // This instance belongs to the thread running onCreate, the main thread, so other threads
        // must open their own.
        realm = Realm.getDefaultInstance()
    }

    fun getHttpIntance() {
        // Retrofit is built at most once per process, but service is recreated from it on every
        // call.
        if (retrofit == null) {
            val httpLoggingInterceptor = HttpLoggingInterceptor()
            // BODY logs full request and response bodies, including the api key in each path.
            httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            val httpClient = OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .connectTimeout(0, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.SECONDS)
                .build()

            retrofit = Retrofit.Builder().baseUrl(BASE_URL).client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
        service = retrofit!!.create(RemasServices::class.java)
    }

    companion object {
        var prefs: MySharedPreferences? = null
        var service: RemasServices? = null
    }
}
