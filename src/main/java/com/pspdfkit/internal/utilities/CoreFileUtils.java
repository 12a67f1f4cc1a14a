/*
 * Returns a document source's size: the length of its file for file sources, otherwise the size
 * its data provider reports.
 */
package com.pspdfkit.internal.utilities;

import androidx.annotation.NonNull;

import com.pspdfkit.document.DocumentSource;

import java.io.File;

public class CoreFileUtils {
    public static long getFileSize(@NonNull final DocumentSource documentSource) {
        if (documentSource.isFileSource()) {
            return new File(documentSource.getFileUri().getPath()).length();
        } else {
            return documentSource.getDataProvider().getSize();
        }
    }
}
