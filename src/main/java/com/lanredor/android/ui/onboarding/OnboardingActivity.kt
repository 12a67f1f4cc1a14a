/*
 * Drives the onboarding screens from the step LiveData of the view model. Each step it emits is
 * mapped to a fragment that replaces the activity's content. A step with no screen is skipped by
 * advancing the model. A null step ends the flow by opening the main screen and finishing. The
 * flow to run is stored on the view model's companion by createIntent before the activity starts.
 */
package com.lanredor.android.ui.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.lanredor.android.ui.MainActivity
import com.lanredor.android.utils.onboarding.OnboardingFlow
import com.lanredor.android.utils.onboarding.OnboardingViewModel

/** Shows the onboarding steps one after another, then the main screen. */
class OnboardingActivity : AppCompatActivity() {

    private val viewModel: OnboardingViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the activity as owner, steps arrive only while it is started, and observation stops
        // on destroy.
        viewModel.step.observe(this) { step ->
            if (step == null) {
                startActivity(MainActivity.createIntent(this))
                finish()
                return@observe
            }
            val tag = step.toString()
            // Each step's toString is its fragment tag, so a step already on screen, as when the
            // current value is delivered again after a configuration change, is not replaced and
            // keeps its state.
            if (supportFragmentManager.findFragmentByTag(tag) == null) {
                // For a step without a fragment, the model is asked for the next one, and its
                // value comes back through this same observer.
                val fragment = fragmentFor(step) ?: return@observe viewModel.nextStep()
                supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, fragment, tag)
                    .commit()
            }
        }
    }

    /** The screen of a step; null for the steps the builder never adds (completed, dismissed). */
    private fun fragmentFor(step: OnboardingFlow.Step): Fragment? = when (step) {
        is OnboardingFlow.Step.Introduction -> IntroductionFragment.newInstance(step.steps)
        is OnboardingFlow.Step.Agreements -> AgreementsFragment.newInstance(step.links)
        is OnboardingFlow.Step.Login -> LoginFragment.newInstance(step.authentication)
        is OnboardingFlow.Step.AddCatalog -> AddCatalogFragment.newInstance(step.config)
        is OnboardingFlow.Step.AddPublications -> AddPublicationsFragment.newInstance(step.feedUrl)
        is OnboardingFlow.Step.ImportAldikoStep -> MigrationFromAldikoClassicFragment()
        else -> null
    }

    companion object {
        fun createIntent(context: Context, flow: OnboardingFlow): Intent {
            // The flow is kept in a companion field, not in the Intent's extras, and a later call
            // overwrites it.
            OnboardingViewModel.pendingFlow = flow
            return Intent(context, OnboardingActivity::class.java)
        }
    }
}
