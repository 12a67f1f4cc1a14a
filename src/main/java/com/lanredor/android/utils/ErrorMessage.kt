package com.lanredor.android.utils

import android.content.Context
import androidx.annotation.StringRes

/** A message for the user, from a string resource and its format arguments. */
class ErrorMessage(@StringRes val resId: Int, vararg val args: Any) {

    fun getString(context: Context): String = context.getString(resId, *args)
}
