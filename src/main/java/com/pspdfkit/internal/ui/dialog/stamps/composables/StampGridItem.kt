/*
 * Shows one stamp picker entry as an image inside a Box. If the item has an appearance stream
 * generator or no bitmap, a StampDrawable built from a stamp annotation is drawn to a bitmap as a
 * placeholder. When a generator exists, the placeholder is then replaced by the appearance stream,
 * which is rendered asynchronously and delivered on the main thread. Otherwise the item's own
 * bitmap is scaled to its default PDF size. The bitmap lives in remembered state, so each new
 * value recomposes and redraws the Image.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.annotation.SuppressLint
import android.graphics.Bitmap

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.graphics.drawable.toBitmap

import com.pspdfkit.annotations.stamps.PredefinedStampType
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.internal.annotations.drawing.StampDrawable
import com.pspdfkit.internal.utilities.ViewUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

@Suppress("ComposeModifierMissing")
@SuppressLint("CheckResult")
@Composable
fun StampGridItem(
    modifier: Modifier,
    item: StampPickerItem
) {
    val context = LocalContext.current
    val resultBitmap = remember {
        mutableStateOf<Bitmap?>(null)
    }
    Box(modifier) {
        // The drawable path is taken whenever a generator exists, even if a bitmap is also set, so
        // generator output takes precedence over the stored bitmap.
        if (item.appearanceStreamGenerator != null || item.bitmap == null) {
            val stampAnnotation = item.createStampAnnotation(0)
            val stampDrawable: StampDrawable = StampDrawable(context, stampAnnotation)

            val boundingBox = stampAnnotation.boundingBox
            // sort() orders the rectangle's edges so that width() and height() are non-negative
            // whatever the annotation's coordinate orientation.
            boundingBox.sort()

            // The bounds are converted through dpToPx before use. For example, a 200 by 60 box at
            // density 2 gives a 400 by 120 px intrinsic size, and toBitmap() renders at that size.
            stampDrawable.setIntrinsicSize(
                ViewUtils.dpToPx(context, boundingBox.width()).toInt(),
                ViewUtils.dpToPx(context, boundingBox.height()).toInt()
            )
            // Keyed on item, so the placeholder and subscription are set up again when the item
            // changes. onDispose cancels the earlier render, so a late result cannot overwrite the
            // bitmap of a newer item.
            DisposableEffect(item) {
                resultBitmap.value = stampDrawable.toBitmap().asImageBitmap().asAndroidBitmap()

                // Replace the placeholder once the appearance stream has been rendered.
                val disposable = if (item.appearanceStreamGenerator != null) {
                    item
                        .renderAppearanceStreamToBitmapAsync(context)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { bitmap ->
                            resultBitmap.value = bitmap
                        }
                } else {
                    null
                }
                onDispose { disposable?.dispose() }
            }
        } else {
            val bitmap = item.bitmap
            if (bitmap != null) {
                // The default PDF size is truncated to Int, so 120.7 becomes 120. The last
                // argument disables filtering when scaling.
                resultBitmap.value = Bitmap.createScaledBitmap(
                    bitmap,
                    item.defaultPdfWidth.toInt(),
                    item.defaultPdfHeight.toInt(), false
                )
            }
        }

        // Nothing is drawn until a bitmap has been stored.
        resultBitmap.value?.let {
            Image(it.asImageBitmap(), contentDescription = item.title, contentScale = ContentScale.Inside)
        }
    }
}

@Preview
@Composable
fun StampGridItemPreview() {
    val stampItems = LocalContext.current.let { context ->
        StampPickerItem.fromPredefinedType(context, PredefinedStampType.APPROVED).build()
    }
    StampGridItem(Modifier.fillMaxWidth(), stampItems)
}
