/*
 * Checks the push side of the app. This covers the messaging service turning messages into
 * notifications, notifications reported as read on the server when the app opens, the upload of
 * the Firebase token, and the dialog shown while the network is lost. Notifications, dialogs and
 * network callbacks are reached through Robolectric shadows. Results on the server are read from
 * the lists it keeps, readNotifications and tokens.
 */
package com.selvetia.pwapp

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.ImageView
import androidx.core.os.bundleOf
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class PushTest : AppTest() {

    @Test
    fun pushIsShownAndReportedReadOnce() {
        // The service is created directly and handed RemoteMessage bundles. The gcm.n. keys give a
        // message a notification part with title and body. notificationId and clientId are data.
        val service = Robolectric.setupService(PwaapFirebaseMessagingService::class.java)
        service.onMessageReceived(
            RemoteMessage(
                bundleOf(
                    "gcm.n.e" to "1", "gcm.n.title" to "Bonus", "gcm.n.body" to "For you",
                    "notificationId" to "41", "clientId" to "6"
                )
            )
        )
        val manager = service.getSystemService(NotificationManager::class.java)
        // single() also checks that exactly one notification is posted.
        val shown = shadowOf(manager).allNotifications.single()
        assertEquals("Bonus", shown.extras.getString(Notification.EXTRA_TITLE))
        // a message with a data payload alone is shown too, in the place of the one before
        service.onMessageReceived(RemoteMessage(bundleOf("notificationId" to "42", "clientId" to "7")))
        // The data-only message replaced the first notification, since still exactly one is shown,
        // and it has no title.
        assertNull(shadowOf(manager).allNotifications.single().extras.getString(Notification.EXTRA_TITLE))

        // Opening the app from the launcher reports the last pushed notification as read. "42:7"
        // is its notificationId and clientId joined by a colon.
        launchApp { server.readNotifications.isNotEmpty() }
        val opened = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("notificationId", "43").putExtra("clientId", "8")
        // Opening the app from a notification intent reports that intent's pair. The replaced push
        // "41" is never reported.
        launchApp(opened) { server.readNotifications.size == 2 }
        assertEquals(listOf("42:7", "43:8"), server.readNotifications)
    }

    @Test
    fun firebaseTokenReachesTheServer() {
        val activity = launchApp()
        // Called as Firebase calls the listener with a new token. The token reaches the server
        // unchanged.
        FirebaseTokenListener(activity).onSuccess("token-1")
        settle { server.tokens.isNotEmpty() }
        assertEquals(listOf("token-1"), server.tokens)
    }

    @Test
    fun lostNetworkShowsTheConnectivityDialogUntilItIsBack() {
        val activity = launchApp()
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Picks the app's ConnectivityObserver out of the callbacks registered with the
        // ConnectivityManager, so the test can call it as the system would.
        val callback = shadowOf(connectivity).networkCallbacks.single { it === ConnectivityObserver }
        callback.onLost(ShadowNetwork.newInstance(1))
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog's icon has a background and its text includes the no_internet string.
        assertNotNull(dialog.findViewById<ImageView>(R.id.connectivity_change_icon).background)
        assertTrue(activity.getString(R.string.no_internet) in texts(dialog.window!!.decorView))

        // The network coming back hides the same dialog.
        callback.onAvailable(ShadowNetwork.newInstance(1))
        settle { !dialog.isShowing }
        assertFalse(dialog.isShowing)
    }
}
