/*
 * Shows a bottom sheet explaining that a protected book cannot be opened, with an optional help
 * link and a button that shares the book's file with another app. newInstance turns the content
 * protection error into a message and stores it with the book id. onCreateView renders both with
 * Compose. share looks the book up in the database and sends its file through a FileProvider URI.
 * The sheet dismisses itself after starting the help chooser, or once the share job finishes
 * normally.
 */
package com.lanredor.android.widgets

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.lanredor.android.R
import com.lanredor.android.bean.config.BrandingConfig
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.AppTheme
import com.lanredor.android.ui.HorizontalSpacer
import com.lanredor.android.ui.PreviewHost
import com.lanredor.android.ui.SettingsSection
import com.lanredor.android.utils.extensions.android.intArgument
import com.lanredor.android.utils.extensions.android.stringArgument
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch
import org.readium.r2.shared.publication.ContentProtection
import org.readium.r2.shared.publication.firstWithRel

class ProtectedBookBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Both values are set in newInstance and read later by onCreateView and share.
     */
    private var bookId by intArgument()
    private var message by stringArgument()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        // Resolved once per view creation, outside setContent, so recomposition does not read the
        // branding config again.
        val helpUri = BrandingConfig.get(context).links.firstWithRel("help-drm")
            ?.href
            ?.let(Uri::parse)
        return ComposeView(context).apply {
            setContent {
                PreviewHost {
                    Column(
                        modifier = Modifier
                            .padding(AppTheme.sectionSpacing),
                    ) {
                        // Falls back to empty text when no message was set, for example when the
                        // fragment was built without newInstance.
                        Text(text = message.orEmpty())

                        SettingsSection()

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                        ) {

                            // The help button is only shown when the branding provides a DRM help link.
                            if (helpUri != null) {
                                // The chooser reuses the help string as its title, and the sheet
                                // is dismissed right after the chooser starts.
                                TextButton(
                                    onClick = {
                                        val intent = Intent(Intent.ACTION_VIEW, helpUri)
                                        startActivity(Intent.createChooser(intent, getString(R.string.help)))
                                        dismiss()
                                    }
                                ) {
                                    Text(text = stringResource(R.string.help))
                                }
                                HorizontalSpacer()
                            }

                            // dismiss runs only when the job completes normally, which includes
                            // the early returns in share; if the job fails or is cancelled, the
                            // sheet stays open.
                            Button(
                                onClick = {
                                    share().invokeOnCompletion { cause -> if (cause == null) dismiss() }
                                }
                            ) {
                                Text(text = stringResource(R.string.share))
                            }
                        }
                    }
                }
            }
        }
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    /**
     * Runs in the view's lifecycle scope, so the job is cancelled when the view is destroyed and
     * must be started only while the view exists.
     */
    private fun share() = viewLifecycleOwner.lifecycleScope.launch {

        // Returns without sharing when the fragment is no longer attached.
        val context = context ?: return@launch

        // When no publication matches bookId, the job ends without sharing.
        val publication = CantookDatabase.getInstance(context)
            .publicationDao()
            .getPublicationById(bookId) ?: return@launch

        // The authority must match a FileProvider declared for the app, and getUriForFile throws
        // if the file is outside that provider's configured paths.
        val uri = FileProvider.getUriForFile(context, "com.lanredor.ebiblio.fileprovider", publication.asset.file)

        // The MIME type comes from the publication, and the read grant lets the receiving app open
        // the content URI.
        val intent = ShareCompat.IntentBuilder(context)
            .setType(publication.type)
            .addStream(uri)
            .intent
            .setAction(Intent.ACTION_SEND)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        startActivity(Intent.createChooser(intent, null))
    }

    companion object {

        const val TAG = "ProtectedBookBottomSheetDialogFragment"

        /**
         * The Adept scheme gets a dedicated message; every other scheme uses the error's own user
         * message.
         */
        fun newInstance(context: Context, bookId: Int, error: ContentProtection.Exception.SchemeNotSupported): ProtectedBookBottomSheetDialogFragment {

            val fragment = ProtectedBookBottomSheetDialogFragment()
            fragment.bookId = bookId

            fragment.message = if (error.scheme == ContentProtection.Scheme.Adept) {
                context.getString(R.string.open_adobe_file_error)
            } else {
                error.getUserMessage(context)
            }

            return fragment
        }
    }
}
