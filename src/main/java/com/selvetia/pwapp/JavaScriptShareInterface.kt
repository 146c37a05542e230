package com.selvetia.pwapp

import android.content.Intent
import android.webkit.JavascriptInterface
import org.json.JSONObject

/**
 * Added to the main WebView as "Android": receives the messages the page posts (JSON). A message
 * `{"type": "share", "text": ..., "url": ...}` opens the share sheet; others are ignored.
 */
class JavaScriptShareInterface(private val activity: MainActivity) {

    /**
     * Called on a WebView background thread, hence the hop to the UI thread before starting an
     * activity.
     */
    @JavascriptInterface
    fun receiveMessage(message: String) {
        // Messages that are not valid JSON are dropped.
        val data = runCatching { JSONObject(message) }.getOrNull() ?: return
        if (data.optString("type") != "share") return
        // Empty or missing parts are skipped; with only a url, the shared text is just the url.
        val text = listOf(data.optString("text"), data.optString("url"))
            .filter { it.isNotEmpty() }
            .joinToString(" ")
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        activity.runOnUiThread { activity.startActivity(Intent.createChooser(send, null)) }
    }
}
