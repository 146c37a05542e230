package com.selvetia.pwapp

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (`mvn -q test -Dtest=Launch`, left out of the test run): starts the
 * app from the launcher against the running stand-in server, prints what it shows and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {

    @Test
    fun start() {
        val activity = launchApp()
        val dialog = activity.loginDialog()?.dialog
        println("activity: ${activity.javaClass.simpleName}")
        println("dialog: " + (dialog?.window?.decorView?.let { "login, showing " + texts(it).filter(String::isNotEmpty) } ?: "none"))
        println("web view: ${activity.webView().lastLoadedUrl}")

        val screen = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, so the window must already be measured.
        // A zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        // The login dialog has its own window, so it is drawn onto the same canvas after the
        // activity, over it.
        dialog?.window?.decorView?.draw(canvas)
        FileOutputStream("target/start.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: target/start.png")
    }
}
