/*
 * Checks whether specific social apps are installed and enabled, and opens addresses through the
 * system. Each open function parses the address into a URI and asks its availability helper.
 * Whichever branch runs, it starts an ACTION_VIEW intent, so the system picks the installed app or
 * a browser.
 */
package com.selvetia.pwapp

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.net.toUri

/**
 * Package names looked up on the device. Telegram counts as present if either of its two clients
 * is installed.
 */
private const val TELEGRAM = "org.telegram.messenger"
private const val TELEGRAM_X = "org.thunderdog.challegram"
private const val INSTAGRAM = "com.instagram.android"
private const val FACEBOOK = "com.facebook.katana"
private const val TWITTER = "com.twitter.android"

private fun Context.isFacebookAvailable() = isPackageAvailable(FACEBOOK)

private fun Context.isInstagramAvailable() = isPackageAvailable(INSTAGRAM)

private fun Context.isTelegramAvailable() =
    isPackageAvailable(TELEGRAM) || isPackageAvailable(TELEGRAM_X)

private fun Context.isTwitterAvailable() = isPackageAvailable(TWITTER)

/**
 * Both lookups must succeed before the enabled flag is read. getPackageInfo throws
 * NameNotFoundException for an absent package, and that yields false.
 */
private fun Context.isPackageAvailable(packageName: String) =
    try {
        packageManager.getPackageInfo(packageName, 0)
        isAvailable(packageName)
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

private fun Context.isAvailable(packageName: String): Boolean =
    with(Intent()) {
        setPackage(packageName)
        val appInfo = try {
            this@isAvailable
                .packageManager
                .getApplicationInfo(packageName, 0)
        } catch (exception: PackageManager.NameNotFoundException) {
            exception.printStackTrace()
            return false
        }
        // An app that is installed but disabled reports false here.
        return appInfo.enabled
    }

fun Context.openFacebook(address: String) {
    address
        .toUri()
        .let {
            // An exception from the availability check or from the first start leads to one more
            // ACTION_VIEW attempt outside the try. A failure in that attempt propagates to the
            // caller.
            try {
                if (isFacebookAvailable()) {
                    startActivity(Intent(Intent.ACTION_VIEW, it))
                } else {
                    startActivity(Intent(Intent.ACTION_VIEW, it))
                }
            } catch (e: Exception) {
                startActivity(Intent(Intent.ACTION_VIEW, it))
            }
        }
}

fun Context.openInstagram(address: String) {
    address
        .toUri()
        .let {
            try {
                if (isInstagramAvailable()) {
                    startActivity(Intent(Intent.ACTION_VIEW, it))
                } else {
                    startActivity(Intent(Intent.ACTION_VIEW, it))
                }
            } catch (e: Exception) {
                startActivity(Intent(Intent.ACTION_VIEW, it))
            }
        }
}

fun Context.openTelegram(address: String) {
    address
        .toUri()
        .let {
            try {
                if (isTelegramAvailable()) {
                    startActivity(Intent(Intent.ACTION_VIEW, it))
                } else {
                    startActivity(Intent(Intent.ACTION_VIEW, it))
                }
            } catch (e: Exception) {
                startActivity(Intent(Intent.ACTION_VIEW, it))
            }
        }
}

fun Context.openTwitter(address: String) {
    address
        .toUri()
        .let {
            try {
                if (isTwitterAvailable()) {
                    startActivity(Intent(Intent.ACTION_VIEW, it))
                } else {
                    startActivity(Intent(Intent.ACTION_VIEW, it))
                }
            } catch (e: Exception) {
                startActivity(Intent(Intent.ACTION_VIEW, it))
            }
        }
}

fun isToto() = false
