package com.selvetia.pwapp

/** The last push notification, until the app reports it read. */
object DataTransferObject {
    /**
     * Cleared by readNotification after a single report is sent.
     */
    var notificationBody: NotificationBody? = null
}

data class NotificationBody(val notificationId: String?, val clientId: String?)
