package com.selvetia.pwapp

import java.util.Properties

/** The app's settings, read from pwapp.properties, which ships with the app. */
object Config {
    private val settings = Properties().apply {
        // If the resource is missing, nothing loads and every setting reads as an empty string.
        Config::class.java.getResourceAsStream("/pwapp.properties")?.use { load(it) }
    }

    fun setting(key: String): String = settings.getProperty(key, "")

    val webViewUrl = setting("webViewUrl")

    val platformUrl = setting("platformUrl")

    /**
     * True only for "true" in any letter case; empty or anything else is false.
     */
    fun isBuilderLogin() = setting("builderLogin").toBoolean()
}

/** What a Gradle build would generate; here it comes from the same settings. */
object BuildConfig {
    val NEED_RELOAD = Config.setting("needReload").toBoolean()
    /**
     * toInt throws if versionCode is missing or not a whole number.
     */
    val VERSION_CODE = Config.setting("versionCode").toInt()
}
