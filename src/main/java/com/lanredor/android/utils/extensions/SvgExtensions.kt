package com.lanredor.android.utils.extensions

import androidx.annotation.RawRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.caverock.androidsvg.SVGImageView

/** Shows res/raw/<name>.svg; throws when there is no such resource. */
fun SVGImageView.setSvgRawResourceName(name: String) {
    val id = resources.getIdentifier(name, "raw", context.packageName)
    require(id != 0) { "No raw resource $name" }
    setImageResource(id)
}

fun SVGImageView.setSvgResource(@RawRes id: Int) = setImageResource(id)

/** Shows the raw SVG [resourceId] in a Compose screen. */
@Composable
fun SvgImage(@RawRes resourceId: Int, modifier: Modifier = Modifier) {
    AndroidView(factory = { SVGImageView(it).apply { setSvgResource(resourceId) } }, modifier = modifier)
}
