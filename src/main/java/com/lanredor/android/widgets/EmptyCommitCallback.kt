/*
 * A no-op commit callback that ignores the settings block it receives, used as a default parameter
 * value.
 */
package com.lanredor.android.widgets

import org.readium.r2.navigator.presentation.PresentationController

internal object EmptyCommitCallback :
    Function1<PresentationController.(PresentationController.Settings) -> Unit, Unit> {
    override fun invoke(it: PresentationController.(PresentationController.Settings) -> Unit) {}
}
