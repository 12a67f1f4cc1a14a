/*
 * Loads a bitmap from a URL with Glide and exposes it as Compose state, so readers recompose once
 * the image arrives. The state is remembered across recompositions, and a DisposableEffect keyed
 * on the url starts one request per url and clears its Glide target when the url changes or the
 * effect leaves composition.
 */
package com.lanredor.android.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import timber.log.Timber

/**
 * Provide image loading for compose.
 */
@Composable
fun rememberBitmapState(url: String?): State<Bitmap?> {
    val result: MutableState<Bitmap?> = remember { mutableStateOf(null) }
    // A null url returns before the effect, so no request starts and the state keeps its last
    // bitmap, which is null on first composition.
    url ?: return result

    val context = LocalContext.current

    // Keying on url means a new url disposes the old request before loading the new one.
    DisposableEffect(url) {
        val requestManager = Glide.with(context)
        val target =
            try {
                requestManager
                    .asBitmap()
                    .load(url)
                    .into(object : CustomTarget<Bitmap>() {

                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // Writing the state value makes every reader of the returned State
                            // recompose.
                            result.value = resource
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
            } catch (e: Exception) {
                Timber.e(e)
                // On failure the target is null and the state stays unchanged; onDispose still
                // passes that null to clear.
                null
            }

        onDispose {
            requestManager.clear(target)
        }
    }

    return result
}
