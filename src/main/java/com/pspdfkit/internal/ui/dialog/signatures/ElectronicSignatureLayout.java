/*
 * Abstract RelativeLayout base for signature input panels. Subclasses supply reset and the canvas
 * view. This class keeps the listener given to setListener in a protected field for subclasses to
 * notify, and forwards setActive to the canvas view.
 */
package com.pspdfkit.internal.ui.dialog.signatures;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.compose.runtime.internal.StabilityInferred;

import j8.f_2;

import wa.m_2;

@StabilityInferred(parameters = 0)
public abstract class ElectronicSignatureLayout extends RelativeLayout {
    public static final int $stable = 8;
    @f_2
    @m_2
    protected ElectronicSignatureLayoutListener electronicSignatureLayoutListener;

    public ElectronicSignatureLayout(@m_2 Context context) {
        super(context);
    }

    public ElectronicSignatureLayout(@m_2 Context context, @m_2 AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ElectronicSignatureLayout(@m_2 Context context, @m_2 AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public abstract void reset();

    @m_2
    public abstract SignatureCanvasView getCanvasView();

    public void setActive(boolean z) {
        SignatureCanvasView canvasView = this.getCanvasView();
        // A null canvas view makes setActive a no-op.
        if (canvasView != null) {
            canvasView.setActive(z);
        }
    }

    public final void setListener(@m_2 ElectronicSignatureLayoutListener electronicSignatureLayoutListener) {
        this.electronicSignatureLayoutListener = electronicSignatureLayoutListener;
    }
}
