package com.selvetia.pwapp

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.google.firebase.FirebaseApp
import java.nio.file.Path
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import server.StubServer

/** Tests run the app against the stand-in server from stubs/, started afresh with its shipped data. */
abstract class AppTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        // A new server per test, loaded from the shipped data, so one test's changes do not carry
        // into the next.
        server = StubServer(StubServer.load(DATA), DATA.parent).apply { start() }
    }

    /** Each test starts the Application anew in this JVM, as if a new process. */
    @After
    fun stopServer() {
        server.stop()
        // Firebase keeps its instances statically; clearing them lets the next Application
        // initialize it again.
        FirebaseApp.clearInstancesForTest()
    }

    companion object {
        val DATA: Path = Path.of("stubs/server/data.properties")
    }
}

/** Starts the app as its users do, from the launcher (or [intent]), and runs it until [until]. */
fun launchApp(intent: Intent? = null, until: (MainActivity) -> Boolean = { it.model.login.value == true }): MainActivity {
    val context = RuntimeEnvironment.getApplication()
    // Fails the test if the manifest declares no launcher activity.
    val start = intent ?: context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    val activity = Robolectric.buildActivity(MainActivity::class.java, start).setup().get()
    settle { until(activity) }
    return activity
}

/** Runs the main looper until [done], while requests finish in the background. */
fun settle(done: () -> Boolean) {
    // Up to 1000 rounds of 10 ms each, about 10 s, before the test fails.
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("the app did not settle")
}

fun MainActivity.webView(): ShadowWebView = shadowOf(findViewById<WebView>(R.id.webView))

fun MainActivity.loginDialog() = supportFragmentManager.findFragmentByTag("login_dialog") as LoginDialog?

/** The texts shown in [view] and below it. */
fun texts(view: View): List<String> = when {
    // A hidden view hides its whole subtree, whatever its children's visibility.
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The user "demo" was saved by an earlier login. */
fun saveDemoUser() = RuntimeEnvironment.getApplication().getSharedPreferences("com.selvetia.pwapp", 0).edit()
    .putString("credentials", "demodemo123").putInt("count", 4).commit()

/** The view below [view] that shows [text]. */
fun findText(view: View, text: String): View? = when {
    view is TextView && view.text.toString() == text -> view
    // Depth-first; the first match in child order wins.
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
    else -> null
}

/** A main-frame navigation to [url], as WebView hands it to its client. */
fun request(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
