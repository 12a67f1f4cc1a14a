package com.pspdfkit.internal.ui.dialog.signatures.composables

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.SignatureView
import com.pspdfkit.internal.utilities.ThemeUtils
import com.pspdfkit.signatures.Signature

/**
 * A composable function representing a signature list item.
 *
 * @param signature The [Signature] object representing the signature.
 * @param onSignatureClick Callback for when the signature item is clicked.
 * @param onSignatureLongClick Callback for when the signature item is long-clicked.
 * @param isChecked Indicates whether the signature item is selected/checked.
 * @param modifier Modifier applied to the root of the composable.
 */
@Composable
internal fun SignatureListItem(
    signature: Signature,
    onSignatureClick: () -> Unit,
    onSignatureLongClick: () -> Unit,
    isChecked: Boolean,
    modifier: Modifier,
) {
    val context = LocalContext.current

    val checkedBackgroundColor = Color(getCheckedBackgroundColor(context))
    // Unchecked rows stay transparent and show whatever is behind the list.
    val backgroundColor =
        if (isChecked) checkedBackgroundColor else Color.Transparent

    // combinedClickable sits outside background, so the press indication is drawn on top of the
    // checked color.
    Row(
        modifier = modifier
            .combinedClickable(
                onClick = onSignatureClick,
                onLongClick = onSignatureLongClick,
            )
            .background(backgroundColor),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The factory runs only when the view is created, so setSignature gets the signature
        // passed at that point. Later recompositions don't call it again.
        AndroidView(
            factory = { context ->
                SignatureView(context).apply {
                    id = R.id.pspdf__signature_view
                    setSignature(signature)
                }
            },
            modifier = Modifier.weight(1f).fillMaxWidth(),
        )
    }
}

private fun getCheckedBackgroundColor(
    context: Context,
): Int {
    // The selected-item color comes from a theme attribute, so a theme can restyle it.
    // pspdf__color_translucent is passed alongside the attribute.
    return ThemeUtils.getThemeColor(
        context,
        R.attr.pspdf__signatureListSelectedItemBackground,
        R.color.pspdf__color_translucent,
    )
}
