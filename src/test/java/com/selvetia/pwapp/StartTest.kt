/*
 * Covers what launching MainActivity does before any user action. That includes the login dialog
 * and first page load, the notification permission request, the update check against build
 * properties the server serves, and the silent login of a saved user. Tests set server.data before
 * launchApp so the app sees those values at start. launchApp's condition marks when start-up has
 * reached the state under test.
 */
package com.selvetia.pwapp

import android.Manifest
import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.databinding.DataBindingUtil
import com.selvetia.pwapp.databinding.ActivityMainBinding
import com.selvetia.pwapp.databinding.DialogLoginBinding
import java.nio.file.Files
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
        // The login dialog cannot be cancelled, the Turkish start page is loaded, and
        // POST_NOTIFICATIONS is the only permission requested.
        assertFalse(dialog.isCancelable)
        assertEquals(Config.webViewUrl + "/tr", activity.webView().lastLoadedUrl)
        val requested = shadowOf(activity).lastRequestedPermission.requestedPermissions
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, requested.single())

        // the page is loading: both progress bars show until it has finished
        val binding = DataBindingUtil.getBinding<DialogLoginBinding>(dialog.requireView())!!
        // The page's progress bar belongs to the activity's layout binding, found through the web
        // view. The dialog has its own bar.
        val pageProgress = DataBindingUtil.findBinding<ActivityMainBinding>(activity.findViewById(R.id.webView))!!.progressBar
        assertEquals(View.VISIBLE, pageProgress.visibility)
        assertEquals(View.VISIBLE, binding.progressBar.visibility)
        // Called as WebView reports a finished load. This hides both bars.
        activity.webView().webViewClient.onPageFinished(activity.findViewById(R.id.webView), Config.webViewUrl)
        settle { pageProgress.visibility == View.GONE && binding.progressBar.visibility == View.GONE }
    }

    @Test
    fun newerBuildIsDownloadedAndInstalled() {
        // With versionCode 2 on the server, the app downloads the update and finishes, which
        // launchApp waits for.
        server.data.setProperty("build.versionCode", "2")
        val activity = launchApp { it.isFinishing }
        val apk = activity.model.installApk.value!!
        // The file in installApk matches, byte for byte, update.apk stored next to DATA.
        assertArrayEquals(Files.readAllBytes(DATA.resolveSibling("update.apk")), apk.readBytes())
        // The app first opens the unknown-sources setting, then starts a view intent on the APK's
        // content URI with read permission granted.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).nextStartedActivity.action)
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("content://com.bahisbey.pwapp.provider/updates/update.apk", install.data.toString())
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun storeOnlyBuildOpensTheStore() {
        // storeOnly sends the update through the store: a market link to the package opens, and
        // login stays null, so the login flow never starts.
        server.data.setProperty("build.versionCode", "2")
        server.data.setProperty("build.storeOnly", "true")
        val activity = launchApp { it.model.playStore.value == true }
        val market = shadowOf(activity).nextStartedActivity
        assertEquals("market://details?id=com.selvetia.pwapp", market.data.toString())
        assertEquals(null, activity.model.login.value)
    }

    @Test
    fun savedUserIsLoggedInSilently() {
        // With saved credentials the app signs in without a dialog. loginSuccess holds the stored
        // user, and the page is the same Turkish start page.
        saveDemoUser()
        val activity = launchApp { it.model.loginSuccess.value != null }
        assertEquals(User("demo", "demo123"), activity.model.loginSuccess.value)
        assertEquals(null, activity.loginDialog())
        assertEquals(Config.webViewUrl + "/tr", activity.webView().lastLoadedUrl)
    }
}
