package com.selvetia.pwapp

class FirebaseTokenListener(private val activity: MainActivity) : (String?) -> Unit {
    override fun invoke(token: String?) {
        activity.model.sendFireBaseToken(token!!)
    }
}
