/*
 * An onboarding step that offers sign-in for one Authentication passed in as an argument. Its
 * title, optional body text and action handlers all read that authentication, and the content is a
 * Compose view. Tapping sign in imports authentications from branding, looks up the stored record
 * by identifier, runs Authenticator on it, shows a toast if it fails, and then advances the
 * onboarding step; skip just advances.
 */
package com.lanredor.android.ui.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed
import com.lanredor.android.R
import com.lanredor.android.bean.config.Authentication
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.opds.auth.Authenticator
import com.lanredor.android.utils.BookImportUtilities
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.utils.extensions.android.parcelableArgument
import kotlinx.coroutines.launch
import app.databinding.ComposeLayoutBinding

class LoginFragment : OnboardingStepFragment() {

    companion object Factory {
        fun newInstance(authentication: Authentication): LoginFragment {
            return LoginFragment().apply {
                // Must be set before the fragment reads it in getTitleText, getBodyText or the
                // sign-in handler.
                this.authentication = authentication
            }
        }
    }

    private var authentication by parcelableArgument<Authentication>()

    override fun getBodyText(context: Context): String? {
        // Only an exact title match of "Feedbooks" gets a body message; every other title returns
        // null.
        return if (authentication.title == "Feedbooks") {
            context.getString(R.string.aldiko_signin_feedbooks_message)
        } else {
            null
        }
    }

    override fun inflateContent(inflater: LayoutInflater, container: ViewGroup) {
        val composeView = ComposeLayoutBinding.inflate(layoutInflater).composeView
        composeView.setContent {
            LoginComposable()
        }
        container.addView(composeView)
    }

    override fun getTitleText(context: Context): String {
        return context.getString(R.string.sign_in_with, authentication.title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setPrimaryAction(R.string.sign_in) {
            viewLifecycleOwner.lifecycleScope.launch {
                // Suspends the work until the view lifecycle is at least resumed, so the database
                // and sign-in calls do not run while the fragment is paused.
                whenResumed {
                    // A detached fragment has no context, so the block returns without advancing
                    // the step.
                    val context = context ?: return@whenResumed
                    // Runs before the lookup so that records defined by branding are already in
                    // the database when they are queried by identifier.
                    BookImportUtilities.getInstance(context.applicationContext).importAuthenticationsFromBranding()
                    // Without a stored authentication record the step is completed right away.
                    CantookDatabase.getInstance(context).authenticationDao().getByIdentifier(authentication.identifier)
                        ?.let { authentication ->
                            Authenticator(
                                authenticationId = authentication.id,
                            ).start(context)
                                .onFailure { error ->
                                    ToastHelper.showError(
                                        context,
                                        error,
                                        R.string.login_failed
                                    )
                                }
                            // Advances after start returns, whether it succeeded or failed; a
                            // failure only adds the error toast.
                            viewModel.nextStep()
                        } ?: viewModel.nextStep()
                }
            }
        }
        setSecondaryAction(R.string.skip) {
            // Ignores taps after the fragment is detached, so a late click cannot advance the
            // shared view model.
            if (isAdded) {
                viewModel.nextStep()
            }
        }
    }
}
