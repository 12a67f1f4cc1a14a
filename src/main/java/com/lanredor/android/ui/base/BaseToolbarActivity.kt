package com.lanredor.android.ui.base

import android.os.Bundle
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        findViewById<Toolbar>(R.id.toolbar)?.let { setSupportActionBar(it) }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initData()
        initView()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
