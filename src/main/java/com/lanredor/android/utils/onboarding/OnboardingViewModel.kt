package com.lanredor.android.utils.onboarding

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanredor.android.bean.config.BrandingConfig

/** Shared by the onboarding activity and its step screens: the step shown, null once all are done. */
class OnboardingViewModel(application: Application) : AndroidViewModel(application) {

    private val flow = pendingFlow?.also { pendingFlow = null }
        ?: OnboardingFlow(BrandingConfig[application], application)

    private val currentStep = MutableLiveData(flow.advance())
    val step: LiveData<OnboardingFlow.Step?> = currentStep

    /** Records the shown step as done and moves to the next one. */
    fun nextStep() {
        currentStep.value = flow.advance()
    }

    companion object {
        /** The flow the splash built, handed to the next view model. */
        internal var pendingFlow: OnboardingFlow? = null
    }
}
