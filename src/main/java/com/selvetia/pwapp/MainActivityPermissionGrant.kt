/*
 * Grants the pending permission request every resource it asked for; does nothing if no request is
 * pending.
 */
package com.selvetia.pwapp

suspend fun grantPendingPermission(
    activity: MainActivity
) = with(activity) {
    permissionRequest?.let { it.grant(it.resources) }
}
