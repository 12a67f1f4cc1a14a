/*
 * Callbacks for a finished write: an export with its Uri, or a save.
 */
package com.pspdfkit.internal.document.editor;

import android.net.Uri;

import androidx.annotation.o0_2;

public interface OnFileWriteCompleteListener {
    void onDocumentExported(@o0_2 Uri uri);

    void onDocumentSaved();
}
