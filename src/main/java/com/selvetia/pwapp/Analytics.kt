/*
 * Extension functions on Context that report a completed login or registration, keyed by user id,
 * to either AppsFlyer or Firebase Analytics. The AppsFlyer pair log through the library's shared
 * singleton, passing this Context with the event. The Firebase pair fetch the analytics instance
 * for this Context and send the id in a Bundle. None of them keep any state between calls.
 */
package com.selvetia.pwapp

import android.content.Context
import androidx.core.os.bundleOf
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics

fun Context.sendLoginComplete(userId: String) =
    AppsFlyerLib.getInstance().logEvent(
        this, AFInAppEventType.LOGIN, mapOf(AFInAppEventParameterName.CUSTOMER_USER_ID to userId)
    )

fun Context.sendRegistrationComplete(userId: String) =
    AppsFlyerLib.getInstance().logEvent(
        this,
        AFInAppEventType.COMPLETE_REGISTRATION,
        mapOf(AFInAppEventParameterName.CUSTOMER_USER_ID to userId)
    )

fun Context.sendLoginCompleteFA(userId: String) =
    FirebaseAnalytics.getInstance(this)
        .logEvent(FirebaseAnalytics.Event.LOGIN, bundleOf("user_id" to userId))

fun Context.sendRegistrationCompleteFA(userId: String) =
    FirebaseAnalytics.getInstance(this)
        .logEvent(FirebaseAnalytics.Event.SIGN_UP, bundleOf("user_id" to userId))
