/*
 * Meant for use as "var x by Weak(initial)". Each assignment wraps the new value in a fresh
 * WeakReference, so the delegate never holds a strong reference, and assigning null simply wraps
 * null.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate that holds its value through a WeakReference, so the property reads null once
 * the value has been collected.
 */
class Weak<T>(value: T? = null) : ReadWriteProperty<Any?, T?> {
    private var ref = WeakReference(value)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        return ref.get()
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        ref = WeakReference(value)
    }
}
