package com.lanredor.android.ui.base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.lanredor.android.R
import shinetechzz.com.vcleaders.presenter.base.BasePresenter

/**
 * A screen made of one layout, with an up button in its toolbar (R.id.toolbar) if it has one: it reads its intent
 * ([initData]), then fills its views ([initView]).
 */
abstract class BaseToolbarActivity<P : BasePresenter<*>> : AppCompatActivity() {

    lateinit var presenter: P

    @LayoutRes
    abstract fun getLayoutId(): Int

    open fun initData() {}

    open fun initView() {}

    open fun initEvent() {}

    open fun loadData() {}

    open fun onDestroyView() {}

    /** Sets the screen's presenter, which reports to this screen. */
    @Suppress("UNCHECKED_CAST")
    @JvmName("attachPresenter")
    fun setPresenter(presenter: P) {
        this.presenter = presenter
        (presenter as BasePresenter<Any>).attachView(this)
    }

    fun getActivityContext(): Context = this

    /** Shows the layout's progress bar, if it has one, while the request [requestCode] runs. */
    fun showLoading(requestCode: Int) {
        findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        findViewById<Toolbar>(R.id.toolbar)?.let { setSupportActionBar(it) }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initData()
        initView()
        initEvent()
        loadData()
    }

    override fun onDestroy() {
        onDestroyView()
        if (::presenter.isInitialized) presenter.detachView()
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
