/*
 * Builds the ordered list of onboarding steps still pending for a branding config. A step is
 * skipped when the preferences record it as done or when the config does not provide it. The list
 * order is intro, agreements, logins, add catalog, publications feed, then the import step.
 * OnboardingFlow presents the steps in this order.
 */
package com.lanredor.android.utils.onboarding

import com.lanredor.android.bean.config.BrandingConfig
import org.readium.r2.shared.publication.firstWithRel

object OnboardingStepBuilder {

    fun create(config: BrandingConfig, prefs: OnboardingPreferences): List<OnboardingFlow.Step> {
        return buildSteps(config, prefs)
    }

    private fun buildSteps(config: BrandingConfig, prefs: OnboardingPreferences): List<OnboardingFlow.Step> {
        // Agreement rels with no matching link are skipped, and all unaccepted links share one
        // step. For example, two rels with one already accepted give a step with one link. Each
        // unaccepted login gets its own step, and identifiers with no matching authentication are
        // skipped.
        val newSteps = mutableListOf<OnboardingFlow.Step>()

        // INTRO
        if (config.onboarding.intro.isNotEmpty() && !prefs.isIntroDone) {
            // The whole intro list becomes a single step.
            newSteps.add(OnboardingFlow.Step.Introduction(config.onboarding.intro))
        }

        // License agreements
        config.onboarding.agreements
            .mapNotNull { config.links.firstWithRel(it) }
            .filterNot { prefs.isAgreementAccepted(it.href) }
            .takeIf { it.isNotEmpty() }
            ?.let { newSteps.add(OnboardingFlow.Step.Agreements(it)) }

        // Authentications
        config.onboarding.login
            .mapNotNull { identifier -> config.data.embedded.authentications.firstOrNull { it.identifier == identifier } }
            .filterNot { prefs.isLoginAccepted(it.identifier) }
            .map { OnboardingFlow.Step.Login(it) }
            .let { newSteps.addAll(it) }

        // Add additional catalog
        config.onboarding.addCatalog
            ?.takeUnless { prefs.isAddCatalogDone }
            ?.let { newSteps.add(OnboardingFlow.Step.AddCatalog(it)) }

        // Feed publications
        config.onboarding.addPublicationsFromFeed
            ?.takeUnless { prefs.isAddPublicationsDone }
            ?.let { newSteps.add(OnboardingFlow.Step.AddPublications(it)) }

        // Import from the classic app
        if (config.isAldiko && !prefs.isAldikoImportDone) {
            // This step is added only when the config's isAldiko flag is set.
            newSteps.add(OnboardingFlow.Step.ImportAldikoStep)
        }

        // An empty list makes OnboardingFlow.hasNoSteps true.
        return newSteps
    }
}
