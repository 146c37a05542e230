/*
 * Drives the login dialog that MainActivity shows over the page at start, through its data-bound
 * views, against the server the tests start. Each test launches the app and fills in or clicks
 * views of DialogLoginBinding. It then waits with settle for the model or the dialog to react, and
 * checks the stored credentials, the web view's loads or the intents started. A successful login
 * shows up in the shared preferences named after the package, as the username and password run
 * together. The language test reads the activity through its controller after every step rather
 * than holding one reference.
 */
package com.selvetia.pwapp

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import com.selvetia.pwapp.databinding.DialogLoginBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {

    /**
     * Gets the binding from the dialog fragment's root view. The double-bang calls throw when no
     * login dialog is open, so call this only while one is showing.
     */
    private fun MainActivity.dialogBinding() =
        DataBindingUtil.getBinding<DialogLoginBinding>(loginDialog()!!.requireView())!!

    /**
     * Collects the texts of the whole dialog window, so a message shown anywhere in it is found,
     * not only in the binding's own views.
     */
    private fun MainActivity.dialogTexts() = texts(loginDialog()!!.dialog!!.window!!.decorView)

    /**
     * Fills both fields and waits until the login button is enabled before clicking, so the click
     * comes only after the model has taken both values.
     */
    private fun DialogLoginBinding.signIn(username: String, password: String) {
        usernameInput.setText(username)
        passwordInput.setText(password)
        // The wait ends once the model has accepted both inputs and enabled the button.
        settle { loginBtn.isEnabled }
        loginBtn.performClick()
    }

    /**
     * Returns null when nothing is saved. After a login the tests expect the two values joined:
     * "demo" and "demo123" give "demodemo123".
     */
    private fun credentials(activity: MainActivity) =
        activity.getSharedPreferences(activity.packageName, 0).getString("credentials", null)

    @Test
    fun rightPasswordLogsInAndStoresTheUser() {
        val activity = launchApp()
        val binding = activity.dialogBinding()
        // The button starts disabled with both fields empty.
        assertFalse(binding.loginBtn.isEnabled)
        binding.usernameInput.setText("demo")
        // Waiting until the model holds "demo" shows the text has reached it, so the
        // still-disabled button below comes from the empty password and not from a delay.
        settle { activity.model.username.value == "demo" }
        assertFalse(binding.loginBtn.isEnabled)

        binding.signIn("demo", "demo123")
        settle { activity.loginDialog() == null }
        // The stored string is the username followed by the password.
        assertEquals("demodemo123", credentials(activity))
        // A successful login reloads the page exactly once.
        assertEquals(1, activity.webView().reloadInvocations)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val activity = launchApp()
        activity.dialogBinding().signIn("demo", "wrong")
        // The error text comes from the server's reply and appears inside the dialog. A refused
        // login stores nothing.
        settle { "Wrong username or password" in activity.dialogTexts() }
        assertNull(credentials(activity))
    }

    @Test
    fun accountWithCodeIsVerifiedBeforeLogin() {
        val activity = launchApp()
        val binding = activity.dialogBinding()
        // This account answers with a verification step: the login view is hidden and the verify
        // view shows in its place.
        binding.signIn("coded", "code123")
        settle { binding.verifyView.visibility == View.VISIBLE }
        assertEquals(View.GONE, binding.loginView.visibility)
        // Back returns to the login form, and a second click on login brings the verify view back.
        binding.backBtn.performClick()
        assertEquals(View.VISIBLE, binding.loginView.visibility)
        assertEquals(View.GONE, binding.verifyView.visibility)

        binding.loginBtn.performClick()
        settle { binding.verifyView.visibility == View.VISIBLE }
        // The verify button stays disabled until a code is typed.
        assertFalse(binding.verifyBtn.isEnabled)
        binding.verifyEt.setText("0000")
        settle { binding.verifyBtn.isEnabled }
        binding.verifyBtn.performClick()
        // A wrong code keeps the dialog open with an error. The right code, "4321" below, logs in
        // and stores the credentials as a plain login does.
        settle { "Wrong verification code" in activity.dialogTexts() }

        binding.verifyEt.setText("4321")
        binding.verifyBtn.performClick()
        settle { activity.loginDialog() == null }
        assertEquals("codedcode123", credentials(activity))
    }

    @Test
    fun linkButtonsLoadTheirPages() {
        // Maps a getter for each link button to the path it should load under Config.webViewUrl.
        val pages = mapOf<(DialogLoginBinding) -> View, String>(
            { it: DialogLoginBinding -> it.registerBtn } to "/tr?register=1",
            { it: DialogLoginBinding -> it.forgotPassword } to "/Home/ForgotPass",
            { it: DialogLoginBinding -> it.forgotUsername } to "/Home/ForgotUsername"
        )
        for ((button, page) in pages) {
            // A fresh app is launched for each entry, because a click closes the dialog and leaves
            // no button for the next entry.
            val activity = launchApp()
            button(activity.dialogBinding()).performClick()
            settle { activity.loginDialog() == null }
            assertEquals(Config.webViewUrl + page, activity.webView().lastLoadedUrl)
        }
    }

    @Test
    fun logoutInUrlClearsTheUserAndShowsTheLogin() {
        val activity = launchApp()
        activity.dialogBinding().signIn("demo", "demo123")
        settle { activity.loginDialog() == null }

        val webView = activity.findViewById<android.webkit.WebView>(R.id.webView)
        val logout = request(Config.webViewUrl + "/tr?action=logout")
        // False means the web view still loads the logout URL itself. Meanwhile the app clears the
        // stored credentials and the username and shows the login dialog again, which cannot be
        // cancelled.
        assertFalse(activity.webView().webViewClient.shouldOverrideUrlLoading(webView, logout))
        assertNull(credentials(activity))
        assertEquals("", activity.model.username.value)
        assertFalse(activity.loginDialog()!!.isCancelable)
    }

    @Test
    fun lostNetworkOffersRetryThatRepeatsTheLogin() {
        val activity = launchApp()
        // With the server stopped, the login fails on the network, and a Retry choice appears with
        // the no_internet text.
        server.stop()
        activity.dialogBinding().signIn("demo", "demo123")
        val screen = activity.window.decorView
        settle { "Retry" in texts(screen) }
        assertTrue(activity.getString(R.string.no_internet) in texts(screen))

        // Once the server is back, Retry repeats the same login with the values already typed, and
        // the login succeeds.
        startServer()
        findText(screen, "Retry")!!.performClick()
        settle { activity.loginDialog() == null }
        assertEquals("demodemo123", credentials(activity))
    }

    @Test
    fun socialButtonsOpenTheirPages() {
        val activity = launchApp()
        val binding = activity.dialogBinding()
        for ((button, address) in listOf(
            binding.fb to R.string.facebook_url,
            binding.tv to R.string.twitter_url,
            binding.insta to R.string.instagram_url,
            binding.tel to R.string.telegram_url
        )) {
            // Each click starts one ACTION_VIEW intent whose data is the button's string resource.
            // nextStartedActivity takes these intents in order, one per click.
            button.performClick()
            val intent = shadowOf(activity.application).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(activity.getString(address), intent.dataString)
        }
    }

    @Test
    fun pickedLanguageIsStoredAndUsed() {
        // Built through a controller so the current activity can be read again after the language
        // changes.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle { controller.get().model.login.value == true }
        // Turkish is the starting language.
        assertEquals("Türkçe", controller.get().dialogBinding().textLanguage.text)

        controller.get().dialogBinding().textLanguage.performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // Clicks the second entry in the picker list, which the test expects to be English.
        picker.listView.performItemClick(null, 1, 1)
        // The change is complete once the page has loaded the /en path.
        settle { controller.get().webView().lastLoadedUrl == Config.webViewUrl + "/en" }
        val activity = controller.get()
        // The locale, the label and the stored language code all follow the pick.
        assertEquals("en", activity.resources.configuration.locales[0].language)
        assertEquals("English", activity.dialogBinding().textLanguage.text)
        assertEquals("en", PrefsManager.getLanguageCode())
    }
}
