/*
 * Shows introduction slides as one onboarding step. The Intro list given to newInstance becomes
 * one OnboardingSlideFragment per entry inside a pager adapter, and a tab indicator is linked to
 * the pager. The inherited primary button, labelled Next, asks the shared view model to move to
 * the next step.
 */
package com.lanredor.android.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.FragmentIntroductionBinding
import com.lanredor.android.R
import com.lanredor.android.adapter.IntroPagerAdapter
import com.lanredor.android.bean.config.Intro
import com.lanredor.android.utils.extensions.android.parcelableListArgument

/** Onboarding step for introduction views. */
class IntroductionFragment : OnboardingStepFragment() {

    /**
     * Read through parcelableListArgument, and assigned by newInstance before the fragment is
     * shown.
     */
    private var steps: List<Intro> by parcelableListArgument()

    private lateinit var introductionBinding: FragmentIntroductionBinding

    override fun inflateContent(inflater: LayoutInflater, container: ViewGroup) {
        introductionBinding = FragmentIntroductionBinding.inflate(layoutInflater)
        requireActivity()
        val pager = introductionBinding.viewPage

        val activity = requireActivity()
        val adapter = IntroPagerAdapter(childFragmentManager, activity)
        // Slides are added in list order with empty titles, so an empty list adds no slides.
        steps.forEach { adapter.addFragment(OnboardingSlideFragment.newInstance(it.image, it.stringsKeyPrefix), "") }
        pager.adapter = adapter

        introductionBinding.tabLayout.setupWithViewPager(introductionBinding.viewPage, true)

        // The root is attached by hand into the content placeholder that the base class passes as
        // container.
        container.addView(introductionBinding.root)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setPrimaryAction(R.string.next) {
            viewModel.nextStep()
        }
    }

    override fun onStepReset() {
    }

    companion object {
        fun newInstance(steps: List<Intro>) = IntroductionFragment().apply {
            this.steps = steps
        }
    }
}
