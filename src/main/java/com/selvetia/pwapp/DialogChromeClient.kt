/*
 * Dismisses the owning dialog when the page inside its WebView asks to close its window.
 */
package com.selvetia.pwapp

import android.app.Dialog
import android.webkit.WebChromeClient
import android.webkit.WebView

class DialogChromeClient(private val dialog: Dialog) : WebChromeClient() {
    override fun onCloseWindow(window: WebView) {
        dialog.dismiss()
    }
}
