/*
 * Wraps a context so that its resources use the stored language code.
 */
package com.selvetia.pwapp

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleHelper {
    /** A context in the language the user picked. */
    fun setLocale(base: Context): Context {
        // Copies the configuration so the base context's own one is left unchanged.
        val configuration = Configuration(base.resources.configuration)
        configuration.setLocale(Locale(PrefsManager.getLanguageCode()))
        return base.createConfigurationContext(configuration)
    }
}
