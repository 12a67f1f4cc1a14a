/*
 * A bottom-sheet dialog fragment that shows a message, a progress bar scaled 0 to 100, and a
 * cancel button. The message, identifier and progress live in the fragment arguments. The cancel
 * callbacks live in a companion-level map keyed by identifier. A callback leaves the map when
 * cancel is tapped or the sheet is dismissed, so it runs at most once.
 */
package com.lanredor.android.ui.common

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.databinding.BottomSheetDialogProgressBinding
import com.lanredor.android.utils.extensions.android.stringArgument
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ProgressBottomSheet(
        identifier: String,
        message: String,
        onCancel: (ProgressBottomSheet) -> Unit
    ) : BottomSheetDialogFragment() {

    init {
        // A second sheet built with the same identifier replaces the earlier sheet's callback.
        pendingCallbacks[identifier] = onCancel
        this.arguments = Bundle().apply {
            putString("message", message)
            putString("identifier", identifier)
        }
    }

    var binding: BottomSheetDialogProgressBinding? = null

    val message: String by stringArgument()
    val identifier: String by stringArgument()

    /**
     * The value is read from the arguments and falls back to 0.0 when no progress was stored.
     */
    var progress: Double = arguments
        ?.getDouble(KEY_PROGRESS, 0.0)
        ?: 0.0
        set(value) {
            field = value

            arguments?.putDouble(KEY_PROGRESS, value)
            binding?.progressBar?.progress = (value * 100).toInt()
        }

    fun showIn(activity: FragmentActivity) {
        show(activity.supportFragmentManager, ProgressBottomSheet::class.java.simpleName)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = BottomSheetDialogProgressBinding.inflate(inflater)
        binding?.apply {
            this.message.text = this@ProgressBottomSheet.message
            progressBar.max = 100
            // The bar takes the current field, so progress set before the view is inflated still
            // shows.
            progressBar.progress = (this@ProgressBottomSheet.progress * 100).toInt()
            cancelButton.setOnClickListener {
                // The callback is removed before it is invoked, so a repeated tap finds nothing
                // and does nothing.
                pendingCallbacks.remove(this@ProgressBottomSheet.identifier)?.invoke(this@ProgressBottomSheet)
            }
        }
        return binding?.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Dismissal drops the callback without calling it.
        pendingCallbacks.remove(identifier)
    }

    companion object {

        private const val KEY_PROGRESS = "progress"

        fun newSheet(identifier: String, message: String, onCancel: (ProgressBottomSheet) -> Unit) =
            ProgressBottomSheet(identifier, message, onCancel)

        /**
         * This map is shared by all sheets.
         */
        private var pendingCallbacks: MutableMap<String, (ProgressBottomSheet) -> Unit> = mutableMapOf()
    }
}
