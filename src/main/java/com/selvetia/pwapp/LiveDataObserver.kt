package com.selvetia.pwapp

import androidx.lifecycle.Observer

/**
 * Wraps a plain function as an Observer. Equality lets removeObserver match an observer rebuilt
 * around the same function.
 */
class LiveDataObserver(private val function: (Any?) -> Unit) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        function(value)
    }

    // Two observers are equal when they wrap the same function.
    override fun equals(other: Any?): Boolean =
        other is LiveDataObserver && function == other.function

    override fun hashCode(): Int = function.hashCode()
}
