package com.selvetia.pwapp

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.io.File

object ViewModelFactory {
    /** Makes the start screen's view model; update downloads go to [cacheDir]. */
    class Splash(private val cacheDir: File) : ViewModelProvider.Factory {
        /**
         * Returns a MainActivityViewModel whatever class is asked for.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            MainActivityViewModel(cacheDir) as T
    }
}
