/*
 * Runs the onboarding step that imports books from the classic Aldiko app. The user picks a
 * folder, then the migrator does the import and reports back through two callbacks. Its progress
 * callback writes into a state flow that the Compose content draws. Its missing-file callback
 * shows a dialog and may open a file picker. Each picker or dialog is bridged into a suspend call
 * by keeping the suspended coroutine's continuation until the result arrives.
 */
package com.lanredor.android.ui.onboarding

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.storage.StorageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.withStyle
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onCancel
import com.lanredor.android.R
import com.lanredor.android.ui.AppTheme
import com.lanredor.android.ui.PreviewHost
import com.lanredor.android.utils.extensions.SvgImage
import com.lanredor.android.utils.extensions.android.rememberFlowWithLifecycle
import com.lanredor.android.utils.migrator.classic.AldikoClassicMigrator
import com.lanredor.android.utils.migrator.classic.AldikoClassicMigrator.ClassicBook
import app.databinding.ComposeLayoutBinding
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.readium.r2.shared.UserException
import org.readium.r2.shared.util.Try

/**
 * The title string id passed to the base class is the heading shown for this onboarding step.
 */
class MigrationFromAldikoClassicFragment : OnboardingStepFragment(R.string.classic_migration_title) {

    /**
     * Built in onAttach, so migrate() must not run before the fragment is attached.
     */
    private lateinit var migrator: AldikoClassicMigrator
    /**
     * This is the single source the UI renders from. It stays Initial until the migrator reports
     * progress or the start call fails.
     */
    private val state = MutableStateFlow<MigrationState>(MigrationState.Initial)
    /**
     * Once set by the "skip all" button, every later missing-file prompt returns false without
     * showing a dialog, for the rest of this fragment instance's life.
     */
    private var skipAllConfirmed = false
    /**
     * Holds the coroutine suspended in pickDocument until the document picker callback resumes it.
     */
    private var openDocumentContinuation: Continuation<Uri?>? = null
    /**
     * Holds the coroutine suspended in pickDirectory until the folder picker callback resumes it.
     */
    private var openDirContinuation: Continuation<Uri?>? = null

    private sealed class MigrationState {
        object Initial : MigrationState()
        /**
         * The progress value is passed to LinearProgressIndicator after toFloat. The book is
         * optional, and its title is only drawn when it is non-null.
         */
        data class Progress(val progress: Double, val book: ClassicBook?) : MigrationState()
        data class Failure(val exception: UserException) : MigrationState()
    }

    // Setup

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The missing-file callback returns the Uri the user picks, or null if they skip or
        // cancel. Null is also returned when skip-all was chosen earlier.
        migrator = AldikoClassicMigrator(
            context = requireContext(),
            askToLocateMissingFile = { book ->
                val open = confirmOpenDocument(book.title, book.author)
                if (open) {
                    pickDocument()
                } else {
                    null
                }
            },
            onProgress = { progress, book ->
                state.value = MigrationState.Progress(progress, book)
            }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The primary button starts the whole import. The secondary button only asks whether to
        // skip it.
        setPrimaryAction(R.string.import_files) {
            migrate()
        }
        setSecondaryAction(R.string.skip) {
            showSkipConfirmation()
        }
    }

    /**
     * There is nothing to clear on reset, because the state flow and the skip-all flag are left as
     * they are.
     */
    override fun onStepReset() {}

    // Migration

