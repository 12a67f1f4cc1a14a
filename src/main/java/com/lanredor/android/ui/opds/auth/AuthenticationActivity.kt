package com.lanredor.android.ui.opds.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.lanredor.android.R
import com.lanredor.android.ui.common.BackPressHandler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Shows one step of an [Authenticator]'s sign-in: the login form, or the catalogue's page in a web
 * view for the implicit flow. The title is the form's, or the page's. The screen stays while the
 * authenticator checks the answer, until it closes it or a retry's new form takes its place; back
 * cancels the sign-in.
 */
class AuthenticationActivity : AppCompatActivity() {

    private val request by lazy { requests[intent.getIntExtra(EXTRA_REQUEST, -1)] }

    private val viewModel: AuthViewModel by viewModels {
        AuthViewModel.createFactory(request?.first, request?.second)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The sign-in that asked lived in a process that is gone.
        val (authenticator, step) = request ?: return finish()
        hosts.put(authenticator, this)?.finish()
        viewModel.title.observe(this) { title = it }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, if (step is Authenticator.Step.Login) LoginFragment() else AuthWebFragment())
                .commit()
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val fragment = supportFragmentManager.findFragmentById(R.id.container)
                if ((fragment as? BackPressHandler)?.handleBackPress() != true) {
                    authenticator.cancelPending()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        request?.let { (authenticator, _) -> hosts.remove(authenticator, this) }
        if (isFinishing) requests.remove(intent.getIntExtra(EXTRA_REQUEST, -1))
    }

    companion object {
        private const val EXTRA_REQUEST = "request"

        /** The steps asked in this process, by the number their intent carries. */
        private val requests = ConcurrentHashMap<Int, Pair<Authenticator, Authenticator.Step>>()
        private val requestCount = AtomicInteger()

        /** The screen showing each authenticator's current step. */
        private val hosts = mutableMapOf<Authenticator, Activity>()

        fun createIntent(context: Context, authenticator: Authenticator, step: Authenticator.Step): Intent {
            val number = requestCount.incrementAndGet().also { requests[it] = authenticator to step }
            return Intent(context, AuthenticationActivity::class.java)
                .putExtra(EXTRA_REQUEST, number)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        fun hostOf(authenticator: Authenticator): Activity? = hosts[authenticator]
    }
}
