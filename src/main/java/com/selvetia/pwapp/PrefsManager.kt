/*
 * Keeps the app's language choice and a popup flag in one private SharedPreferences file.
 * initPrefsManager must run before any other member, or the lateinit field throws
 * UninitializedPropertyAccessException.
 */
package com.selvetia.pwapp

import android.content.Context
import android.content.SharedPreferences

object PrefsManager {
    lateinit var mSharedPreferences: SharedPreferences

    fun initPrefsManager(context: Context) {
        mSharedPreferences =
            context.getSharedPreferences("static_content_language_key", Context.MODE_PRIVATE)
    }

    fun putLanguageId(langId: Int) {
        mSharedPreferences.edit().putInt("language_iso_code_key", langId).apply()
    }

    fun putIsShowXiaomiPopUp(isShow: Boolean) {
        mSharedPreferences.edit().putBoolean("is_show_xiaomi_popup", isShow).apply()
    }

    fun isShowXiaomiPopUp(): Boolean {
        return mSharedPreferences.getBoolean("is_show_xiaomi_popup", false)
    }

    /**
     * Falls back to "tr" when no code is stored.
     */
    fun getLanguageCode(): String =
        mSharedPreferences.getString("appLang", "tr") ?: "tr"

    /**
     * A null code is ignored and the stored value is kept. Writes made through apply are
     * asynchronous.
     */
    fun putLanguageCode(languageCode: String?) {
        languageCode?.let {
            putString(it, "appLang")
        }
    }

    private fun putString(value: String, key: String) {
        mSharedPreferences.edit().putString(key, value).apply()
    }
}
