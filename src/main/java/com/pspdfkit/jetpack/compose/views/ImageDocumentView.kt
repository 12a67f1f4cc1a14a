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
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.document.ImageDocumentLoader
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.jetpack.compose.interactors.DocumentManager
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.jetpack.compose.interactors.getDefaultDocumentManager
import com.pspdfkit.jetpack.compose.interactors.rememberImageDocumentState
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.utilities.NonFragmentActivityException

/**
 * A Composable converter that allows embedding an instance of the
 * [ComposePdfFragment] into a Composable layout tree.
 *
 * This function should cover all needs of the users of this API and allow to easily
 * embed the typical instance of the PDF fragment within your layout.
 *
 * @param imageUri   The URI to the image document, as returned from the document picker
 *                   or other source.
 * @param modifier   Modifier that is applied to this layout composable. Will be
 *                   applied to the inner AndroidView (wrapped [ComposePdfFragment])
 * @param manager    Object representing document manager state (with its listeners.)
 */
@Keep
@ExperimentalPSPDFKitApi
@Composable
public fun ImageDocumentView(
    imageUri: Uri,
    modifier: Modifier = Modifier,
    manager: DocumentManager = getDefaultDocumentManager(),
) {
    // Get activity configuration and its proper image configuration.
    val activityConfig = PdfActivityConfiguration.Builder(LocalContext.current).build()
    // The image configuration comes from a default activity configuration built for the current
    // context, so no caller-supplied configuration reaches this path.
    val imageConfig = ImageDocumentLoader.getDefaultImageDocumentActivityConfiguration(activityConfig)
    // The resulting state holds the fragment that the overload below attaches to the container.
    val documentState = rememberImageDocumentState(imageUri, imageConfig)
    ImageDocumentView(documentState = documentState, modifier = modifier, manager = manager)
}

/**
 * A Composable converter that allows embedding an instance of the
 * [ComposePdfFragment] into a Composable layout tree.
 * This function should cover all needs of the users of this API and allow to easily
 * embed the typical instance of the PDF fragment within your layout.
 *
 * @param documentState State of the document, containing necessary configuration to
 *                      correctly create the document inside of the [ComposePdfFragment].
 * @param modifier      Modifier that is applied to this layout composable. Will be
 *                      applied to the inner AndroidView.
 * @param manager       Object representing document manager state (with its listeners.)
 */
@Keep
@ExperimentalPSPDFKitApi
@Composable
public fun ImageDocumentView(
    documentState: DocumentState,
    modifier: Modifier = Modifier,
    manager: DocumentManager = getDefaultDocumentManager(),
) {
    //We need an activity for the fragment system to function.
    val activity = LocalContext.current as? FragmentActivity ?: throw NonFragmentActivityException()
    // The modifier applies to the container view created here, not to the fragment placed inside
    // it.
    AndroidView(
        //We create empty FragmentContainer in which we will add our fragment.
        factory = { ctx ->
            FragmentContainerView(ctx).apply {
                // Must match the id given to replace() below, because the fragment manager looks
                // up the container by this id.
                id = R.id.pspdf__compose_fragment_container
            }
        },
        modifier = modifier
    )
    // Keyed on the fragment instance, so recomposing with the same fragment does not repeat the
    // transaction, while a new fragment restarts the effect.
    LaunchedEffect(key1 = documentState.fragment) {
        // Any exception inside is swallowed: a failed cast leaves the listeners and
        // documentConnection unset, but the fragment is still attached below.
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
        // replace() drops any fragment already in the container, so a new fragment takes its place
        // instead of stacking; commit() only schedules the transaction.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.pspdf__compose_fragment_container, documentState.fragment)
            .commit()
    }
}