    private suspend fun migrate() {
        // The folder picker starts in the eBooks folder of the primary storage.
        val initialPath =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q and later, the start location comes from the primary volume's own tree
                // intent. For example, a ".../tree/primary%3A" initial Uri would become
                // ".../tree/primary%3AeBooks" through the append, with any "/root/" segment first
                // swapped for "/document/".
                val sm = requireContext().getSystemService(Context.STORAGE_SERVICE) as StorageManager
                Uri.parse(
                    sm.primaryStorageVolume.createOpenDocumentTreeIntent()
                        .getParcelableExtra<Uri>("android.provider.extra.INITIAL_URI")
                        .toString()
                        .replace("/root/", "/document/") + "%3AeBooks"
                )
            } else {
                // Before Q there is no volume API for this, so a fixed primary-storage tree Uri
                // for the eBooks folder is used.
                Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AeBooks")
            }
        // A cancelled picker returns null, and the method stops there, leaving the state
        // unchanged.
        val uri = pickDirectory(initialPath) ?: return
        // Success moves onboarding forward. A failure is cast to UserException so the UI can show
        // its user message.
        when (val result = migrator.start(requireContext(), uri)) {
            is Try.Success -> {
                viewModel.nextStep()
            }
            is Try.Failure -> {
                state.value = MigrationState.Failure(result.value as UserException)
            }
        }
    }

    // UI

    override fun inflateContent(
        inflater: LayoutInflater,
        container: ViewGroup,
    ) {
        val composeView = ComposeLayoutBinding.inflate(layoutInflater).composeView
        // Keeps the display awake while this view is on screen, which covers the whole migration.
        composeView.keepScreenOn = true
        composeView.setContent {
            // Initial is given as the starting value so the first frame has a state before the
            // flow emits.
            val state = state.rememberFlowWithLifecycle().collectAsState(MigrationState.Initial)
            PreviewHost {
                Column(
                    modifier = Modifier.padding(
                        horizontal = AppTheme.screenHorizontalPadding,
                        vertical = AppTheme.screenVerticalPadding
                    ),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    when (val state = state.value) {
                        is MigrationState.Initial -> {
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.Center,
                            ) {
                                Text(
                                    text = composeView.context.getString(R.string.classic_migration_message)
                                )
                                MigrationAnimation()
                                Text(
                                    text = buildAnnotatedString {
                                        append(
                                            composeView.context.getString(R.string.classic_migration_select_folder_prompt)
                                        )
                                        append(" (")
                                        withStyle(style = SpanStyle(fontFamily = FontFamily.Monospace)) {
                                            // Shown in monospace, this is the same eBooks folder
                                            // the picker opens at.
                                            append("/eBooks")
                                        }
                                        append(").")
                                    }
                                )
                            }
                        }
                        is MigrationState.Progress -> {
                            LinearProgressIndicator(progress = state.progress.toFloat())
                            state.book?.let { book ->
                                Text(
                                    text = book.title,
                                    modifier = Modifier.padding(top = AppTheme.itemSpacing)
                                )
                            }
                            // The animation is drawn in every state. It takes the leftover column
                            // height through its weight.
                            MigrationAnimation()
                        }
                        is MigrationState.Failure -> {
                            Text(
                                text = state.exception.getUserMessage(LocalContext.current)
                            )
                            MigrationAnimation()
                        }
                    }
                }
            }
        }
        container.addView(composeView)
    }

    /**
     * Declared on ColumnScope so that Modifier.weight is available inside it.
     */
    @Composable
    private fun ColumnScope.MigrationAnimation() {
        SvgImage(
            resourceId = R.raw.onboarding_migration,
            modifier = Modifier.weight(1f),
        )
    }

    // File picking

    private val openDocumentLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
            openDocumentContinuation?.resume(uri)
        }

    private suspend fun pickDocument(): Uri? =
        suspendCoroutine { cont ->
            openDocumentContinuation = cont
            openDocumentLauncher.launch(arrayOf("*/*"))
        }

    private val openDirLauncher: ActivityResultLauncher<Uri?> =
        registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
            openDirContinuation?.resume(uri)
        }

    /**
     * The startUri is handed to the tree picker as the place it should open at.
     */
    private suspend fun pickDirectory(startUri: Uri? = null): Uri? =
        suspendCoroutine { cont ->
            openDirContinuation = cont
            openDirLauncher.launch(startUri)
        }

    // Confirmation dialogs

    private suspend fun confirmOpenDocument(title: String, author: String?): Boolean {
        if (skipAllConfirmed) {
            return false
        }

        // Switches to the main dispatcher so the dialog is built on the UI thread, whichever
        // dispatcher the caller is on.
        return withContext(Dispatchers.Main) {
            // Only "open file" resumes with true. Both "skip" and "skip all" cancel the dialog,
            // and its onCancel handler resumes with false.
            suspendCancellableCoroutine { cont ->
                val message = getString(
                    R.string.classic_migration_book_not_found_error,
                    title,
                    author ?: getString(R.string.unknown_author)
                )

                MaterialDialog(requireContext())
                    .message(text = message)
                    .positiveButton(text = getString(R.string.open_file_action)) { cont.resume(true) }
                    .negativeButton(R.string.skip) { it.cancel() }
                    .neutralButton(R.string.skip_all) {
                        // Set before cancelling, so the flag is already true when the coroutine
                        // resumes with false.
                        skipAllConfirmed = true
                        it.cancel()
                    }
                    .onCancel { cont.resume(false) }
                    .show()
            }
        }
    }

    /**
     * Does nothing if the fragment is detached. Confirming skips straight to the next step without
     * migrating, while cancel just closes the dialog.
     */
    private fun showSkipConfirmation() {
        val context = context ?: return
        MaterialDialog(context)
            .message(R.string.classic_migration_confirm_skip_message)
            .positiveButton(R.string.skip) { viewModel.nextStep() }
            .negativeButton(R.string.cancel) { it.cancel() }
            .show()
    }
}
