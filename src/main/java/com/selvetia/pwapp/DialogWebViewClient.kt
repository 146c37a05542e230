/*
 * Routes link taps inside a WebView shown in a dialog. Known social and messenger hosts open in an
 * external app, a special host reloads the main page, and any other URL loads in place.
 */
package com.selvetia.pwapp

import android.app.Dialog
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class DialogWebViewClient(
    private val activity: MainActivity,
    private val dialog: Dialog
) : WebViewClient() {

    // Messenger and social links open outside the popup; the "try_again" host reloads the main page.
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url
        println("URL-> $url")
        url?.host?.let {
            if (it.contains("t.me") ||
                it.contains("telegram.me") ||
                it.contains("whatsapp") ||
                it.contains("wa.me") ||
                it.contains("instagram") ||
                it.contains("fb") ||
                it.contains("facebook") ||
                it.contains("youtube")
            ) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, url))
                dialog.dismiss()
                return true
            }
            if (it == "try_again") {
                activity.reLoadMainPage()
                // Returning true stops the WebView loading this URL. Unlike the external-link
                // branch, this branch leaves the dialog open.
                return true
            }
        }
        return super.shouldOverrideUrlLoading(view, request)
    }
}
