/*
 * Shows one stored Authentication passed in through the intent and lets the user open its
 * bookshelf feed, disconnect it by deleting its stored credentials, or remove the account.
 * initData reads mAuthentication from the intent extra, and initView, loadData and the click
 * handlers all read it, so none of them may run before initData. The activity is its own coroutine
 * scope on the main dispatcher, while presenter calls run on a two-thread pool that onDestroy
 * closes. The presenter answers through the listener callbacks: onFeedLoaded reveals the bookshelf
 * row and onAuthenticationDeleted broadcasts an event and closes the screen.
 */
package com.lanredor.android.ui.setting

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lanredor.android.R
import com.lanredor.android.bean.event.AuthenticationDeletedEvent
import com.lanredor.android.bean.event.BookshelfRefreshEvent
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.presenter.impl.AuthenticationPresenterImpl
import com.lanredor.android.ui.base.BaseToolbarActivity
import com.lanredor.android.ui.opds.OPDSActivity
import com.lanredor.android.ui.opds.auth.AuthenticationCredentialsDao
import com.lanredor.android.ui.opds.auth.isAuthenticated
import com.lanredor.android.utils.DebugLog
import contract.AuthenticationContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext
import org.greenrobot.eventbus.EventBus
import org.readium.r2.shared.opds.ParseData
import org.readium.r2.shared.publication.Link
import kotlin.coroutines.CoroutineContext

/**
 * 账户管理 详情
 *
 */
class AccountManageDetailActivity :
    BaseToolbarActivity<AuthenticationPresenterImpl>(),
    AuthenticationContract.AccountActionListener,
    CoroutineScope {
    /**
     * start stores the Authentication under EXTRA_DATA, and initData reads it back with
     * getSerializableExtra under that same key.
     */
    companion object Launcher {
        val EXTRA_DATA: String = "data"

        fun start(context: Context, authentication: Authentication) {
            val intent = Intent(
                context,
                AccountManageDetailActivity::class.java
            )
            intent.putExtra(EXTRA_DATA, authentication)
            context.startActivity(intent)
        }
    }

    /**
     * Presenter requests are launched on these two threads to keep them off the main thread;
     * onDestroy closes the pool.
     */
    val backgroundDispatcher = newFixedThreadPoolContext(2, "bg")
    private val authManager by lazy { AuthenticationCredentialsDao(this) }
    lateinit var mAuthentication: Authentication
    /**
     * A launch with no dispatcher runs on the UI thread, so the view changes inside those blocks
     * need no runOnUiThread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    override fun getLayoutId(): Int {
        return R.layout.activity_account_manage_detail
    }

    override fun initData() {
        setPresenter(AuthenticationPresenterImpl())
        // The cast throws if the extra is missing or is not an Authentication, so every entry
        // point must supply it.
        mAuthentication = intent.getSerializableExtra(EXTRA_DATA) as Authentication
    }

    override fun initView() {
        super.initView()

        setTitle(mAuthentication.title)
        findViewById<TextView>(R.id.tv_title).text = mAuthentication.title
        findViewById<TextView>(R.id.tv_remove).setOnClickListener { view -> onRemoveClick(view) }
        findViewById<LinearLayout>(R.id.ll_disconnect).setOnClickListener { view -> onDisconnectClick(view) }

        // The result of isAuthenticated decides whether the disconnect row and its divider are
        // shown.
        launch {
            val authenticated = mAuthentication.isAuthenticated(this@AccountManageDetailActivity)
            setDisconnectViewsVisible(authenticated)
        }
        // The readonly check runs second, so it wins: with canDelete and isReadonly both true the
        // remove button ends up hidden. With neither flag set, the layout's own visibility stays.
        if (mAuthentication.permissions.canDelete) {
            DebugLog.logMessage("mAuthentication.canRemove===")
            setRemoveVisible(true)
        }
        if (mAuthentication.permissions.isReadonly) {
            DebugLog.logMessage("mAuthentication.isReadonly===")
            setRemoveVisible(false)
        }
    }

    override fun loadData() {
        showLoading(1006)
        // The presenter reports back through onFeedLoaded, which can arrive on a pool thread.
        launch(backgroundDispatcher) {
            presenter.getBookShelfBooks(this@AccountManageDetailActivity, mAuthentication)
        }
    }

    /**
     * Repeated calls only replace the click listener, so the row always opens the newest moreLink.
     */
    private fun showBookshelfLink(moreLink: Link) {
        findViewById<LinearLayout>(R.id.ll_bookshelf).visibility = View.VISIBLE
        findViewById<View>(R.id.line_bookshelf).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_bookshelf).setOnClickListener { view ->
            openMoreLink(moreLink, view)
        }
    }

    private fun openMoreLink(moreLink: Link, view: View) {
        OPDSActivity.openLink(getActivityContext(), moreLink)
    }

    /**
     * The row and its divider line are always toggled together; GONE also frees their layout
     * space.
     */
    private fun setDisconnectViewsVisible(visible: Boolean) {
        if (visible) {
            findViewById<LinearLayout>(R.id.ll_disconnect).visibility = View.VISIBLE
            findViewById<View>(R.id.line_disconnect).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_disconnect).visibility = View.GONE
            findViewById<View>(R.id.line_disconnect).visibility = View.GONE
        }
    }

    private fun setRemoveVisible(visible: Boolean) {
        if (visible) {
            findViewById<TextView>(R.id.tv_remove).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_remove).visibility = View.GONE
        }
    }

    /**
     * On success the presenter is expected to call onAuthenticationDeleted, which closes this
     * screen.
     */
    private fun onRemoveClick(view: View) {
        launch(backgroundDispatcher) {
            presenter.deleteAuthentication(this@AccountManageDetailActivity, mAuthentication)
        }
    }

    /**
     * Credentials are deleted by identifier, and BookshelfRefreshEvent lets subscribers reload.
     * Only then is the row hidden, so the button cannot be pressed again.
     */
    private fun onDisconnectClick(view: View) {
        launch {
            authManager.deleteCredentials(mAuthentication.identifier)
            EventBus.getDefault().post(BookshelfRefreshEvent())
            setDisconnectViewsVisible(false)
        }
    }

    override fun onRetry() {
    }

    override fun onFeedLoaded(data: ParseData?, moreLink: Link, title: String) {
        // The bookshelf views are touched on the UI thread because this callback can run on a
        // background pool thread.
        runOnUiThread { showBookshelfLink(moreLink) }
    }

    /**
     * Subscribers to AuthenticationDeletedEvent can refresh their account lists before this screen
     * finishes.
     */
    override fun onAuthenticationDeleted(authentication: Authentication) {
        EventBus.getDefault().post(
            AuthenticationDeletedEvent(
                true
            )
        )
        finish()
    }

    override fun onAccountSelected(authentication: Authentication) {

    }

    override fun onLoadStarted() {
    }

    override fun onLoadCompleted() {
    }

    override fun initEvent() {
    }

    override fun onLoadFailed() {
    }

    override fun onDestroyView() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // The pool is closed so its threads do not outlive the activity.
        backgroundDispatcher.close()
    }
}
