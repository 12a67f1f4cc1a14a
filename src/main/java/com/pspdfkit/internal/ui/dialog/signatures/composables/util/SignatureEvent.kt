/*
 * A closed set of signature-list events: the checked items change or are cleared, or one signature
 * is picked, so a `when` can match them exhaustively.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables.util

import com.pspdfkit.signatures.Signature

internal sealed interface SignatureEvent {
    data class OnCheckedItemsChanged(val signatures: List<Signature>) : SignatureEvent
    data class OnSignaturePicked(val signature: Signature) : SignatureEvent
    data object OnCheckedItemsCleared : SignatureEvent
}
