/*
 * Callable that hands a retry action to the activity's showNoInternetSnack.
 */
package com.selvetia.pwapp

class NoInternetHandler(private val activity: MainActivity) : (() -> Unit) -> Unit {
    override fun invoke(retry: () -> Unit) {
        activity.showNoInternetSnack(retry)
    }
}
