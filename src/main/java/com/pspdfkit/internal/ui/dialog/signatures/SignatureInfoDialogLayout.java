/*
 * Builds the content of a signature info dialog. It inflates a layout, inserts a code-built title
 * view as the first child of the content group, and wires the positive button to the
 * OnDismissListener. Callers then either set status and summary and call showContent, or call
 * showValidationError; both fade the throbber out and the content in. setOnDeleteSignatureHandler
 * toggles a delete button whose click runs the callback and then dismisses through the positive
 * button.
 */
package com.pspdfkit.internal.ui.dialog.signatures;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle;
import com.pspdfkit.internal.utilities.ThemeUtils;
import com.pspdfkit.signatures.ValidationStatus;

public class SignatureInfoDialogLayout extends FrameLayout {
    /** Dialog def style attributes. */
    public static final int DEF_STYLE_ATTR = R.attr.pspdf__sharingDialogStyle;
    /** Dialog def style resource. */
    public static final int DEF_STYLE_RES = R.style.PSPDFKit_SharingDialog;

    /**
     * Called whenever the dialog is dismissed by clicking a button.
     */
    public interface OnDismissListener {
        void onDismiss(@NonNull final SignatureInfoDialogLayout dialogLayout);
    }

    @NonNull
    private final View root;

    @NonNull
    private final ViewGroup signatureContent;

    @NonNull
    private final View signatureThrobber;

    @NonNull
    private final SignatureInfoDialogTitleView signatureStatus;

    @NonNull
    private final TextView signatureSummary;

    public SignatureInfoDialogLayout(@NonNull Context context, @NonNull final OnDismissListener listener) {
        // The FrameLayout itself gets a context themed with the resource that ThemeUtils resolves
        // from DEF_STYLE_ATTR and DEF_STYLE_RES.
        super(new ContextThemeWrapper(context, ThemeUtils.getThemeResourceId(context, DEF_STYLE_ATTR, DEF_STYLE_RES)));

        // Because attachToRoot is true, inflate returns this layout, so later lookups on root
        // search the inflated tree.
        root = LayoutInflater.from(context).inflate(R.layout.pspdf__signature_info_dialog, this, true);
        signatureContent = root.findViewById(R.id.pspdf__signature_info_content);
        signatureThrobber = root.findViewById(R.id.pspdf__signature_info_throbber);
        signatureSummary = root.findViewById(R.id.pspdf__signature_info_summary);

        // The signature status title is created in code and added as the first child of the content.
        signatureStatus = new SignatureInfoDialogTitleView(context, new ModalDialogStyle(context));
        signatureContent.addView(signatureStatus, 0);

        // The delete handler reuses this click to dismiss, so every button-driven dismissal goes
        // through this single listener call.
        root.findViewById(R.id.pspdf__positive_button).setOnClickListener(view -> listener.onDismiss(this));
    }

    public void setOnDeleteSignatureHandler(@Nullable final Runnable onDeleteSignatureCallback) {
        final View deleteButton = root.findViewById(R.id.pspdf__remove_signature_button);

        if (onDeleteSignatureCallback != null) {
            deleteButton.setOnClickListener(v -> {
                onDeleteSignatureCallback.run();
                // callOnClick fires the positive button's listener, so deleting also dismisses the
                // dialog after the callback has run.
                root.findViewById(R.id.pspdf__positive_button).callOnClick();
            });
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            // A null callback hides the delete button and removes it from layout.
            deleteButton.setVisibility(View.GONE);
        }
    }

    public void setStatus(@NonNull final ValidationStatus status) {
        // The title text is set on every call, since showValidationError may have replaced it with
        // the failure message.
        signatureStatus.setTitle(R.string.pspdf__signature);

        // Red and green get white text and yellow gets black; a status with no case here leaves
        // the title colors as they were.
        switch (status) {
            case ERROR:
                signatureStatus.setTitleColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_signature_red));
                signatureStatus.setTitleTextColor(Color.WHITE);
                break;
            case VALID:
                signatureStatus.setTitleColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_signature_green));
                signatureStatus.setTitleTextColor(Color.WHITE);
                break;
            case WARNING:
                signatureStatus.setTitleColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_signature_yellow));
                signatureStatus.setTitleTextColor(Color.BLACK);
                break;
        }
    }

    public void setSummary(@NonNull CharSequence summary) {
        signatureSummary.setText(summary);
    }

    public void showContent() {
        // The throbber fades out and then becomes INVISIBLE, which keeps its space in layout,
        // unlike GONE.
        signatureThrobber.animate().alpha(0.0f).withEndAction(() -> signatureThrobber.setVisibility(View.INVISIBLE));
        signatureContent.setVisibility(View.VISIBLE);
        // Alpha is zeroed before animating so the content fades in from transparent instead of
        // appearing at once.
        signatureContent.setAlpha(0.0f);
        signatureContent.animate().alpha(1.0f);
    }

    /**
     * If an error occurred during validation, don't show any information and only display that the validation failed.
     */
    public void showValidationError() {
        signatureThrobber.animate().alpha(0.0f).withEndAction(() -> signatureThrobber.setVisibility(View.INVISIBLE));
        signatureStatus.setTitleColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_signature_red));
        signatureStatus.setTitleTextColor(Color.WHITE);
        signatureStatus.setTitle(R.string.pspdf__digital_signature_error_validation_failed);
        signatureContent.setVisibility(View.VISIBLE);
        signatureContent.setAlpha(0.0f);
        // The summary is removed so that only the failure title shows.
        signatureSummary.setVisibility(View.GONE);
        signatureContent.animate().alpha(1.0f);
    }

}
