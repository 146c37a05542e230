/*
 * Tests the main WebView's clients, download listener and JS bridge by calling them directly, as
 * WebView would. start() brings the activity past the permission prompt it shows at start-up, and
 * can sign in first. answerPermissionPrompt returns a runtime permission answer through the
 * activity result the prompt was started for. Three shadows replace the AppsFlyer, Firebase
 * Analytics and Crashlytics entry points and record what they receive in companion lists, which
 * tests clear before the calls they check. Requests, errors, permission requests and file chooser
 * parameters are small objects defined here that record what the app calls on them.
 */
package com.selvetia.pwapp

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.github.kittinunf.fuel.core.HttpException
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.annotation.Config as Sandbox

/** The main WebView's clients, download listener and JS bridge, called as WebView calls them. */
@RunWith(RobolectricTestRunner::class)
@Sandbox(shadows = [WebViewTest.AppsFlyerEvents::class, WebViewTest.AnalyticsEvents::class, WebViewTest.CrashReports::class])
class WebViewTest : AppTest() {

    /** Record what the SDKs are handed to send (AFb1vSDK: what AppsFlyerLib.getInstance() is, in 6.13.0). */
    @Implements(className = "com.appsflyer.internal.AFb1vSDK", isInAndroidSdk = false)
    class AppsFlyerEvents {
        /**
         * Records each event name with its af_customer_user_id value, null when no values map is
         * passed.
         */
        @Implementation fun logEvent(context: Context, name: String, values: Map<String, Any>?) { sent += name to values?.get("af_customer_user_id") }
        companion object { val sent = mutableListOf<Pair<String, Any?>>() }
    }

    @Implements(FirebaseAnalytics::class, isInAndroidSdk = false)
    class AnalyticsEvents {
        /**
         * Records each event name with its user_id parameter, null when there are no parameters.
         */
        @Implementation fun logEvent(name: String, params: Bundle?) { sent += name to params?.getString("user_id") }
        companion object { val sent = mutableListOf<Pair<String, Any?>>() }
    }

    @Implements(FirebaseCrashlytics::class, isInAndroidSdk = false)
    class CrashReports {
        /**
         * Records every exception handed to Crashlytics, in order.
         */
        @Implementation fun recordException(e: Throwable) { sent += e }
        companion object { val sent = mutableListOf<Throwable>() }
    }

    /**
     * The Turkish start page that start() leaves loaded, and the page tests compare loads against.
     */
    private val mainPage = Config.webViewUrl + "/tr"

    private fun MainActivity.view() = findViewById<WebView>(R.id.webView)
    private fun MainActivity.client() = webView().webViewClient
    private fun MainActivity.chrome() = webView().webChromeClient

    /**
     * Started from the launcher and past the notification prompt it shows first (answered "don't allow");
     * [signedIn]: with the saved user "demo", signed in silently, no login dialog over the page.
     */
    private fun start(signedIn: Boolean = false): MainActivity {
        if (signedIn) saveDemoUser()
        // Waits for login to be true and, when signed in, for the silent login to have a result.
        val activity = launchApp { it.model.login.value == true && (!signedIn || it.model.loginSuccess.value != null) }
        // The start-up notification prompt is refused so it does not stay pending and get in the
        // way of the prompts tests open later.
        answerPermissionPrompt(activity, allow = false)
        // Drains the started activities, so later checks on nextStartedActivity see only what the
        // test itself causes.
        while (shadowOf(activity).nextStartedActivity != null) Unit // the prompt's own intent
        return activity
    }

    /** The user answers the system's runtime permission prompt the activity has open. */
    private fun answerPermissionPrompt(activity: MainActivity, allow: Boolean) {
        // The permission prompt is started as an activity for result, and its intent carries the
        // requested permission names.
        val prompt = shadowOf(activity).nextStartedActivityForResult.intent
        val names = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        // When the answer is allow, the permissions are granted in the shadow application first,
        // so later permission checks agree with the answer.
        if (allow) shadowOf(activity.application).grantPermissions(*names)
        val answer = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Builds the result the way the system does: the same names, with one result per name, all
        // allow or all deny.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { answer }))
        settle { true }
    }

