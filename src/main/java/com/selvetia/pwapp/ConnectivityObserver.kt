package com.selvetia.pwapp

import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.MutableLiveData

/** Default network callback, registered by the Application: true while a network is available. */
object ConnectivityObserver : ConnectivityManager.NetworkCallback() {
    val showConnectivityDialog = MutableLiveData<Boolean>()

    /**
     * postValue, as these callbacks run off the main thread; quick successive posts may merge into
     * the last.
     */
    override fun onAvailable(network: Network) = showConnectivityDialog.postValue(true)

    override fun onLost(network: Network) = showConnectivityDialog.postValue(false)
}
