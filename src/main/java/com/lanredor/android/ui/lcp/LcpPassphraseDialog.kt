package com.lanredor.android.ui.lcp

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.LcpAuthenticationDialogBinding
import com.lanredor.android.R
import com.lanredor.android.utils.CustomTabOpener
import com.lanredor.android.utils.extensions.android.setOnDoneAction
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Shows a [BottomSheetDialogFragment] to authenticate a LCP protected publication.
 *
 * Calls [callback] with the authentication value entered by the reader, or null if the operation was
 * cancelled.
 *
 * @param hint a human readable sentence explaining what kind of input the server is expecting,
 *        e.g. "Enter your email address".
 * @param hintUrl optional link to a page where a lost passphrase can be recovered, if available.
 * @param error the localized error message if the authentication failed.
 * @param callback invoked with the entered passphrase or null when the dialog is dismissed
 *      without confirmation.
 */
class LcpPassphraseDialog(
    private val hint: String,
    private val hintUrl: String? = null,
    private val error: String? = null,
    private val callback: (String?) -> Unit
) : BottomSheetDialogFragment() {

    /**
     * Set before dismiss() so that onDismiss, whenever it runs, sees the confirmation and does not
     * also report null; the callback fires once per dismissal.
     */
    private var confirmed = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        LcpAuthenticationDialogBinding.inflate(inflater)
            .also { binding ->
                binding.prompt.text = getString(R.string.lcp_authentication_prompt_label, hint)
                binding.passphraseInputLayout.setError(error)

                binding.btnConfirm.setOnClickListener { submitPassphrase(binding) }
                binding.passphraseInput.setOnDoneAction { submitPassphrase(binding) }

                // The click listener below is still set, but the button cannot be tapped while it
                // is GONE.
                binding.btnHelp.visibility = if (hintUrl == null) View.GONE else View.VISIBLE
                binding.btnHelp.setOnClickListener(this::onHintLinkClicked)
            }
            .root

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Any dismissal without confirming (back, swipe, tap outside) reports null to the caller.
        if (!confirmed) {
            callback(null)
        }
    }

    private fun onHintLinkClicked(view: View) {
        CustomTabOpener.openUrlInCustomTab(hintUrl, view.context)
    }

    /**
     * An empty field is passed as an empty string, never null, so null always means cancelled.
     */
    private fun submitPassphrase(binding: LcpAuthenticationDialogBinding) {
        confirmed = true
        dismiss()
        callback(binding.passphraseInput.text.toString())
    }
}