    /**
     * Compares action and data together, so a failed check shows both.
     */
    private fun assertViewed(activity: MainActivity, url: String) =
        shadowOf(activity).nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW to url, it.action to it.dataString) }

    /**
     * Collects every value passed to the callback, in order. A null entry means the page was given
     * no file.
     */
    private class Received<T> : ValueCallback<T> {
        val values = mutableListOf<T?>()
        override fun onReceiveValue(value: T?) { values += value }
    }

    /**
     * Only the error code varies. The fixed description ends up after description= in recorded
     * messages.
     */
    private fun error(code: Int) = object : WebResourceError() {
        override fun getErrorCode() = code
        override fun getDescription() = "net::ERR"
    }

    /**
     * A page's permission request from origin from for the wanted resources. A request not yet
     * answered has granted null and denied false.
     */
    private class PageRequest(private val from: String, private vararg val wanted: String) : PermissionRequest() {
        var granted: List<String>? = null
        var denied = false
        override fun getOrigin(): Uri = Uri.parse(from)
        override fun getResources() = arrayOf(*wanted)
        override fun grant(resources: Array<String>) { granted = resources.toList() }
        override fun deny() { denied = true }
    }

    /**
     * Image chooser parameters. capture decides whether the app takes the camera path or the
     * picker path.
     */
    private fun chooserParams(capture: Boolean) = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = capture
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
    }

    @Test
    fun linksLeaveTheAppShowLoginAreBlockedOrReportSignIn() {
        val activity = start(signedIn = true)
        val client = activity.client()
        // Links to another host or scheme are overridden and handed to an ACTION_VIEW intent.
        for (url in listOf("https://t.me/x", "tel:+905551112233")) {
            assertTrue(url, client.shouldOverrideUrlLoading(activity.view(), request(url)))
            assertViewed(activity, url)
        }

        // A main page URL with IsMobile=false is overridden and the plain main page is loaded
        // instead. Nothing is started and no login is shown.
        assertTrue(client.shouldOverrideUrlLoading(activity.view(), request("$mainPage?IsMobile=false")))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(activity.loginDialog())
        assertEquals(mainPage, activity.webView().lastLoadedUrl)

        // The site's own login page is replaced by the app's login dialog.
        assertTrue(client.shouldOverrideUrlLoading(activity.view(), request("${Config.webViewUrl}/tr/Account/Login")))
        assertSame(activity.loginDialog()!!.dialog, ShadowDialog.getLatestDialog())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        AppsFlyerEvents.sent.clear()
        AnalyticsEvents.sent.clear()
        // nothing stored under authorizationData: WebView answers the null literal, and nothing is sent
        assertTrue(client.shouldOverrideUrlLoading(activity.view(), request("$mainPage?action=login")))
        // Each action URL makes the app evaluate JavaScript. The test answers through the last
        // evaluated callback, as WebView would.
        activity.webView().lastEvaluatedJavascriptCallback.onReceiveValue("null")
        for (action in listOf("login", "register")) {
            assertTrue(client.shouldOverrideUrlLoading(activity.view(), request("$mainPage?action=$action")))
            // WebView answers localStorage.getItem('authorizationData') with the JSON string of the value
            activity.webView().lastEvaluatedJavascriptCallback.onReceiveValue("\"{\\\"id\\\":\\\"42\\\"}\"")
        }
        // login maps to af_login and login, register to af_complete_registration and sign_up. Both
        // carry the id read from the stored JSON.
        assertEquals(listOf("af_login" to "42", "af_complete_registration" to "42"), AppsFlyerEvents.sent)
        assertEquals(listOf("login" to "42", "sign_up" to "42"), AnalyticsEvents.sent)

        shadowOf(activity.application).checkActivities(true) // a scheme that no installed app handles
        // An unknown scheme is still kept out of the web view, even with no app to open it.
        assertTrue(client.shouldOverrideUrlLoading(activity.view(), request("unknownapp://open")))
    }

    @Test
    fun popupWindowIsAFullScreenDialogThatClosesAndSendsMessengerLinksOut() {
        val activity = start()
        // Opens a popup as a page's window.open does: onCreateWindow gets a message holding a
        // WebViewTransport, and the app fills it with the new web view.
        fun open(): Pair<Dialog, WebView> {
            val transport = activity.view().WebViewTransport()
            val message = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport }
            assertTrue(activity.chrome().onCreateWindow(activity.view(), false, true, message))
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            // The popup dialog fills the screen in both directions.
            assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.window!!.attributes.width)
            assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.window!!.attributes.height)
            settle { true }
            val popup = transport.webView
            // The popup web view is placed inside the dialog's window.
            assertSame(dialog.window!!.decorView, popup.rootView)
            return dialog to popup
        }

        val (first, firstPopup) = open()
        // Closing from the page dismisses the dialog at once and destroys the popup web view
        // afterwards.
        shadowOf(firstPopup).webChromeClient.onCloseWindow(firstPopup)
        assertFalse(first.isShowing)
        settle { shadowOf(firstPopup).wasDestroyCalled() }

        val (second, popup) = open()
        // A messenger link in the popup is opened outside the app, and the popup closes.
        assertTrue(shadowOf(popup).webViewClient.shouldOverrideUrlLoading(popup, request("https://wa.me/905551112233")))
        assertViewed(activity, "https://wa.me/905551112233")
        assertFalse(second.isShowing)
    }

    @Test
    fun fileChooserAndCameraDeliverToThePage() {
        val activity = start()
        val refused = Received<Array<Uri>>()
        // Capture asked for without the camera permission. After the prompt is refused, the page
        // gets a single null and no camera starts.
        assertTrue(activity.chrome().onShowFileChooser(activity.view(), refused, chooserParams(capture = true)))
        answerPermissionPrompt(activity, allow = false)
        assertEquals(listOf(null), refused.values)
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        val picked = Received<Array<Uri>>()
        // Without capture, the app starts a chooser around a GET_CONTENT intent. The picked URI is
        // returned to the page as a one-element array.
        assertTrue(activity.chrome().onShowFileChooser(activity.view(), picked, chooserParams(capture = false)))
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        val content = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_CHOOSER to Intent.ACTION_GET_CONTENT, chooser.action to content.action)
        val image = Uri.parse("content://media/external/images/media/7")
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(image))
        assertEquals(listOf(image), picked.values.single()!!.toList())

        // With both permissions already held, capture goes straight to the camera without a
        // prompt.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val shot = Received<Array<Uri>>()
        assertTrue(activity.chrome().onShowFileChooser(activity.view(), shot, chooserParams(capture = true)))
        // The camera intent is not there at once. The test waits for it to be started.
        settle { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // The page gets nothing until the camera returns.
        assertTrue(shot.values.isEmpty())
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
        // The camera returns no data, and the page still gets the EXTRA_OUTPUT URI the app chose.
        assertEquals(listOf(output), shot.values.single()!!.toList())
    }

    @Test
    fun downloadIsHandedToDownloadManager() {
        val activity = start()
        val url = "${Config.webViewUrl}/files/kupon.pdf"
        // Called as WebView reports a download, with a Content-Disposition header naming the file.
        activity.webView().downloadListener
            .onDownloadStart(url, "UA", "attachment; filename=kupon.pdf", "application/pdf", 1024)
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        // Exactly one request is queued. It keeps the URL, takes the file name from the header as
        // its title, saves to the Download folder and shows a toast.
        assertEquals(1, downloads.requestCount)
        val request = shadowOf(downloads.getRequest(0))
        assertEquals(listOf(url, "kupon.pdf", "application/pdf"), listOf(request.uri.toString(), request.title, request.mimeType))
        assertTrue(request.destination.toString().endsWith("/Download/kupon.pdf"))
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun ownSiteGetsTheCameraAfterTheUserAllowsItOtherSitesAreDenied() {
        val activity = start()
        val own = PageRequest(Config.webViewUrl + "/", PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        // A camera request from the app's own origin first asks the user for CAMERA. The page's
        // request stays unanswered until the prompt is answered.
        activity.chrome().onPermissionRequest(own)
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        settle { true }
        assertNull(own.granted)
        assertFalse(own.denied)

        // Allowing grants exactly the resource the page asked for.
        answerPermissionPrompt(activity, allow = true)
        settle { own.granted != null }
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), own.granted)
        assertNull(shadowOf(activity).nextStartedActivityForResult) // no photo is taken for the page

        // held already: granted at once; a microphone request that the user refuses is denied
        val again = PageRequest(Config.webViewUrl + "/", PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        // The camera permission is now held, so the request is granted at once.
        activity.chrome().onPermissionRequest(again)
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), again.granted)
        val mic = PageRequest(Config.webViewUrl + "/", PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        activity.chrome().onPermissionRequest(mic)
        // Refusing the microphone prompt denies the page's request, and nothing is started.
        answerPermissionPrompt(activity, allow = false)
        settle { mic.denied }
        assertNull(mic.granted)
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        val other = PageRequest("https://ads.example.com/", PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        // Any other origin is denied at once, without a prompt.
        activity.chrome().onPermissionRequest(other)
        assertTrue(other.denied)
        assertNull(other.granted)
    }

    @Test
    fun hostLookupFailureShowsTheOfflinePageWhoseLinkReloads() {
        val activity = start()
        // A host lookup error replaces the page with the bundled Turkish offline page.
        activity.client().onReceivedError(activity.view(), request(mainPage), error(WebViewClient.ERROR_HOST_LOOKUP))
        val offline = "file:///android_asset/no_connection/tr/index.html"
        assertEquals(offline, activity.webView().lastLoadedUrl)

        // Reads the href from the offline page's own HTML, so the test follows whatever link it
        // has. Overriding that link reloads the main page.
        val html = activity.assets.open(offline.removePrefix("file:///android_asset/")).reader().readText()
        val href = Regex("<a href=\"([^\"]+)\"").find(html)!!.groupValues[1]
        assertTrue(activity.client().shouldOverrideUrlLoading(activity.view(), request(href)))
        assertEquals(mainPage, activity.webView().lastLoadedUrl)
    }

    @Test
    fun shareMessageFromThePageOpensTheShareSheet() {
        val activity = start()
        // The bridge is registered under the name Android.
        val bridge = activity.webView().getJavascriptInterface("Android") as JavaScriptShareInterface
        fun post(message: String) {
            Thread { bridge.receiveMessage(message) }.apply { start(); join() } // WebView's JavaBridge thread
            settle { true }
        }
        // A share message opens a chooser around ACTION_SEND, with the text and URL joined by a
        // space.
        post("""{"type":"share","text":"Kuponum","url":"${Config.webViewUrl}/k/1"}""")
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_CHOOSER to Intent.ACTION_SEND, chooser.action to send.action)
        assertEquals("Kuponum ${Config.webViewUrl}/k/1", send.getStringExtra(Intent.EXTRA_TEXT))

        // Other message types and text that is not JSON start nothing.
        post("""{"type":"resize","height":300}""")
        post("not json")
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    // Its own sandbox, so that the AppsFlyer singleton starts with this test's Application, as in a new process
    @Test
    @Sandbox(instrumentedPackages = ["com.appsflyer"])
    fun appsFlyerDeepLinkOpensItsPage() {
        val context = RuntimeEnvironment.getApplication()
        // Opens the app from a deep link with the value URL-encoded, goes through Retry once the
        // server is back, and returns the last URL the web view loaded.
        fun pageOpenedBy(value: String): String? {
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("pwapp://open?deep_link_value=" + Uri.encode(value)))
                .setClassName(context, MainActivity::class.java.name)
            // the server is away at the start, so that AppsFlyer has long resolved the link when the page loads
            server.stop()
            val app = Robolectric.buildActivity(MainActivity::class.java, link).setup()
            val activity = app.get()
            settle { "Retry" in texts(activity.window.decorView) }
            // Gives the SDK's background work about two seconds, in 100 rounds of 20 ms, with
            // queued main-thread work run between them.
            repeat(100) { settle { true }; Thread.sleep(20) }
            startServer()
            findText(activity.window.decorView, "Retry")!!.performClick()
            settle { activity.webView().lastLoadedUrl != null }
            // the user leaves the app, and AppsFlyer sees it go to the background
            app.pause().stop().destroy()
            repeat(100) { settle { true }; Thread.sleep(20) }
            return activity.webView().lastLoadedUrl
        }
        val promo = "$mainPage/promo"
        // A value on the app's own site is loaded. A link off the site leaves the main page
        // loaded.
        assertEquals(promo, pageOpenedBy(promo))
        assertEquals(mainPage, pageOpenedBy("https://ads.example.com/x")) // a link off the app's own site
    }

    @Test
    fun backGoesBackInThePageElseLeavesAndVideoGoesFullScreen() {
        val activity = start(signedIn = true)
        // A full back press: key down, then key up.
        fun back() {
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }

        val video = View(activity)
        val hidden = mutableListOf<Boolean>()
        // Full-screen video is added to the decor view, and hiding removes it and runs the
        // callback exactly once.
        activity.chrome().onShowCustomView(video) { hidden += true }
        assertSame(activity.window.decorView, video.parent)
        activity.chrome().onHideCustomView()
        assertNull(video.parent)
        assertEquals(1, hidden.size)

        // With history, back goes back in the page and the activity stays.
        activity.webView().setCanGoBack(true)
        back()
        assertEquals(1, activity.webView().goBackInvocations)
        assertFalse(activity.isFinishing)

        activity.webView().setCanGoBack(false)
        // Without history, back finishes the activity and goBack is not called again.
        back()
        assertEquals(1, activity.webView().goBackInvocations)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun httpAndLoadErrorsAreRecordedWithCrashlytics() {
        val activity = start()
        CrashReports.sent.clear()
        val api = "${Config.webViewUrl}/api/coupons"
        // An HTTP 500 from a subresource and a connection error both reach Crashlytics as
        // HttpException, carrying the status or error code and the URL.
        activity.client().onReceivedHttpError(activity.view(), request(api),
            WebResourceResponse("text/html", "utf-8", 500, "Internal Server Error", emptyMap(), null))
        activity.client().onReceivedError(activity.view(), request(mainPage), error(WebViewClient.ERROR_CONNECT))
        // Only the part before description= is compared.
        assertEquals(listOf("HTTP Exception 500 url=$api ", "HTTP Exception ${WebViewClient.ERROR_CONNECT} url=$mainPage "),
            CrashReports.sent.map { (it as HttpException).message!!.substringBefore("description=") })
        // The last load is still the main page, so no offline page is loaded for a connection
        // error.
        assertEquals(mainPage, activity.webView().lastLoadedUrl)
    }
}
