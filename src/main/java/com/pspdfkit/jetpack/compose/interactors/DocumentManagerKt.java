/*
 * Provides a composable factory that returns a DocumentManagerImpl built from a document listener,
 * an annotation listener and a UI listener. Each bit of $default marks one argument as omitted,
 * and an omitted listener is replaced by one built through DefaultListeners in the same
 * composition. The body is bracketed by composer.e0 and composer.t0, and e0 takes the same key
 * that is later passed to ComposerKt.p0.
 */
package com.pspdfkit.jetpack.compose.interactors;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.pspdfkit.internal.jetpack.compose.DocumentManagerImpl;

import wa.l_2;
import wa.m_2;

public final class DocumentManagerKt {

    @l_2
    @Composable
    public static final DocumentManager getDefaultDocumentManager(@m_2 DocumentListener documentListener,
                                                                  @m_2 AnnotationListener annotationListener,
                                                                  @m_2 UiListener uiListener,
                                                                  @m_2 Composer composer, int $changed, int $default) {
        composer.e0(1388275251);
        // Bit 1 of $default picks the default document listener. For example, $default = 5 (bits 1
        // and 4) builds default document and UI listeners but keeps the passed annotationListener.
        DocumentListener localDocumentListener = (($default & 1) != 0)
                ? DefaultListeners.INSTANCE.documentListeners(
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                composer,
                0,
                0b110000,
                0b11111111111)
                : documentListener;
        // Bit 2 picks the default annotation listener, with null passed for each of its listener
        // arguments.
        AnnotationListener localAnnotationListener = (($default & 2) != 0)
                ? DefaultListeners.INSTANCE.annotationListeners(
                null,
                null,
                null,
                null,
                composer,
                0b110000000000000,
                0b1111)
                : annotationListener;
        // Bit 4 handles the UI listener the same way.
        UiListener localUiListener = (($default & 4) != 0)
                ? DefaultListeners.INSTANCE.uiListeners(
                null,
                null,
                composer,
                0b110000000,
                0b11
        )
                : uiListener;
        // ComposerKt.c0 is checked again after construction, so p0 and o0 each run only when it
        // returns true. The string names this function and its source position.
        if (ComposerKt.c0()) {
            ComposerKt.p0(
                    1388275251,
                    $changed,
                    -1,
                    "com.pspdfkit.jetpack.compose.interactors" +
                            ".getDefaultDocumentManager (DocumentManager.kt:27)"
            );
        }
        DocumentManagerImpl documentManagerImpl = new DocumentManagerImpl(localDocumentListener, localAnnotationListener, localUiListener);
        if (ComposerKt.c0()) {
            ComposerKt.o0();
        }
        composer.t0();
        return documentManagerImpl;
    }
}
