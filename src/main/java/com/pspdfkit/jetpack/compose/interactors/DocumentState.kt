/*
 * Keeps a PDF viewer's menu configuration in a state flow and passes feature toggles to a fragment
 * that subclasses supply. updateConfiguration rebuilds the menu configuration from the activity
 * configuration, adds the fragment's current document and emits it, so collectors of
 * configurationState receive the new value.
 */
package com.pspdfkit.jetpack.compose.interactors

import android.content.Context

import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.internal.jetpack.compose.DocumentConnectionImpl
import com.pspdfkit.internal.ui.composables.isFeatureEnabled
import com.pspdfkit.internal.ui.menu.PdfActivityMenuConfiguration
import com.pspdfkit.ui.PdfUiFragment
import com.pspdfkit.utils.PdfLog

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

public abstract class DocumentState(
    private val context: Context,
    private val configuration: PdfActivityConfiguration
) {
    /**
     * The initial value is built without setting document; only updateConfiguration emits later
     * values.
     */
    private val configurationStateFlow =
        MutableStateFlow(PdfActivityMenuConfiguration(context, configuration))

    public var documentConnection: DocumentConnection = DocumentConnectionImpl()

    /**
     * Menu configuration state, exposed as a read-only flow.
     */
    internal val configurationState: StateFlow<PdfActivityMenuConfiguration>
        get() = configurationStateFlow.asStateFlow()

    internal abstract val fragment: PdfUiFragment

    public abstract fun getTitle(): String?

    /** Toggle the visibility of the provided [feature]. */
    public fun toggleView(feature: Int) {
        // A feature that is disabled or unavailable only produces a warning log and never reaches
        // the fragment.
        if (configuration.isFeatureEnabled(feature, context)) {
            fragment.implementation.onOptionsItemSelectedById(feature)
        } else {
            PdfLog.w("DocumentState.toggleView", "Feature is either disabled or not available.")
        }
    }

    internal suspend fun updateConfiguration() {
        // Each call builds a new object from the constructor's configuration rather than editing
        // the current flow value.
        val configuration = PdfActivityMenuConfiguration(context, this.configuration).apply {
            document = fragment.document
        }
        configurationStateFlow.emit(configuration)
    }
}
