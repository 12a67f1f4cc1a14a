package com.pspdfkit.jetpack.compose.views

import android.net.Uri
import androidx.annotation.Keep
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import com.pspdfkit.R
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.jetpack.compose.interactors.DocumentManager
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.jetpack.compose.interactors.getDefaultDocumentManager
import com.pspdfkit.jetpack.compose.interactors.rememberDocumentState
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.utilities.NonFragmentActivityException

/**
 * A Composable converter that allows embedding an instance of the
 * [ComposePdfFragment] into a Composable layout tree.
 *
 * This function should cover all needs of the users of this API and allow to easily
 * embed the typical instance of the PDF fragment within your layout.
 *
 * @param documentUri The URI to the document, as returned from the document picker
 *  or other source.
 * @param modifier Modifier that is applied to this layout composable. Will be
 *  applied to the inner AndroidView (wrapped [ComposePdfFragment])
 */
@Keep
@ExperimentalPSPDFKitApi
@Composable
public fun DocumentView(
    documentUri: Uri,
    modifier: Modifier = Modifier,
    manager: DocumentManager = getDefaultDocumentManager(),
) {
    // The state holds the fragment, and the overload below attaches whatever fragment that state
    // provides.
    val documentState = rememberDocumentState(documentUri = documentUri)
    DocumentView(documentState = documentState, modifier = modifier, manager = manager)
}

/**
 * A Composable converter that allows embedding an instance of the
 * [ComposePdfFragment] into a Composable layout tree.
 * This function should cover all needs of the users of this API and allow to easily
 * embed the typical instance of the PDF fragment within your layout.
 *
 * @param documentState State of the document, containing necessary configuration to
 * correctly create the document inside of the [ComposePdfFragment].
 * @param modifier Modifier that is applied to this layout composable. Will be
 *  applied to the inner AndroidView.
 */
@Keep
@ExperimentalPSPDFKitApi
@Composable
public fun DocumentView(
    documentState: DocumentState,
    modifier: Modifier = Modifier,
    manager: DocumentManager = getDefaultDocumentManager(),
) {
    //We need an activity for the fragment system to function.
    val activity = LocalContext.current as? FragmentActivity ?: throw NonFragmentActivityException()
    AndroidView(
        //We create empty FragmentContainer in which we will add our fragment.
        factory = { ctx ->
            FragmentContainerView(ctx).apply {
                // This id must equal the one passed to replace() below, because the fragment
                // manager finds the container by id in the activity's view hierarchy.
                id = R.id.pspdf__compose_fragment_container
            }
        },
        modifier = modifier
    )
    // Keyed on the fragment instance, so recomposing with the same fragment does not repeat the
    // transaction, while a new fragment cancels this effect and runs it again.
    LaunchedEffect(key1 = documentState.fragment) {
        // Exceptions in this block are swallowed: if the cast fails, no listener is set and
        // documentConnection stays unassigned, yet the fragment is still attached below.
        runCatching {
            // Note: this cast fails if the user didn't supply a ComposePdfFragment.
            val fragment = documentState.fragment as ComposePdfFragment
            //Once the fragment is created, we propagate other user's state objects.
            fragment.documentListener = manager.documentListener
            fragment.annotationListener = manager.annotationListener
            fragment.uiListener = manager.uiListener
            //finally propagate the Fragment Connection object so it can be used.
            documentState.documentConnection = fragment
        }
        // replace() removes any fragment already in the container, so a changed fragment swaps in
        // rather than stacking; commit() only schedules the transaction.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.pspdf__compose_fragment_container, documentState.fragment)
            .commit()
    }
}
