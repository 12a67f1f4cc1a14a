/*
 * Reads a Parcelable extra from an Intent across Android API levels.
 */
@file:JvmName("IntentExtensions")

package com.pspdfkit.utils

import android.content.Intent
import android.os.Build
import android.os.Parcelable

/**
 * Below API 33, the cast to T is unchecked because of erasure, so a type mismatch only fails where
 * the caller uses the value.
 */
@Suppress("DEPRECATION", "UNCHECKED_CAST")
internal fun <T> Intent.getSupportParcelableExtra(key: String, clazz: Class<T>): T? =
    if (Build.VERSION.SDK_INT >= 33) getParcelableExtra(key, clazz) else getParcelableExtra<Parcelable>(key) as T?
