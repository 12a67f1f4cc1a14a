package com.pspdfkit.internal.configuration.theming

import android.content.Context

/**
 * Provides the styles of the activity's toolbars.
 */
internal class ActivityTheme(val context: Context) {

  // Configurations for submodules go below.

  val mainToolbarStyle: MainToolbarStyle by lazy {
    MainToolbarStyle(context)
  }

  val contextualToolbarTheme: ContextualToolbarStyle by lazy {
    ContextualToolbarStyle(context)
  }

}
