package com.lanredor.android.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.work.Configuration
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.lanredor.android.R
import com.lanredor.android.bean.config.BrandingConfig
import com.lanredor.android.ui.onboarding.OnboardingActivity
import com.lanredor.android.utils.BookImportUtilities
import com.lanredor.android.utils.ThemeManager
import com.lanredor.android.utils.onboarding.OnboardingFlow

/** The app: reachable from anywhere as [instance], and keeps the activity in the foreground. */
class DeApplication : Application(), Configuration.Provider {

    /** The resumed activity, or null while none is. */
    var currentActivity: Activity? = null
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Firebase (crash reports), from the project's settings in res/values/firebase.xml.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, FirebaseOptions.Builder()
                .setApplicationId(getString(R.string.google_app_id))
                .setApiKey(getString(R.string.google_api_key))
                .setProjectId(getString(R.string.project_id))
                .build())
        }
        ThemeManager(this).applySavedMode()
        // Imports asked for anywhere (picked files, downloads, preloaded books) go through it.
        BookImportUtilities.getInstance(this).register()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {
                if (currentActivity === activity) currentActivity = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * Runs onboarding's pending steps again from the activity in front: the old-app import once
     * its done flag is cleared.
     */
    fun startClassicMigration() {
        val activity = currentActivity ?: return
        activity.startActivity(OnboardingActivity.createIntent(activity, OnboardingFlow(BrandingConfig.get(this), this)))
    }

    /** WorkManager (the loan watcher's schedule) starts with its defaults when first asked for. */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    companion object {
        lateinit var instance: DeApplication
            private set
    }
}
