/*
 * Checks for an update when created, then runs sign-in, code verification, token upload and read
 * reports against paths under Config.webViewUrl. Each call passes through send, and its reply
 * becomes values in LiveData that the screens observe. Every caller hands send a lambda that
 * repeats the same call, so a network failure can be retried from the noInternet event.
 */
package com.selvetia.pwapp

import android.webkit.CookieManager
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Talks to the site's backend: update check, sign-in and verification, push reports. */
class MainActivityViewModel(private val cacheDir: File) : ViewModel() {

    /**
     * Set true when no update is applied: either the version is current or the download failed.
     */
    val login = MutableLiveData<Boolean>()
    val playStore = MutableLiveData<Boolean>()
    val installApk = MutableLiveData<File>()
    /**
     * Set only after a successful sign-in, holding the credentials taken from the form.
     */
    val loginSuccess = MutableLiveData<User?>()
    val showError = MutableLiveData<String?>()
    val showVerifyView = MutableLiveData<Boolean>()
    val register = MutableLiveData<Boolean>()
    val forgotPassword = MutableLiveData<Boolean>()
    val forgotUsername = MutableLiveData<Boolean>()
    val noInternet = MutableLiveData<Event<() -> Unit>>()
    val loading = MutableLiveData<Boolean>()

    val username = MutableLiveData<String>()
    val password = MutableLiveData<String>()
    val activationCode = MutableLiveData<String>()
    val isValid = allFilled(username, password)
    val isVerifyValid = allFilled(activationCode)

    var isFromBackground = false
    var builderLoginData: String? = null
    var userData: UserData? = null
    val language: String get() = PrefsManager.getLanguageCode()

    init {
        checkUpdate()
    }

    private fun allFilled(vararg fields: MutableLiveData<String>) = MediatorLiveData<Boolean>().apply {
        // One observer recomputes from every field; for example, username "a" with an unset
        // password gives false.
        val check = LiveDataObserver { value = fields.all { !it.value.isNullOrEmpty() } }
        fields.forEach { addSource(it, check) }
    }

    private fun checkUpdate() {
        send(Fuel.get(url("/api/version")), ::checkUpdate) { response ->
            val version = JSONObject(String(response.data))
            when {
                // A server code not above the local one, e.g. 12 against 12, skips updating; a
                // missing field reads as 0 and also skips.
                version.optInt("versionCode") <= BuildConfig.VERSION_CODE -> login.value = true
                // A newer version marked storeOnly is sent to the store instead of being
                // downloaded.
                version.optBoolean("storeOnly") -> playStore.value = true
                else -> downloadUpdate()
            }
        }
    }

    private fun downloadUpdate() {
        val apk = File(cacheDir, "update.apk")
        send(Fuel.download(url("/api/apk")).fileDestination { _, _ -> apk }, ::downloadUpdate) { response ->
            if (response.statusCode == 200) installApk.value = apk else login.value = true
        }
    }

    /**
     * Copies the saved user into the form fields first, because the request reads the credentials
     * from them.
     */
    fun checkAndLogin(user: User, userAgent: String) {
        username.value = user.username
        password.value = user.pass
        onLoginClicked(userAgent)
    }

    fun onLoginClicked(userAgent: String?) {
        loading.value = true
        // The retry lambda keeps the same user agent but reads the form fields again when it is
        // rerun.
        send(Fuel.post(url("/api/login"), credentials(userAgent)), { onLoginClicked(userAgent) }, ::signedIn)
    }

    fun onVerifyClicked(userAgent: String?) {
        loading.value = true
        val fields = credentials(userAgent) + ("code" to activationCode.value)
        send(Fuel.post(url("/api/verify"), fields), { onVerifyClicked(userAgent) }, ::signedIn)
    }

    private fun credentials(userAgent: String?) =
        listOf("username" to username.value, "password" to password.value, "userAgent" to userAgent)

    private fun signedIn(response: Response) {
        // The body is parsed before the status is checked, so error replies must also be JSON.
        val answer = JSONObject(String(response.data))
        // Order matters: an error status wins even when verify is set, and only a 200 reply
        // without verify counts as signed in.
        when {
            response.statusCode != 200 -> {
                endLoading()
                showError.value = answer.optString("message")
            }

            answer.optBoolean("verify") -> {
                endLoading()
                showVerifyView.value = true
            }

            else -> {
                userData = UserData(answer.optString("redirectUrl"))
                // The whole reply is kept only when the builderLogin setting is true.
                if (Config.isBuilderLogin()) builderLoginData = answer.toString()
                loginSuccess.value = User(username.value.orEmpty(), password.value.orEmpty())
            }
        }
    }

    fun onRegisterClicked() {
        register.value = true
    }

    fun onForgotUsernameClicked() {
        forgotUsername.value = true
    }

    fun onForgotPassClicked() {
        forgotPassword.value = true
    }

    fun endLoading() {
        loading.value = false
    }

    fun clearCookies() {
        CookieManager.getInstance().removeAllCookies(null)
    }

    fun sendFirebaseToken(token: String) {
        send(Fuel.post(url("/api/token"), listOf("token" to token)), { sendFirebaseToken(token) }) {}
    }

    /** Reports the notification the app was opened for, once. */
    fun readNotification() {
        DataTransferObject.notificationBody?.let(::reportRead)
        // Cleared right after the report starts, so a second call sends nothing; a retry keeps its
        // own copy of the body.
        DataTransferObject.notificationBody = null
    }

    private fun reportRead(body: NotificationBody) {
        val fields = listOf("notificationId" to body.notificationId, "clientId" to body.clientId)
        send(Fuel.post(url("/api/notifications/read"), fields), { reportRead(body) }) {}
    }

    private fun url(path: String) = Config.webViewUrl + path

    /**
     * Sends [request] off the main thread and hands the response to [handle] on it. When the
     * network is missing, [noInternet] gets [retry] instead.
     */
    private fun send(request: Request, retry: () -> Unit, handle: (Response) -> Unit) {
        viewModelScope.launch {
            val (_, response, result) = withContext(Dispatchers.IO) { request.response() }
            // Only IOException failures count as no network; HTTP errors and other failures still
            // reach handle.
            if (result.component2()?.exception is IOException) {
                endLoading()
                noInternet.value = Event(retry)
            } else {
                handle(response)
            }
        }
    }
}
