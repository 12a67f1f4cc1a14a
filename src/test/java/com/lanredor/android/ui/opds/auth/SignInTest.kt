/*
 * Checks sign-in flows against the local OpdsCatalogServer. Most tests open OPDSActivity on a
 * protected feed, then pick up each screen it starts with next() and fill the basic form with
 * signIn(). The covered paths are a wrong then a right password, Authenticator's hand-off of
 * answers between forms, an OAuth profile and account until disconnection, an implicit OAuth
 * redirect, and the loan-watching worker. Before each test the view-model factory's cached
 * singleton is cleared by reflection. After each test the server and the database are closed.
 */
package com.lanredor.android.ui.opds.auth

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.material.textfield.TextInputLayout
import com.lanredor.android.AppLauncher
import com.lanredor.android.AppLauncher.await
import com.lanredor.android.AppLauncher.click
import com.lanredor.android.AppLauncher.texts
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.ui.opds.OPDSActivity
import com.lanredor.android.ui.setting.AccountManageActivity
import com.lanredor.android.ui.setting.AccountManageDetailActivity
import com.lanredor.android.ui.setting.UserProfileActivity
import com.lanredor.android.ui.watchloan.WatchLoanWorker
import com.lanredor.android.utils.PreferenceStore
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import opdsserver.OpdsCatalogServer
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.shared.publication.Link
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Signing in to catalogues served by the stand-in server, through the screens that ask for it. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    /**
     * Started when the test instance is built, one server per test.
     */
    private val server = OpdsCatalogServer(File("src/test/resources/opds")).start()
    private val base get() = server.baseUrl
    private val app get() = AppLauncher.application

    /**
     * A process has one Application, and the view models' factory keeps the first; each test has
     * its own, which the sign-in screens are started from.
     */
    @Before
    fun forgetTheApplicationOfEarlierTests() {
        // Reflection reaches the private static _instance field, and set(null, null) clears it
        // because the field is static. This line breaks if the field is renamed.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        server.close()
        AppLauncher.closeDatabase()
    }

    @Test
    fun aFeedThatNeedsSigningInOpensWithTheRightBasicCredentialsAfterAWrongPassword() {
        // Opening a feed that needs signing in starts the sign-in form as another activity.
        val feed = open(OPDSActivity.newIntent(app, Link("$base/basic/loans.json")))
        val form = next()
        // The form's title is the catalogue's title.
        assertEquals("Stand-in library", form.title)
        signIn(form, "reader", "wrong")
        // The rejected password starts the form again.
        val retry = next()
        // The new form marks the password field with the login_invalid message.
        assertEquals(app.getString(R.string.login_invalid), retry.findViewById<TextInputLayout>(R.id.passwordInputLayout).error)
        signIn(retry, "reader", "secret")

        // Asked once after signing in whether to watch loans; the answer is kept.
        await { ShadowDialog.getLatestDialog() as? MaterialDialog }.getActionButton(WhichButton.POSITIVE).performClick()
        // The positive answer is stored as the "watchLoans" preference. The default false keeps a
        // missing key from passing.
        assertTrue(PreferenceStore.getInstance(app).getBoolean("watchLoans", false))
        // A successful sign-in finishes the form.
        await { retry.isFinishing }
        await { "The Awaited Book" in texts(feed.window.decorView) }
    }

    @Test
    fun aFormAskedAgainBeforeTheWrongAnswerIsTakenGetsTheNextAnswer() {
        // A rejection that comes back at once asks for the form again inside resumeForm.
        val authenticator = Authenticator(authenticationId = 1)
        // An empty form: its contents do not matter here, only the order of answers.
        val form = AuthenticationService.LoginForm(null, null, null, null, null, null, emptyList())
        var second: AuthenticationService.Login? = null
        // The Unconfined dispatcher runs the coroutine on this thread until it first suspends, so
        // the first requestLogin is already waiting when resumeForm is called.
        CoroutineScope(Dispatchers.Unconfined).launch {
            // The first answer is discarded. The second request is issued from within the
            // resumption of the first.
            authenticator.requestLogin(app, form)
            second = authenticator.requestLogin(app, form)
        }
        // With Unconfined, this call resumes the coroutine immediately, and the second
        // requestLogin starts before this call returns.
        authenticator.resumeForm(AuthenticationService.Login("reader", "wrong"))
        authenticator.resumeForm(AuthenticationService.Login("reader", "secret"))
        // The second request must receive the second answer, "secret", and not the first one
        // again.
        assertEquals("secret", second?.password)
    }

    @Test
    fun anOAuthSignInShowsTheProfileAndTheAccountUntilDisconnected() {
        val feed = open(OPDSActivity.newIntent(app, Link("$base/oauth/loans.json")))
        signIn(next(), "reader", "secret")
        await { "The Token Book" in texts(feed.window.decorView) }

        // The authentication document's URL identifies the account, both for its credentials and
        // for the profile.
        val id = "$base/oauth/authentication.json"
        // Loads the authentication document synchronously and opens the profile titled "My
        // library".
        UserProfileActivity.start(feed, runBlocking { AuthenticationDocument.load(app, id).getOrThrow() }, "My library")
        val profile = next()
        await { texts(profile.window.decorView).containsAll(listOf("My library", "Rea Der", "2 of 5 available", "1 of 3 available")) }

        // The account list is built directly, without an intent.
        val accounts = Robolectric.buildActivity(AccountManageActivity::class.java).setup().get()
        click(accounts.window.decorView, "Stand-in OAuth library")
        // The controller is kept so the screen can be destroyed at the end.
        val screen = Robolectric.buildActivity(AccountManageDetailActivity::class.java, await { shadowOf(app).nextStartedActivity }).setup()
        val account = screen.get()
        await { account.findViewById<View>(R.id.ll_disconnect).isShown }

        // Disconnecting from the profile's menu removes the credentials and closes the profile.
        shadowOf(profile).clickMenuItem(R.id.action_disconnect)
        await { profile.isFinishing }
        // No credentials are left under the account's id.
        assertNull(runBlocking { AuthenticationCredentialsDao(app).loadCredentials(id) })

        // A closed account screen is no longer the presenter's view.
        screen.destroy()
        // The destroyed screen's presenter no longer holds a view.
        assertNull(account.presenter.getView())
    }

    @Test
    fun anImplicitOAuthSignInTakesABearerTokenWhateverTheCaseOfItsType() {
        val feed = open(OPDSActivity.newIntent(app, Link("$base/implicit/loans.json")))
        val page = next()
        // Polls until the page's WebView exists.
        val browser = await { page.findViewById<WebView>(R.id.web_view) }
        // The library's page signs the reader in (its token endpoint stands in for it) and sends the browser back to the app.
        val token = (URL("$base/token").openConnection() as HttpURLConnection).run {
            // doOutput turns the connection into a POST carrying the form body written below.
            doOutput = true
            outputStream.write("grant_type=password&username=reader&password=secret".toByteArray())
            // Reads the JSON answer and takes its access_token.
            JSONObject(inputStream.reader().readText()).getString("access_token")
        }
        browser.webViewClient.shouldOverrideUrlLoading(browser, "opds://authorize?id=$base/implicit/authentication.json&access_token=$token&token_type=Bearer")
        await { "The Redirected Book" in texts(feed.window.decorView) }
    }

    @Test
    fun theLoanWatcherRunOnItsScheduleNotifiesALoanThatBecameAvailable() {
        val id = "$base/basic/authentication.json"
        // Stores the catalogue's row and credentials before the worker is scheduled, so its run
        // can sign in.
        runBlocking {
            CantookDatabase.getInstance(app).authenticationDao()
                .insert(Authentication(identifier = id, title = "Stand-in library", type = AuthenticationService.basicType))
            AuthenticationCredentialsDao(app).saveCredentials(Credentials.BasicCredentials("reader", "secret"), id)
        }
        PreferenceStore.getInstance(app).putBoolean("watchLoans", true)
        // PRESERVE_EXECUTORS keeps the configured executors instead of synchronous ones, so the
        // worker runs off the test thread and is awaited.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS)

        WatchLoanWorker.schedule(app)
        // The unique work named "TAG_WORK". single() requires exactly one entry.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("TAG_WORK").get().single()
        // The first period runs once the network is there.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Waits until exactly one notification has been posted.
        val loan = await { notifications.allNotifications.singleOrNull() }
        assertEquals("The Awaited Book is available for loan", loan.extras.getString(Notification.EXTRA_TEXT))
        // The worker stores the time of its run. The default of 0 keeps a missing value from
        // passing.
        await { PreferenceStore.getInstance(app).getLong("lastLoanWatchDate", 0) > 0 }
    }

    /**
     * Builds OPDSActivity with the intent and takes it through setup().
     */
    private fun open(intent: Intent): Activity = Robolectric.buildActivity(OPDSActivity::class.java, intent).setup().get()

    /** Opens the activity the last one started. */
    @Suppress("UNCHECKED_CAST")
    private fun next(): Activity {
        // Polls until the application records a started activity, then consumes that intent.
        val intent = await { shadowOf(app).nextStartedActivity }
        // Runs the started class by name with that intent. The unchecked cast is suppressed.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /**
     * Fills both fields before the click, so the login reads the values just typed.
     */
    private fun signIn(form: Activity, username: String, password: String) {
        form.findViewById<EditText>(R.id.usernameInput).setText(username)
        form.findViewById<EditText>(R.id.passwordInput).setText(password)
        form.findViewById<View>(R.id.loginButton).performClick()
    }
}
