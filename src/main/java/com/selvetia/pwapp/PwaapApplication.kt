/*
 * Starts process-wide services in a fixed order: preferences first, then the default-network
 * callback, then Firebase and AppsFlyer, each configured from keys in the bundled settings.
 */
package com.selvetia.pwapp

import android.app.Application
import android.net.ConnectivityManager
import com.appsflyer.AppsFlyerLib
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions

class PwaapApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        PrefsManager.initPrefsManager(this)
        getSystemService(ConnectivityManager::class.java)
            .registerDefaultNetworkCallback(ConnectivityObserver)

        FirebaseApp.initializeApp(
            this,
            FirebaseOptions.Builder()
                .setApplicationId(Config.setting("firebase.applicationId"))
                .setApiKey(Config.setting("firebase.apiKey"))
                .setProjectId(Config.setting("firebase.projectId"))
                .setGcmSenderId(Config.setting("firebase.senderId"))
                .build()
        )

        // init must come before start; the null argument means no conversion listener is
        // registered.
        AppsFlyerLib.getInstance().init(Config.setting("appsflyer.devKey"), null, this)
        AppsFlyerLib.getInstance().start(this)
    }
}
