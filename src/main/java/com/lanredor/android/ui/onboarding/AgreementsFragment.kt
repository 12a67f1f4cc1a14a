/*
 * Shows the license agreements onboarding step: an image, plus rows for terms of use and privacy
 * policy taken from the Link list argument. A row is made visible and clickable only if a link
 * with the matching rel exists, and a click opens its href in a custom tab. Accept moves to the
 * next step.
 */
package com.lanredor.android.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanredor.android.R
import com.lanredor.android.utils.CustomTabOpener
import com.lanredor.android.utils.extensions.android.parcelableListArgument
import com.lanredor.android.utils.extensions.setSvgResource
import app.databinding.FragmentOnboardingAgreementsBinding
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.firstWithRel

class AgreementsFragment : OnboardingStepFragment(
    titleResId = R.string.license_agreements,
    bodyResId = R.string.license_agreements_body,
) {

    private var links: List<Link> by parcelableListArgument()
    /**
     * These getters search links again on each access and give the first link with that rel, or
     * null.
     */
    private val privacyPolicyLink: Link? get() = links.firstWithRel("privacy-policy")
    private val termsOfUseLink: Link? get() = links.firstWithRel("terms-of-service")

    companion object {
        fun newInstance(links: List<Link>): AgreementsFragment {
            return AgreementsFragment().also {
                it.links = links
            }
        }
    }

    private fun openLink(link: Link) {
        // If the fragment is detached, context is null and the click is ignored.
        val context = context ?: return
        CustomTabOpener.openUrlInCustomTab(link.href, context)
    }

    override fun inflateContent(inflater: LayoutInflater, container: ViewGroup) {
        val binding = FragmentOnboardingAgreementsBinding.inflate(inflater, container, true)

        // With no matching link the row keeps the layout's own visibility and gets no listener.
        termsOfUseLink?.let { termsOfUse ->
            binding.llTermsOfUse.visibility = View.VISIBLE
            binding.llTermsOfUse.setOnClickListener { openLink(termsOfUse) }
        }
        privacyPolicyLink?.let { privacyPolicy ->
            binding.llPrivacyPolicy.visibility = View.VISIBLE
            binding.llPrivacyPolicy.setOnClickListener { openLink(privacyPolicy) }
        }

        binding.image.setSvgResource(R.raw.onboarding_agreements)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Accept only advances the step; nothing here records the acceptance.
        setPrimaryAction(R.string.accept) {
            viewModel.nextStep()
        }
    }

    override fun onStepReset() {
    }

}
