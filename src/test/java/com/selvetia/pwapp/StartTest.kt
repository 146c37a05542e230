package com.selvetia.pwapp

import android.Manifest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    @Test
    fun startWithoutSavedUserShowsLoginDialogOverMainPage() {
        val activity = launchApp()
        val dialog = activity.loginDialog()!!
        assertFalse(dialog.isCancelable)
        assertEquals(Config.webViewUrl + "/tr", activity.webView().lastLoadedUrl)
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
    }
}
