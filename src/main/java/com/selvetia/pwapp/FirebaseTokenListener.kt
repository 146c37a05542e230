/*
 * Sends a received Firebase token to the activity's model, either as a Kotlin function or as a
 * Tasks success listener.
 */
package com.selvetia.pwapp

import com.google.android.gms.tasks.OnSuccessListener

class FirebaseTokenListener(private val activity: MainActivity) : (String?) -> Unit,
    OnSuccessListener<String> {
    override fun invoke(token: String?) {
        activity.model.sendFirebaseToken(token!!)
    }

    override fun onSuccess(token: String) = invoke(token)
}
