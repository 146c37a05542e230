/*
 * Hosts the web platform in one WebView and connects it to native Android features. These include
 * a native LoginDialog driven by MainActivityViewModel LiveData, saved credentials in
 * SharedPreferences, file upload and camera capture, page requests for camera and microphone,
 * downloads, pop-up windows, full-screen video and APK installation. onCreate registers the result
 * launchers, wires the view-model observers and reads the launch extras, then configures the
 * WebView and its clients. shouldOverrideUrlLoading sends login, logout, register, retry and
 * external links back into native code. State that crosses callbacks is kept in fields: the
 * pending file-chooser callback and camera output URI, the pending PermissionRequest, the
 * AppsFlyer deep link and a one-shot url from the launch intent. isFromBackground, set in onStop,
 * makes the next login result only reload the page.
 */
package com.selvetia.pwapp

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.webkit.CookieManager
import android.webkit.MimeTypeMap
import android.webkit.PermissionRequest
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.edit
import androidx.core.net.toUri
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.appsflyer.AppsFlyerLib
import com.appsflyer.deeplink.DeepLink
import com.selvetia.pwapp.databinding.ActivityMainBinding
import com.selvetia.pwapp.databinding.LayoutConnectvityChangeBinding
import com.github.kittinunf.fuel.core.HttpException
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.onesignal.OneSignal
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * Fragment tag used to show the login dialog and to find it again after the activity is
         * recreated.
         */
        private const val LOGIN_DIALOG_TAG = "login_dialog"

        private const val FILE_CHOOSER_RESULT_CODE = 111
        /**
         * Request code for the image picker started from onShowFileChooser; onActivityResult
         * matches it to answer filePathCall.
         */
        private const val FILE_CHOOSER_RESULT_CODE_5 = 112
        private const val INPUT_FILE_REQUEST_CODE = 1
        /**
         * Launch-extra keys read in onCreate; a non-empty notification id becomes
         * DataTransferObject.notificationBody.
         */
        private const val NOTIFICATION_ID_KEY = "notificationId"
        private const val CLIENT_ID_KEY = "clientId"
    }

    /**
     * Dialog shown while ConnectivityObserver reports no connection; kept so the reconnect branch
     * of noInternet can dismiss it.
     */
    protected var mConnectivtyChangeAlertDialog: AlertDialog? = null
    /**
     * The grant result is ignored, so a denial leaves nothing to undo.
     */
    private val requestNotificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { _ ->
        }
    private lateinit var binding: ActivityMainBinding

    /**
     * Guards the one reload after builder login data is written in onPageFinished, which fires
     * again after that reload.
     */
    private var isReloaded = false

    /**
     * Content URI the camera writes into; captureResultLauncher hands it to the page on success.
     */
    private var imageUrl: Uri? = null

    /**
     * Most recent page permission request, answered after the runtime permission dialog in
     * initRequestLauncher.
     */
    var permissionRequest: PermissionRequest? = null

    private lateinit var requestPermissionLauncher: ActivityResultLauncher<Array<String>>

    private lateinit var captureResultLauncher: ActivityResultLauncher<Intent>

    private var uploadMessage: ValueCallback<Uri>? = null

    /**
     * Callback WebView gave to onShowFileChooser; it must get one onReceiveValue call (null or an
     * array) before the page can open another chooser.
     */
    private var filePathCall: ValueCallback<Array<Uri>>? = null

    /**
     * Latest AppsFlyer deep link; loadMainPage opens it once and then clears it.
     */
    private var deepLink: DeepLink? = null

    /**
     * Network URL from the launch intent, opened after the first page finishes loading and then
     * cleared.
     */
    private var intentUrl: String? = null

    /**
     * The factory gets externalCacheDir, or an empty-path File when external storage is
     * unavailable.
     */
    internal val model: MainActivityViewModel by viewModels { ViewModelFactory.Splash(externalCacheDir ?: File("")) }

    private val prefs: SharedPreferences by lazy { getSharedPreferences(packageName, Context.MODE_PRIVATE) }

    private var loginDialog: LoginDialog? = null
    /**
     * Length of the stored username, used to split "credentials"; -1 means no user is saved.
     */
    private var usernameLength: Int
        get() = prefs.getInt("count", -1)
        set(value) {
            prefs.edit {
                putInt("count", value)
            }
        }

    /**
     * Splits the stored string at usernameLength. For example "usersecret" with count 4 gives
     * username "user" and password "secret". Returns null when nothing is stored.
     */
    private fun readUser(): User? {
        // "credentials" holds the username followed by the password; "count" is the username length
        val credentials = prefs.getString("credentials", null) ?: return null

        val username = credentials.substring(0, usernameLength)
        val password = credentials.substring(usernameLength)

        return User(username, password)
    }

    /**
     * Writes the length first and then the joined string, so readUser can split them again. A null
     * user stores -1 and a null string, and SharedPreferences treats a null string as removing the
     * key.
     */
    private fun setUser(value: User?) {
        usernameLength = value?.username?.length ?: -1
        prefs.edit {
            putString("credentials", value?.run {
                "$username$pass"
            })
        }
    }

    /**
     * The context returned by LocaleHelper.setLocale becomes the base context, so resources are
     * resolved through it.
     */
    override fun attachBaseContext(base: Context) {
        val locale = LocaleHelper.setLocale(base)
        super.attachBaseContext(locale)
    }

    /**
     * The result launchers must be registered before the activity reaches STARTED, so they come
     * first here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initRequestLauncher()
        initCaptureResultLauncher()


        // A true value from showConnectivityDialog means connected, hence the negation: false
        // opens the blocking dialog and true closes it.
        ConnectivityObserver.showConnectivityDialog.observe(this) {
            noInternet(!it)

        }

        // The binding gets the view model and this lifecycle owner so layout expressions follow
        // the LiveData.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        binding.viewModel = model
        binding.lifecycleOwner = this

        // After recreation the fragment manager has already restored the dialog, so only the
        // reference is looked up again by tag.
        if (savedInstanceState != null) {
            loginDialog = supportFragmentManager.findFragmentByTag(LOGIN_DIALOG_TAG)
                    as LoginDialog?
        }

        model.installApk.observe(this) { uri ->
            installApk(uri)
        }

        // A true login value either shows the login dialog or starts an automatic login with
        // stored credentials; see openWebView.
        model.login.observe(this) { isLogin ->
            if (isLogin) {
                openWebView()
            }
        }

        // Tries the store app first; if no app handles the market scheme,
        // ActivityNotFoundException opens the web store page in a browser.
        model.playStore.observe(this) {
            if (it) {
                val appPackageName = packageName
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            "market://details?id=$appPackageName".toUri()
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            "https://play.google.com/store/apps/details?id=$appPackageName".toUri()
                        )
                    )
                }
            }
        }

        // Handles a login result; the value is the logged-in User, or null after logout.
        model.loginSuccess.observe(this) {
            // After returning from the background (onStop sets the flag) the page is only reloaded
            // and the user saved. The flag is reset so the next result takes the normal path.
            if (model.isFromBackground) {
                binding.webView.reload()
                setUser(it)
                model.endLoading()
                model.isFromBackground = false
                return@observe
            }

            // readUser still returns the previously saved user here because setUser runs
            // afterwards. An earlier saved login loads the main page; a first login clears history
            // and reloads the current page.
            if (it != null) loginDialog?.dismiss()
            if (readUser() != null) loadMainPage()
            else {
                if (binding.webView.canGoBack()) {
                    binding.webView.clearHistory()
                }

                binding.webView.reload()
            }
            setUser(it)
            // Fetches the messaging token after every non-background login result;
            // FirebaseTokenListener receives it on success.
            FirebaseMessaging.getInstance().token.addOnSuccessListener(this, FirebaseTokenListener(this))
        }

        // Url to open after the first page has finished loading
        intent.extras?.let {
            val url = it.getString("url")
            // Only http(s) URLs are kept. The key is removed from the extras so the same url is
            // not picked up again from this intent.
            intentUrl = url?.takeIf { candidate -> URLUtil.isNetworkUrl(candidate) }
            if (!url.isNullOrEmpty()) it.remove("url")
        }


        intent.extras?.let {
            val notificationId = it.getString(NOTIFICATION_ID_KEY)
            val clientId = it.getString(CLIENT_ID_KEY)
            if (!notificationId.isNullOrEmpty()) {
                // A notification id must be present; the client id may be null.
                // model.readNotification consumes the stored body next.
                DataTransferObject.notificationBody = NotificationBody(notificationId, clientId)
            }
        }

        model.readNotification()

        model.showError.observe(this) { errorMessage ->
            loginDialog?.requireView()?.let {
                if (!errorMessage.isNullOrEmpty()) {
                    val snackBar = Snackbar.make(it, errorMessage, Snackbar.LENGTH_LONG)
                    // The snackbar is attached to the login dialog's view and moved to the top of
                    // it. Errors are not shown when no dialog is held.
                    snackBar.view.layoutParams = (
                            snackBar.view.layoutParams as FrameLayout.LayoutParams).apply {
                        gravity = Gravity.TOP
                    }
                    snackBar.show()
                }
            }
        }

        // One-shot no-internet events go through EventObserver to NoInternetHandler.
        model.noInternet.observe(this, EventObserver(NoInternetHandler(this)))

        // Register, forgot-password and forgot-username each close the login dialog and load the
        // matching page in the WebView instead.
        model.register.observe(this) { isRegister ->
            if (isRegister) {
                loginDialog?.dismiss()
                loadRegisterPage()
            }
        }

        model.forgotPassword.observe(this) { isForgotPassword ->
            if (isForgotPassword) {
                loginDialog?.dismiss()
                loadForgotPage()
            }
        }

        model.forgotUsername.observe(this) { isForgotUsername ->
            if (isForgotUsername) {
                loginDialog?.dismiss()
                loadForgotUsernamePage()
            }
        }

        // Configures the WebView after all observers are attached; the first page load comes later
        // through the login flow.
        initWebView()

        initAppsFlyerDeepLink()

        // The manufacturer prompt only runs when isToto() is true.
        if (isToto()) {
            checkIsXiaomi()
        }

        checkNotificationPermission()

    }

    /**
     * Requests notification permission only when Config.platformUrl is empty and the device runs
     * Android 13 or later, where POST_NOTIFICATIONS exists as a runtime permission.
     */
    private fun checkNotificationPermission() {
        if (Config.platformUrl.isEmpty()) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            ) {
                requestNotificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
            }
        }

    }

    /**
     * Each disconnect inflates and shows a new non-cancelable dialog. A reconnect dismisses the
     * stored one and drops the reference.
     */
    private fun noInternet(noInternet: Boolean) {
        if (noInternet) {
            val connectivityChangeDialogBinding: LayoutConnectvityChangeBinding =
                LayoutConnectvityChangeBinding.inflate(layoutInflater, null, false)
            val dialogBuilder = AlertDialog.Builder(this)
            dialogBuilder.setCancelable(false)
            dialogBuilder.setView(connectivityChangeDialogBinding.root)
            val alert = dialogBuilder.create()

            alert.show()
            mConnectivtyChangeAlertDialog = alert
            connectivityChangeDialogBinding.connectivityChangeIcon.setBackgroundResource(R.drawable.ic_internet)
        } else {
            mConnectivtyChangeAlertDialog?.dismiss()
            mConnectivtyChangeAlertDialog = null
        }
    }

    /**
     * Shown once per install. PrefsManager records it only when OK is pressed, and the dialog
     * cannot be cancelled, so OK is the only way out. The button is tinted after show() because
     * AlertDialog creates its buttons when it is shown.
     */
    private fun checkIsXiaomi() {
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.ROOT)
        if ("xiaomi" == manufacturer && !PrefsManager.isShowXiaomiPopUp()) {
            // Opens the manufacturer's permission editor for this package; this is the action OK
            // starts.
            val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
            intent.setClassName(
                "com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity"
            )
            intent.putExtra("extra_pkgname", packageName)
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.important_xiaomi))
                .setMessage(getString(R.string.important_body_xiaomi))
                .setPositiveButton(getString(R.string.important_xiaomi_ok)) { _, _ ->
                    PrefsManager.putIsShowXiaomiPopUp(true)
                    startActivity(intent)
                }
                .setIcon(android.R.drawable.ic_dialog_info)
                .setCancelable(false)
                .show().getButton(AlertDialog.BUTTON_POSITIVE).apply {
                    this.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.colorAccent))
                }
        }
    }

    /**
     * Every deep-link result overwrites the stored link, including with null; only loadMainPage
     * reads it.
     */
    private fun initAppsFlyerDeepLink() {
        AppsFlyerLib.getInstance().subscribeForDeepLink { deepLinkResult ->
            deepLink = deepLinkResult.deepLink
        }
    }

    /**
     * The WebView resumes before the activity's own onResume; onPause does the reverse order.
     */
    override fun onResume() {
        binding.webView.onResume()
        super.onResume()
    }

    /**
     * Only re-reads the notification; the new intent's extras are not parsed as in onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        model.readNotification()
    }

    private fun initRequestLauncher() {
        // One launcher serves two callers. The file chooser's camera asks for CAMERA plus
        // WRITE_EXTERNAL_STORAGE, and the page permission request asks for CAMERA and/or
        // RECORD_AUDIO, so the result map's keys tell them apart.
        requestPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { isGranted ->
                // the file chooser's camera asks for storage too; the page's request never does
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE !in isGranted) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        // The page request is answered on the main thread: grantPendingPermission
                        // runs only when every requested permission was granted, otherwise the
                        // stored request is denied.
                        if (isGranted.values.all { it }) grantPendingPermission(this@MainActivity)
                        else permissionRequest?.deny()
                    }
                } else if (isGranted[Manifest.permission.CAMERA] == true) {
                    // Camera granted opens the capture intent, even if storage was denied; a
                    // refused camera answers the chooser with null so the page can try again.
                    dispatchTakePictureIntent()
                } else {
                    filePathCall?.onReceiveValue(null)
                    filePathCall = null
                }
            }
    }

    private fun initCaptureResultLauncher() {
        // RESULT_OK hands the prepared imageUrl to the page; any other result cancels the chooser
        // with null and forgets the callback.
        captureResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    imageUrl?.let { filePathCall?.onReceiveValue(arrayOf(it)) }
                } else {
                    filePathCall?.onReceiveValue(null)
                    filePathCall = null
                }
            }
    }

    /**
     * evaluateJavascript returns the stored value as a JSON string, or the text "null" when the
     * key is absent. For example the raw string "{\"id\":\"7\"}" loses all backslashes and its
     * outer quotes and becomes {"id":"7"}, giving userId 7. The same id goes to the analytics
     * helpers and OneSignal.
     */
    private fun getUserLoginData(data: String?) {
        data?.takeIf { it != "null" }?.let {
            // The regex written "\\\\" in Kotlin is the pattern \\, which matches one literal
            // backslash.
            val unescapedData = data.replace("\\\\".toRegex(), "")
            val userLoginDataJson = unescapedData.substring(1, unescapedData.length - 1)

            // optString gives an empty string when "id" is missing, so the helpers can still be
            // called with an empty id.
            val userId = JSONObject(userLoginDataJson).optString("id")
            sendLoginComplete(userId)
            sendLoginCompleteFA(userId)
            loginOneSignal(userId)
        }
    }

    private fun loginOneSignal(userId: String) {
        // OneSignal.login is called only when both appId and userId are non-empty.
        val appId = ""
        if (appId.isNotEmpty() && userId.isNotEmpty()) {
            OneSignal.login(userId)
        }
    }

    /**
     * Sets up the main WebView, its download handling, its page and chrome clients, and the dialog
     * shown when the view model asks for verification.
     */
    private fun initWebView() {
        with(binding.webView) {
            isSoundEffectsEnabled = true
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                // File and content access let the page read local asset pages such as the
                // no-connection page and content URIs from the file chooser.
                allowFileAccess = true
                // The suffix lets the web page tell it is running inside the app.
                userAgentString += " AndroidApp MobApp"
                // Multiple windows make window.open and target=_blank go through onCreateWindow in
                // getChromeClient.
                setSupportMultipleWindows(true)
                layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
                mediaPlaybackRequiresUserGesture = false
                useWideViewPort = true
                // With NEED_RELOAD, pinch zoom works but no on-screen zoom buttons are drawn.
                if (BuildConfig.NEED_RELOAD) {
                    setSupportZoom(true)
                    builtInZoomControls = true
                    displayZoomControls = false
                }
                allowContentAccess = true
            }
            addJavascriptInterface(JavaScriptShareInterface(this@MainActivity), "Android")
            // Caching is turned off for the main WebView; pop-up windows use
            // LOAD_CACHE_ELSE_NETWORK instead.
            settings?.cacheMode = WebSettings.LOAD_NO_CACHE

            val cookieManager = CookieManager.getInstance()
            cookieManager.acceptCookie()
            cookieManager.setAcceptCookie(true)
            // Cookies are cleared each time the WebView is set up, so a new activity starts
            // without the previous web session; third-party cookies are then allowed for this
            // view.
            cookieManager.removeAllCookies { }
            cookieManager.setAcceptThirdPartyCookies(binding.webView, true)

            WebView.setWebContentsDebuggingEnabled(false)

            // Downloads go to DownloadManager rather than the WebView. For a blob:B/id URL the
            // prefix is stripped and B/id is requested. The same guessed name is used for the
            // notification title and the file in the public Downloads folder.
            setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
                val request = DownloadManager.Request(url.replace("blob:", "").toUri()).apply {
                    setTitle(
                        URLUtil.guessFileName(
                            url,
                            contentDisposition,
                            mimetype
                        )
                    )
                    setDescription("Downloading file...")
                    setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    setMimeType(mimetype)
                    setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        URLUtil.guessFileName(url, contentDisposition, mimetype)
                    )
                }

                val downloadManager =
                    getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                downloadManager.enqueue(request)
                Toast.makeText(this@MainActivity, "Downloading...", Toast.LENGTH_SHORT).show()
            }

            webChromeClient = getChromeClient()

            webViewClient = object : WebViewClient() {
                // Runs after every finished page, including reloads and the offline asset page.
                override fun onPageFinished(webView: WebView?, url: String?) {
                    binding.webView.visibility = View.VISIBLE
                    // The launch-intent url is opened only once, after the first load, and then
                    // cleared so later page finishes do not reopen it.
                    intentUrl?.let {
                        if (it.isNotEmpty()) {
                            binding.webView.loadUrl(it)
                            intentUrl = null
                        }
                    }

                    // Injects a listener that forwards every message event's data, as JSON, to
                    // receiveMessage on the object registered as "Android".
                    webView?.loadUrl(
                        "javascript:(function() {" +
                                "window.parent.addEventListener (\'message\', function(event) { " +
                                "Android.receiveMessage(JSON.stringify(event.data));" +
                                "});" +
                                "})()"
                    )
                    model.endLoading()
                    // Writes fixed flags into the page's storage after every load so the web code
                    // sees them on each page.
                    webView?.evaluateJavascript(
                        "window.sessionStorage.setItem('ApplicationType', '11');",
                        null
                    )
                    webView?.evaluateJavascript(
                        "window.localStorage.setItem('ApplicationType', '11');",
                        null
                    )
                    webView?.evaluateJavascript(
                        "window.localStorage.setItem('cookies_accepted', 'true');",
                        null
                    )
                    // When builder login data exists, it is written as authorizationData and the
                    // page is reloaded once so scripts read it at start. isReloaded stops the
                    // reload from repeating on the next onPageFinished.
                    if (Config.isBuilderLogin() && model.builderLoginData != null && webView != null) {
                        webView.evaluateJavascript(
                            "window.localStorage.setItem('authorizationData', '${model.builderLoginData}');"
                        ) {
                            if (!isReloaded) {
                                isReloaded = true
                                binding.webView.reload()
                            }
                        }
                    }
                }

                // Returning true stops the WebView from loading the URL; returning false or
                // super's result lets it load. The checks run in order and the first match wins.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {

                    val uri = request?.url
                    Log.d("URL-> ", uri.toString())

                    // Links that are not valid URLs, such as app or intent schemes, are handed to
                    // other apps; if none can open them, the navigation is simply dropped.
                    if (!URLUtil.isValidUrl(uri.toString())) {
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, uri))
                        } catch (e: ActivityNotFoundException) {
                            // no installed app handles this link: the page stays
                        }
                        return true
                    }

                    uri?.host?.let {
                        // Matching is by substring, so any host containing one of these fragments
                        // anywhere opens outside the WebView.
                        if (it.contains("t.me") ||
                            it.contains("telegram.me") ||
                            it.contains("whatsapp") ||
                            it.contains("wa.me") ||
                            it.contains("instagram") ||
                            it.contains("fb") ||
                            it.contains("facebook") ||
                            it.contains("youtube") ||
                            it.contains("resolve") ||
                            it.contains("mailto")
                        ) {
                            startActivity(Intent(Intent.ACTION_VIEW, uri))
                            return true
                        }

                        // A host equal to "try_again" comes from the offline page's retry link and
                        // reloads the main page in place.
                        if (it == "try_again") {
                            reLoadMainPage()
                            return true
                        }
                    }

                    uri?.path?.let {
                        // Any path containing "Login" opens the native login dialog instead of the
                        // web login page.
                        if (it.contains("Login")) {
                            LoginDialog.newInstance(binding.webView.settings.userAgentString)
                                .also { newDialog ->
                                    newDialog.showNow(
                                        supportFragmentManager,
                                        LOGIN_DIALOG_TAG
                                    )
                                    loginDialog = newDialog
                                }
                            return true
                        }

                        // Logout is a path containing LogOut in any case, or an action query
                        // parameter containing logout. For example ?action=LOGOUT matches.
                        val isLoggedOut = it.contains("LogOut", true) ||
                                uri?.getQueryParameter("action")
                                    ?.contains("logout", true) ?: false
                        // Clears the page token, stored credentials, view-model login state and
                        // cookies, then shows a login dialog that cannot be dismissed.
                        if (isLoggedOut) {
                            view?.evaluateJavascript(
                                "javascript:localStorage.removeItem('authorizationData');",
                                null
                            )
                            setUser(null)
                            model.loginSuccess.value = null
                            model.username.value = ""
                            model.password.value = ""
                            model.clearCookies()
                            model.builderLoginData = null
                            LoginDialog.newInstance(binding.webView.settings.userAgentString)
                                .also { newDialog ->
                                    newDialog.showNow(supportFragmentManager, LOGIN_DIALOG_TAG)
                                    newDialog.isCancelable = false
                                    loginDialog = newDialog
                                }
                            // false lets the WebView still load the logout URL so the server side
                            // also ends the session.
                            return false
                        }

                        if ("pwap://try_again" == it) {
                            loadMainPage()
                            return true
                        }
                    }

                    uri?.getQueryParameter("IsMobile")?.let {
                        // Only "true" in any case counts as true, so IsMobile=false or IsMobile=0
                        // blocks the load, while an empty value lets it continue.
                        if (it.isNotEmpty() && !it.toBoolean()) return true
                    }

                    // After login or registration the page's stored authorizationData is read and
                    // passed to the matching analytics helper; the navigation itself is dropped.
                    uri?.getQueryParameter("action")?.let { action ->
                        when (action) {
                            "login" -> {
                                runOnUiThread {
                                    view?.evaluateJavascript(
                                        "javascript:window.localStorage.getItem('authorizationData')"
                                    ) { data ->
                                        getUserLoginData(data)
                                    }
                                }
                                return true
                            }

                            "register" -> {
                                runOnUiThread {
                                    view?.evaluateJavascript(
                                        "javascript:window.localStorage.getItem('authorizationData')"
                                    ) { data ->
                                        getUserRegData(data)
                                    }
                                }
                                return true
                            }
                        }
                    }

                    return super.shouldOverrideUrlLoading(view, request)
                }

                // Each HTTP error response, including those for sub-resources, is recorded to
                // Crashlytics as a non-fatal HttpException with the status code, or 0 when there
                // is no response.
                override fun onReceivedHttpError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?
                ) {
                    super.onReceivedHttpError(view, request, errorResponse)
                    val code = errorResponse?.statusCode ?: 0
                    val message = "url=${request?.url} description=${errorResponse?.reasonPhrase} " +
                            "headers=${errorResponse?.responseHeaders}"
                    FirebaseCrashlytics.getInstance().recordException(HttpException(code, message))
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    // From Android M this overload decides; host-lookup or timeout failures on a
                    // URL containing Config.webViewUrl switch to the bundled offline page for the
                    // current language.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val currentUrl = request?.url?.toString() ?: ""
                        if ((error?.errorCode == ERROR_HOST_LOOKUP ||
                                    error?.errorCode == ERROR_TIMEOUT) &&
                            currentUrl.contains(Config.webViewUrl)
                        ) {
                            this@with.loadUrl(
                                "file:///android_asset/no_connection/${model.language}/index.html"
                            )
                            return
                        } else {
                            // Other errors, or failures on other hosts, are only recorded; the
                            // error code falls back to 0 when absent.
                            val code = error?.errorCode ?: 0
                            val message =
                                "url=${request?.url} description=${error?.description} " +
                                        "headers=${request?.requestHeaders}"
                            FirebaseCrashlytics.getInstance()
                                .recordException(HttpException(code, message))
                        }
                    }
                    super.onReceivedError(view, request, error)
                }

                // The older overload acts only below Android M. On newer versions the framework's
                // default handling of the other overload may also reach it, and the SDK check
                // keeps the offline page from being loaded twice.
                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        && (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_TIMEOUT)
                        && (failingUrl ?: "").contains(Config.webViewUrl)
                    ) {
                        this@with.loadUrl(
                            "file:///android_asset/no_connection/${model.language}/index.html"
                        )
                        return
                    }
                    super.onReceivedError(view, errorCode, description, failingUrl)
                }
            }

            // Shows a non-cancelable login dialog when verification is requested, unless a dialog
            // is already held.
            model.showVerifyView.observe(this@MainActivity) {
                if (it && loginDialog == null) {
                    LoginDialog.newInstance(binding.webView.settings.userAgentString)
                        .also { newDialog ->
                            newDialog.showNow(supportFragmentManager, LOGIN_DIALOG_TAG)
                            newDialog.isCancelable = false
                            loginDialog = newDialog
                        }
                }
            }
        }
    }

    /**
     * The client owns full-screen video, file choosing, pop-up windows and page permission
     * requests; its fields remember what full-screen mode changed.
     */
    private fun getChromeClient(): WebChromeClient {
        return object : WebChromeClient() {
            private var mCustomView: View? = null
            private var mCustomViewCallback: CustomViewCallback? = null
            /**
             * Window UI flags and orientation saved before full-screen video, restored in
             * onHideCustomView.
             */
            private var mOriginalSystemUiVisibility = 0
            private var mOriginalOrientation = 0
            /**
             * No poster while no custom view is shown; during full-screen video the splash logo is
             * used.
             */
            override fun getDefaultVideoPoster(): Bitmap? {
                return if (mCustomView == null) {
                    null
                } else BitmapFactory.decodeResource(
                    applicationContext.resources, R.drawable.ic_splash_logo
                )
            }

            /**
             * Removes the video view from the window and restores the saved UI flags and
             * orientation, then tells WebView the view is gone.
             */
            override fun onHideCustomView() {
                (window.decorView as FrameLayout).removeView(mCustomView)
                mCustomView = null
                window.decorView.systemUiVisibility = mOriginalSystemUiVisibility
                requestedOrientation = mOriginalOrientation
                mCustomViewCallback?.onCustomViewHidden()
                mCustomViewCallback = null
            }

            override fun onShowCustomView(
                view: View?,
                callback: CustomViewCallback?
            ) {
                // A second show request while a view is up closes the current one and does not
                // show the new one.
                if (mCustomView != null) {
                    onHideCustomView()
                    return
                }
                mCustomView = view
                mOriginalSystemUiVisibility = window.decorView.systemUiVisibility
                mOriginalOrientation = requestedOrientation
                mCustomViewCallback = callback
                (window.decorView as FrameLayout).addView(
                    mCustomView,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
                // Hides the status and navigation bars in immersive mode while the video fills the
                // window.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE
            }

            /**
             * Returning true takes ownership of filePathCallback; it is answered later by the
             * permission launcher, captureResultLauncher or onActivityResult.
             */
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                filePathCall = filePathCallback
                // With capture enabled the camera path starts by asking for permissions; the
                // answer continues in initRequestLauncher.
                if (fileChooserParams?.isCaptureEnabled == true) {

                    // Open Camera
                    requestPermissionLauncher.launch(
                        arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    )
                } else {

                    // open chooser
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    intent.type = "image/*"
                    // The picker result comes back to onActivityResult under
                    // FILE_CHOOSER_RESULT_CODE_5.
                    startActivityForResult(
                        Intent.createChooser(intent, "File Chooser"),
                        FILE_CHOOSER_RESULT_CODE_5
                    )
                }
                return true
            }

            /**
             * Opens the requested window in a new WebView inside a full-screen dialog, configured
             * much like the main view. Dismissing the dialog destroys that WebView.
             */
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message
            ): Boolean {
                val newWebView = WebView(this@MainActivity)
                with(newWebView.settings) {
                    setAllowFileAccess(true)
                    setJavaScriptEnabled(true)
                    setDomStorageEnabled(true)
                    userAgentString += " AndroidApp MobApp"
                    setLoadWithOverviewMode(true)
                    useWideViewPort = true
                    setSupportMultipleWindows(true)
                    layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
                    cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                }

                val dialog = Dialog(
                    this@MainActivity,
                    R.style.FullScreenDialog
                )
                dialog.setContentView(newWebView)
                dialog.show()

                newWebView.webChromeClient = DialogChromeClient(dialog)
                newWebView.webViewClient = DialogWebViewClient(this@MainActivity, dialog)
                dialog.setOnDismissListener {
                    newWebView.destroy()
                    newWebView.stopLoading()
                }

                // The new WebView is handed back to the engine through the transport carried in
                // resultMsg; sendToTarget delivers it so the pop-up loads there.
                val transport = resultMsg.obj as WebView.WebViewTransport
                transport.webView = newWebView
                resultMsg.sendToTarget()
                return true
            }

            /**
             * The request is stored first so the permission launcher can grant or deny it later.
             */
            override fun onPermissionRequest(request: PermissionRequest) {

                permissionRequest = request

                // Pages whose host is not the app's host are denied without asking the user.
                if (!isAppOrigin(request.origin)) {
                    request.deny()
                    return
                }

                val requestedResources = request.resources
                val permissionList = ArrayList<String>()
                // Only video and audio capture map to runtime permissions; other resources add
                // nothing to the list.
                for (resource in requestedResources) {
                    when (resource) {
                        PermissionRequest.RESOURCE_VIDEO_CAPTURE -> {
                            permissionList.add(Manifest.permission.CAMERA)
                        }

                        PermissionRequest.RESOURCE_AUDIO_CAPTURE -> {
                            permissionList.add(Manifest.permission.RECORD_AUDIO)
                        }
                    }
                }

                // all is true for an empty list, so a request with only unmapped resources is
                // granted at once. Below M, install-time permissions are treated as granted.
                val grant = permissionList.all {
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                            checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
                }
                if (grant) {
                    request.grant(request.resources)
                } else {
                    // Missing permissions go to the user; the page waits until the launcher grants
                    // or denies the stored request.
                    requestPermissionLauncher.launch(permissionList.toTypedArray())
                }
            }

            override fun onPermissionRequestCanceled(request: PermissionRequest?) {
                super.onPermissionRequestCanceled(request)
                permissionRequest = request
            }
        }
    }

    /**
     * Compares hosts case-insensitively and exactly. A host A matches A written in any case, but a
     * subdomain of A does not, and a missing host on either side returns false.
     */
    private fun isAppOrigin(origin: Uri?): Boolean {
        val appHost = Config.webViewUrl.toUri().host ?: return false
        val host = origin?.host ?: return false
        return host.equals(appHost, ignoreCase = true)
    }

    /**
     * Same decoding as getUserLoginData; the id is reported as a completed registration.
     */
    private fun getUserRegData(data: String?) {
        data?.takeIf { it != "null" }?.let {
            val unescapedData = data.replace("\\\\".toRegex(), "")
            val userLoginDataJson = unescapedData.substring(1, unescapedData.length - 1)

            val userId = JSONObject(userLoginDataJson).optString("id")
            sendRegistrationComplete(userId)
            sendRegistrationCompleteFA(userId)
        }
    }

    /**
     * The retry action runs callback; the snackbar stays until it is tapped or dismissed.
     */
    internal fun showNoInternetSnack(callback: () -> Unit) {
        val snackBar = Snackbar.make(binding.container, R.string.no_internet, Snackbar.LENGTH_INDEFINITE).apply {
            setAction(R.string.retry) {
                callback()
            }
            setBackgroundTint(resById(R.color.colorPrimaryDark))
            setTextColor(resById(R.color.colorAccent))
            setActionTextColor(Color.RED)
        }
        snackBar.show()
    }

    /**
     * Without stored credentials, the main page loads, behind a non-cancelable login dialog if
     * none is already shown. With stored credentials the view model logs in with the WebView's
     * user agent.
     */
    private fun openWebView() {
        val userData = readUser()
        if (userData == null) {
            if (loginDialog != null && loginDialog?.isAdded == true) {
                loadMainPage()
            } else {
                LoginDialog.newInstance(binding.webView.settings.userAgentString)
                    .also { newDialog ->
                        newDialog.showNow(supportFragmentManager, LOGIN_DIALOG_TAG)
                        newDialog.isCancelable = false
                        loginDialog = newDialog
                    }
                loadMainPage()
            }
        } else {
            readUser()?.let {
                model.checkAndLogin(it, binding.webView.settings.userAgentString)
            }
        }
    }


    private fun loadMainPage() {
        model.loading.value = true
        if (binding.webView.canGoBack()) {
            binding.webView.clearHistory()
        }
        // A deep link is followed only when it is an http(s) URL on the app's host; it is then
        // cleared so it is used once.
        if (URLUtil.isNetworkUrl(deepLink?.deepLinkValue) && isAppOrigin(deepLink?.deepLinkValue?.toUri())) {
            binding.webView.loadUrl(deepLink?.deepLinkValue!!)
            deepLink = null
        } else {
            // Builds the page URL. For base B, language en and redirectUrl /games the result is
            // B/en/games; builder login leaves out the language.
            var webUrl = Config.webViewUrl
            if (!Config.isBuilderLogin()) {
                webUrl += "/" + model.language
            }
            if (!model.userData?.redirectUrl.isNullOrEmpty()) {
                webUrl += model.userData?.redirectUrl
            }

            binding.webView.loadUrl(webUrl)

            // With NEED_RELOAD the page is reloaded right after loadUrl starts.
            if (BuildConfig.NEED_RELOAD) {
                binding.webView.reload()
            }
        }
    }

    /**
     * Goes back one page when there is history; otherwise loads the base URL with language,
     * without deep link or redirect.
     */
    internal fun reLoadMainPage() {
        model.loading.value = true
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            var webUrl = Config.webViewUrl
            if (!Config.isBuilderLogin()) {
                webUrl += "/" + model.language
            }
            binding.webView.loadUrl(webUrl)
        }
    }

    /**
     * Creates an empty MediaStore image entry first so the camera app has a content URI to write
     * into; imageUrl keeps it for captureResultLauncher.
     */
    private fun dispatchTakePictureIntent() {
        Log.d("tag", "dispatchTakePicture")
        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, "New Picture")
        values.put(MediaStore.Images.Media.DESCRIPTION, "From the Camera")

        imageUrl = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUrl)

        captureResultLauncher.launch(intent)
    }

    private fun loadRegisterPage() {
        model.loading.value = true
        if (binding.webView.canGoBack()) {
            binding.webView.clearHistory()
        }

        // A slash is added only when the base lacks one. With language code en this gives
        // B/en?register=1, or B/en/popup/registration for builder login.
        val stringBuilder = StringBuilder(Config.webViewUrl)
        if (!Config.webViewUrl.endsWith("/")) {
            stringBuilder.append('/')
        }
        stringBuilder.append("${PrefsManager.getLanguageCode()}${if (Config.isBuilderLogin()) "/popup/registration" else "?register=1"}")

        binding.webView.loadUrl(stringBuilder.toString())
    }

    private fun loadForgotPage() {
        model.loading.value = true
        if (binding.webView.canGoBack()) {
            binding.webView.clearHistory()
        }

        val stringBuilder = StringBuilder(Config.webViewUrl)
        if (!Config.webViewUrl.endsWith("/")) {
            stringBuilder.append('/')
        }
        // Builder login uses the popup route, otherwise the Home route; the language code is not
        // added here.
        val urlPart = if (Config.isBuilderLogin()) "popup/ForgotPass" else "Home/ForgotPass"
        stringBuilder.append(urlPart)

        binding.webView.loadUrl(stringBuilder.toString())
    }

    private fun loadForgotUsernamePage() {
        model.loading.value = true
        if (binding.webView.canGoBack()) {
            binding.webView.clearHistory()
        }

        val stringBuilder = StringBuilder(Config.webViewUrl)
        if (!Config.webViewUrl.endsWith("/")) {
            stringBuilder.append('/')
        }
        // Same URL scheme as loadForgotPage, for the forgot-username page.
        val urlPart = if (Config.isBuilderLogin()) "popup/ForgotUsername" else "Home/ForgotUsername"
        stringBuilder.append(urlPart)

        binding.webView.loadUrl(stringBuilder.toString())
    }

    /**
     * Opens the system installer for the downloaded APK, then finishes this activity. From Android
     * N a FileProvider content URI is used because file URIs may not be passed to other apps.
     */
    private fun installApk(file: File) {
        val extension = MimeTypeMap.getFileExtensionFromUrl(file.absolutePath)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        val contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                this,
                "com.bahisbey.pwapp.provider",
                file
            )
        } else {
            Uri.fromFile(file)
        }
        val install = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(contentUri, mimeType)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        // Without permission to install packages, both intents start together. The last one, the
        // unknown-sources settings screen, is on top, and the installer waits beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            && !packageManager.canRequestPackageInstalls()
        ) {
            startActivities(
                arrayOf(
                    install,
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(
                        Uri.parse(
                            String.format(
                                "package:%s",
                                packageName
                            )
                        )
                    )
                )
            )
        } else {
            startActivity(install)
        }
        finish()
    }

    /**
     * Answers the pending WebView callbacks from the picker. Any cancelled result answers
     * filePathCall with null and clears both callbacks so a new chooser can open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (RESULT_CANCELED != resultCode) {
            when (requestCode) {
                FILE_CHOOSER_RESULT_CODE -> {
                    // Older single-file callback: passes the picked URI, or null when there is no
                    // data.
                    val result = if (intent == null || resultCode != RESULT_OK) null else intent.data
                    if (uploadMessage == null) return
                    uploadMessage?.onReceiveValue(result)
                    uploadMessage = null
                }

                FILE_CHOOSER_RESULT_CODE_5 -> {
                    if (filePathCall == null) return
                    val results =
                        if (intent == null || resultCode != RESULT_OK) null else intent.data
                    // An empty array rather than null is passed when the picker returned no URI.
                    if (results != null)
                        filePathCall?.onReceiveValue(arrayOf(results))
                    else
                        filePathCall?.onReceiveValue(arrayOf())
                    filePathCall = null
                }
            }
        } else {
            filePathCall?.onReceiveValue(null)
            uploadMessage = null
            filePathCall = null
        }
    }

    /**
     * Back first walks the WebView history and leaves the activity only when there is none.
     */
    override fun onBackPressed() {
        if (binding.webView.canGoBack())
            binding.webView.goBack()
        else
            super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        binding.webView.onPause()
    }

    override fun onStop() {
        // Marks that the app went to the background; the next loginSuccess value then only reloads
        // the page.
        model.isFromBackground = true
        super.onStop()
    }

    /**
     * Drops the pending WebView callbacks and request, then destroys the WebView before unbinding
     * the layout.
     */
    override fun onDestroy() {
        uploadMessage = null
        filePathCall = null
        permissionRequest = null
        binding.webView.destroy()
        binding.unbind()
        super.onDestroy()
    }
}
