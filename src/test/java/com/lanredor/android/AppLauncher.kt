package com.lanredor.android

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.lanredor.android.bean.config.BrandingConfig
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.utils.onboarding.OnboardingFlow
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the app as a phone would: the launcher's activity, then each activity it starts in turn. */
object AppLauncher {

    val application: Application get() = ApplicationProvider.getApplicationContext()

    fun start(): Activity = follow(open(application.packageManager.getLaunchIntentForPackage(application.packageName)!!))

    /** Hands [intent] to the app as the system would, to the activity its manifest's filters name; returns the last one started. */
    fun deliver(intent: Intent): Activity {
        val target = application.packageManager.resolveActivity(intent, 0)!!.activityInfo
        return follow(open(Intent(intent).setClassName(target.packageName, target.name)))
    }

    /** Lets the main thread run, then opens each activity started in turn; returns the last one. */
    fun follow(from: Activity): Activity {
        var activity = from
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            val next = shadowOf(application).nextStartedActivity ?: return activity
            activity = open(next)
        }
    }

    /** Records every onboarding step of the branding as done, so that the app starts on its main screen. */
    fun skipOnboarding() {
        val flow = OnboardingFlow(BrandingConfig[application], application)
        while (flow.advance() != null) Unit
    }

    /**
     * Closes the app's database and forgets it, for tests whose screens opened it (in @After). The view
     * models' factory keeps the first test's Application, and with it that test's database: forgotten too.
     */
    fun closeDatabase() {
        val database = CantookDatabase.getInstance(application)
        database.openHelper.writableDatabase // waits for an open under way on Room's threads
        database.close()
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        CantookDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main thread until [condition] gives a value (true, or not null), while servers answer. */
    fun <T> await(condition: () -> T?): T {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            condition()?.takeIf { it != false }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("Timed out")
    }

    /** Puts [json] in place of the app's branding; null: the app's own again. */
    fun useBranding(json: JSONObject?) = BrandingConfig::class.java.getDeclaredField("instance")
        .apply { isAccessible = true }.set(null, json?.let { BrandingConfig.fromJSON(it) })

    /** A finger's tap on [window] at ([x], [y]), given to what lies on top there. */
    fun tap(window: View, x: Float, y: Float) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        window.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), it, x, y, 0))
    }

    /** Taps the view showing [text], or the row around it. */
    fun click(root: View, text: String) {
        var view: View = await { find(root, text) }
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    fun find(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** The texts shown under [view]. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()
}
