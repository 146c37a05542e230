package com.selvetia.pwapp

import androidx.lifecycle.Observer

/** A value that is handled once, even when LiveData delivers it again. */
class Event<out T>(private val content: T) {
    private var handled = false

    /**
     * The first call returns the content and marks it handled; every later call returns null.
     */
    fun getContentIfNotHandled(): T? =
        if (handled) null else content.also { handled = true }
}

class EventObserver<T>(private val onEvent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(value: Event<T>) {
        value.getContentIfNotHandled()?.let(onEvent)
    }
}
