/*
 * Resolves a color resource id to its color value using this Context.
 */
package com.selvetia.pwapp

import android.content.Context
import androidx.core.content.ContextCompat

fun Context.resById(colorRes: Int) = ContextCompat.getColor(this, colorRes)
