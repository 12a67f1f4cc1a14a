/*
 * Guides the user through the onboarding steps that are still pending. The step list is built
 * once, at construction, from the branding config and the saved preferences. Each call to advance
 * first records the step being left as done, then returns the next entry in that list. The
 * position is found with indexOf on the current step, so the first call starts from null: indexOf
 * gives -1 and adding one gives index 0. The list never changes during a flow, so recording
 * progress only affects flows built later.
 */
package com.lanredor.android.utils.onboarding

import android.content.Context
import com.lanredor.android.bean.config.Authentication
import com.lanredor.android.bean.config.BrandingConfig
import com.lanredor.android.bean.config.Intro
import com.lanredor.android.bean.config.Onboarding
import org.readium.r2.shared.publication.Link

class OnboardingFlow(config: BrandingConfig, context: Context) {

    private val preferences =
        OnboardingPreferences(context)

    /**
     * Each subclass carries the data its screen needs. The builder never adds CompletedStep or
     * DismissedStep to the list.
     */
    sealed class Step {
        data class Agreements(val links: List<Link>) : Step()
        data class Login(val authentication: Authentication) : Step()
        data class AddCatalog(val config: Onboarding.AddCatalog) : Step()
        data class AddPublications(val feedUrl: String) : Step()
        data class Introduction(val steps: List<Intro>) : Step()

        object CompletedStep : Step()
        object DismissedStep : Step()
        object ImportAldikoStep: Step()
    }

    /**
     * Built once here. Steps marked done by advance stay in this list; only a later flow omits
     * them.
     */
    private val steps = OnboardingStepBuilder.create(config, preferences)
    private var currentStep: Step? = null

    /**
     * True when nothing is configured or every configured step is already recorded as done.
     */
    val hasNoSteps: Boolean
        get() = steps.isEmpty()

    /**
     * Records the current step as done in the preferences before taking the next built step. A
     * null current step, CompletedStep and DismissedStep record nothing.
     */
    fun advance(): Step? {
        when (val step = currentStep) {
            is Step.Introduction -> {
                preferences.isIntroDone = true
            }
            is Step.Agreements -> for (link in step.links) {
                // Each link's href is stored as a separate entry, stamped with the current time.
                preferences.markAgreementAccepted(link.href)
            }
            is Step.Login -> {
                preferences.markLoginAccepted(step.authentication.identifier)
            }
            is Step.AddCatalog -> preferences.isAddCatalogDone = true
            is Step.AddPublications -> preferences.isAddPublicationsDone = true
            is Step.ImportAldikoStep -> preferences.isAldikoImportDone = true
            else -> {}
        }

        // Null once every built step is done.
        currentStep = steps.getOrNull(steps.indexOf(currentStep) + 1)
        return currentStep
    }
}
