/*
 * Builds the common frame of an onboarding step: an optional header with a title and body, a
 * content area that subclasses fill through inflateContent, and up to two buttons. Subclasses
 * supply text through the constructor resource ids or by overriding the getters. They wire buttons
 * with setPrimaryAction or setSecondaryAction once the view exists, because both use the binding.
 * Button actions are suspending and run in the view's lifecycle scope.
 */
package com.lanredor.android.ui.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.databinding.FragmentOnboardingStepBinding
import com.lanredor.android.utils.onboarding.OnboardingViewModel
import kotlinx.coroutines.launch

// Base class for onboarding step
open class OnboardingStepFragment(
    @StringRes private val titleResId: Int? = null,
    @StringRes private val bodyResId: Int? = null
) : Fragment() {

    /**
     * Scoped to the activity, so every step shares one OnboardingViewModel.
     */
    protected val viewModel: OnboardingViewModel by activityViewModels()

    protected lateinit var binding: FragmentOnboardingStepBinding

    open fun getTitleText(context: Context): String? = titleResId?.let { context.getString(it) }

    open fun getBodyText(context: Context): String? = bodyResId?.let { context.getString(it) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()

        binding = FragmentOnboardingStepBinding.inflate(inflater, container, false).apply {

            // The header appears as soon as either the title or the body is non-null.
            getTitleText(context)?.let { title ->
                tvTitle.text = title
                tvTitle.visibility = View.VISIBLE
                llHeader.visibility = View.VISIBLE
            }
            getBodyText(context)?.let { body ->
                tvBody.text = body
                tvBody.visibility = View.VISIBLE
                llHeader.visibility = View.VISIBLE
            }

            // This runs inside apply, before binding is assigned, so inflateContent gets the
            // placeholder and must not read binding.
            inflateContent(inflater, contentPlaceholder)
        }
        return binding.root
    }

    protected open fun inflateContent(inflater: LayoutInflater, container: ViewGroup) {}

    open fun onStepReset() {}

    protected fun setPrimaryAction(@StringRes titleResId: Int, action: suspend () -> Unit) {
        setButtonAction(binding.btnPrimary, titleResId, action)
    }

    protected fun setSecondaryAction(@StringRes titleResId: Int, action: suspend () -> Unit) {
        setButtonAction(binding.btnSecondary, titleResId, action)
    }

    private fun setButtonAction(button: Button, @StringRes titleResId: Int, action: suspend () -> Unit) {
        button.visibility = View.VISIBLE
        button.text = requireContext().getString(titleResId)
        button.setOnClickListener {
            // Tied to the view lifecycle, so the coroutine is cancelled when the view is
            // destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                // Both buttons stay disabled until the action returns, so repeated taps cannot
                // start overlapping actions.
                setButtonsEnabled(false)
                action()
                setButtonsEnabled(true)
            }
        }
    }

    private fun setButtonsEnabled(enabled: Boolean) {
        binding.btnPrimary.isEnabled = enabled
        binding.btnSecondary.isEnabled = enabled
    }
}
