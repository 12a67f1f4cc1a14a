/*
 * Extension helpers for view models: one turns a lambda into a ViewModelProvider.Factory, and two
 * read string resources through the owning Application instead of a screen context.
 */
package com.lanredor.android.utils.extensions.android

import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

inline fun <reified T : ViewModel> viewModelFactory(crossinline factory: () -> T): ViewModelProvider.Factory =
    object : ViewModelProvider.Factory {
        override fun <V : ViewModel> create(modelClass: Class<V>): V {
            // Passes when the requested class is T or a supertype of T, such as ViewModel itself;
            // the lambda runs on each create call, and any other class throws.
            return if (modelClass.isAssignableFrom(T::class.java)) {
                @Suppress("UNCHECKED_CAST")
                factory() as V
            } else {
                throw IllegalAccessException("Unknown ViewModel class")
            }
        }
    }

fun AndroidViewModel.getApplicationString(@StringRes resId: Int): String =
    getApplication<Application>().getString(resId)

fun AndroidViewModel.getApplicationStringFormatted(@StringRes resId: Int, vararg formatArgs: Any?): String =
    getApplication<Application>().getString(resId, *formatArgs)
