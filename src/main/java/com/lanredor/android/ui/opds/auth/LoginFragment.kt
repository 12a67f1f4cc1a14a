/*
 * Shows a login form for the pending authentication step held by an activity-scoped AuthViewModel,
 * and passes the typed username and password back to that view model. onCreateView requires the
 * current interaction to be an Authenticator.Step.Login. It fills the title, description, logo,
 * field hints, help button and registration link from that step's form, showing each optional
 * piece only when the form supplies it. The login button and the keyboard done action both go
 * through submit, which shows progress and disables the button. A retry step shows an
 * invalid-login error on the password field with the button enabled.
 */
package com.lanredor.android.ui.opds.auth

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.bumptech.glide.Glide
import com.lanredor.android.R
import com.lanredor.android.utils.CustomTabOpener
import com.lanredor.android.utils.extensions.android.setOnDoneAction
import app.databinding.CatalogLoginFragmentBinding
import org.readium.r2.shared.publication.Link

class LoginFragment : Fragment() {

    private lateinit var binding: CatalogLoginFragmentBinding
    /**
     * Scoped to the hosting activity, so this fragment reads the same interaction the
     * authentication flow set, and submitLogin reaches that same instance.
     */
    private val viewModel: AuthViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // requireNotNull throws IllegalArgumentException when there is no interaction or it is not
        // a login step, so this fragment may only be shown while a login step is pending.
        val activeRequest = requireNotNull(viewModel.interaction as? Authenticator.Step.Login)
        val form = activeRequest.form

        binding = CatalogLoginFragmentBinding.inflate(inflater, container, false)
        binding.progressBar.visibility = View.GONE
        binding.loginButton.setOnClickListener(this::onSubmitClicked)
        binding.passwordInput.setOnDoneAction { submitFromKeyboard() }

        viewModel.setTitle(form.title)
        // When the form has no description, the view is hidden and its text set to null.
        binding.description.visibility = if (form.description != null) View.VISIBLE else View.GONE
        binding.description.text = form.description

        if (form.logoLink != null) {
            Glide.with(requireActivity())
                .asDrawable()
                .load(form.logoLink?.href)
                .centerCrop()
                .into(binding.logo)
            binding.logo.visibility = View.VISIBLE
        } else {
            binding.logo.visibility = View.GONE
        }

        // Custom labels
        form.usernameLabel?.let { binding.usernameInputLayout.hint = "$it" }
        form.passwordLabel?.let { binding.passwordInputLayout.hint = "$it" }

        // Help button
        val helpUri = form.helpLinks.firstOrNull()?.let { Uri.parse(it.href) }
        if (helpUri != null) {
            binding.btnHelp.visibility = View.VISIBLE
            binding.btnHelp.setOnClickListener { onHelpClicked(helpUri, it) }
        } else {
            binding.btnHelp.visibility = View.GONE
        }

        // Registration section
        val registerLink = form.registerLink
        if (registerLink != null) {
            binding.registerContainer.visibility = View.VISIBLE
            binding.registerButton.setOnClickListener { onRegisterClicked(registerLink, it) }
        } else {
            binding.registerContainer.visibility = View.GONE
        }

        // Restore the state if it's a retry
        if (activeRequest.isRetry) {
            // On a retry the error sits on the password field, and progress and button are reset
            // to the idle state.
            binding.passwordInputLayout.error = getString(R.string.login_invalid)
            binding.progressBar.visibility = View.GONE
            binding.loginButton.isEnabled = true
        }

        return binding.root
    }

    private fun submit() {
        binding.progressBar.visibility = View.VISIBLE
        // Disabling the button keeps a second tap from sending another login while one is pending;
        // in this class only the retry path turns it back on.
        binding.loginButton.isEnabled = false
        viewModel.submitLogin(
            login = AuthenticationService.Login(
                binding.usernameInput.text.toString(),
                binding.passwordInput.text.toString()
            )
        )
    }

    private fun submitFromKeyboard() {
        submit()
    }

    private fun onSubmitClicked(v: View) {
        submit()
    }

    private fun onHelpClicked(url: Uri, v: View) {
        // A chooser lets the user pick which app opens the help URL.
        startActivity(
            Intent.createChooser(
                Intent(Intent.ACTION_VIEW, url),
                getString(R.string.help)
            )
        )
    }

    private fun onRegisterClicked(link: Link, v: View) {
        CustomTabOpener.openUrlInCustomTab(
            url = link.href,
            context = requireContext(),
        )
    }
}
