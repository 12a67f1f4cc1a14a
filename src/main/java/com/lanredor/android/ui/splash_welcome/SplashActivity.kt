/*
 * Shows the splash layout, waits two seconds, then opens MainActivity or OnboardingActivity and
 * finishes itself so Back does not return to it.
 */
package com.lanredor.android.ui.splash_welcome

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.lanredor.android.R
import com.lanredor.android.bean.config.BrandingConfig
import com.lanredor.android.ui.MainActivity
import com.lanredor.android.ui.onboarding.OnboardingActivity
import com.lanredor.android.utils.onboarding.OnboardingFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // The wait runs in lifecycleScope, so if the activity is destroyed first the coroutine is
        // cancelled and no activity is started. An OnboardingFlow with no steps skips onboarding.
        lifecycleScope.launch {
            delay(2000)
            val onboardingFlow = OnboardingFlow(BrandingConfig.get(this@SplashActivity), this@SplashActivity)

            startActivity(if (onboardingFlow.hasNoSteps) MainActivity.createIntent(this@SplashActivity)
                    else OnboardingActivity.createIntent(this@SplashActivity, onboardingFlow))
            finish()
        }
    }
}
