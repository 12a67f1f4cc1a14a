/*
 * A FrameLayout that shows a password prompt for signing and swaps it for a progress indicator
 * while signing runs. init inflates the layout into this view and wires the password field and the
 * sign and cancel buttons. Clicks go to an optional OnSignClickedListener set through setListener.
 * Callers switch states with showPasswordDialog and showSignatureThrobber, and report failures
 * with showError or showPasswordError, which both put an error on the password field.
 */
package com.pspdfkit.internal.ui.dialog.signatures;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.pspdfkit.R;
import com.pspdfkit.internal.utilities.listeners.SimpleTextWatcher;

public class SigningProgressDialog extends FrameLayout {

    public static final int DEF_STYLE_RES = R.style.PSPDFKit_SharingDialog;
    public static final int DEF_STYLE_ATTR = R.attr.pspdf__sharingDialogStyle;

    public interface OnSignClickedListener {

        /**
         * Called when the user clicks on sign in the password dialog.
         *
         * @param password The entered password.
         */
        void onPasswordEntered(@NonNull String password);

        /**
         * Called when the user clicks on cancel in the password dialog.
         */
        void onPasswordCanceled();
    }

    /**
     * May be null, in which case sign and cancel clicks are ignored.
     */
    private @Nullable SigningProgressDialog.OnSignClickedListener listener;

    private TextInputEditText passwordEditText;

    private TextView signButton;

    private View textContainer;

    private View signingThrobber;

    public SigningProgressDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SigningProgressDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SigningProgressDialog(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the dialog layout and wires up the password field and the sign and cancel buttons.
     */
    private void init(@NonNull Context context) {
        // With attachToRoot set to true, inflate returns the root, so container is this view and
        // the lookups below search the inflated children.
        View container = LayoutInflater.from(context).inflate(R.layout.pspdf__signature_list_dialog, this, true);

        textContainer = container.findViewById(R.id.pspdf__signature_text_container);
        passwordEditText = container.findViewById(R.id.pspdf__signature_password_edittext);
        // signButton is assigned only further down, but this watcher runs on text changes after
        // init has finished, so the field is set by then.
        passwordEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check trims whitespace, so input like "   " counts as empty and disables the
                // sign button.
                final boolean emptyPassword = s.toString().trim().length() == 0;
                signButton.setEnabled(!emptyPassword);
            }
        });
        signingThrobber = container.findViewById(R.id.pspdf__signature_throbber);

        signButton = container.findViewById(R.id.pspdf__signature_sign_button);
        signButton.setOnClickListener((final View v) -> {
            // The field is read once into a local, so the null check and the call use the same
            // reference even if setListener swaps it.
            final OnSignClickedListener currentListener = listener;
            if (currentListener != null) {
                // The text is passed untrimmed, although only its trimmed length decides whether
                // the button is enabled.
                currentListener.onPasswordEntered(passwordEditText.getText().toString());
            }
        });
        container.findViewById(R.id.pspdf__signature_sign_cancel).setOnClickListener((final View v) -> {
            final OnSignClickedListener currentListener = listener;
            if (currentListener != null) {
                currentListener.onPasswordCanceled();
            }
        });
    }

    public void setListener(@Nullable final SigningProgressDialog.OnSignClickedListener listener) {
        this.listener = listener;
    }

    public void showError(final String error) {
        passwordEditText.setError(error);
    }

    public void showPasswordDialog() {
        textContainer.setVisibility(VISIBLE);
        signingThrobber.setVisibility(GONE);
        // Clears an error left from an earlier attempt when the prompt is shown again.
        passwordEditText.setError(null);
    }

    public void showPasswordError() {
        passwordEditText.setError("Invalid password.");
    }

    public void showSignatureThrobber() {
        signingThrobber.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the text container's space in the layout, so the view
        // keeps its size while the throbber shows.
        textContainer.setVisibility(INVISIBLE);
    }
}
