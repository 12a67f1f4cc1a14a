package com.lanredor.android.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.lanredor.android.R
import shinetechzz.com.vcleaders.presenter.base.BasePresenter

/**
 * A screen made of one layout: once its view exists it reads its arguments ([initData]), sets up
 * its views ([setupViews]) and loads its content ([loadData]). Its options menu, if any, joins the
 * host's.
 */
abstract class BaseFragment<P : BasePresenter<*>> : Fragment() {

    lateinit var presenter: P

    @LayoutRes
    abstract fun getLayoutId(): Int

    open fun initData() {}

    open fun setupViews() {}

    open fun loadData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        setupViews()
        loadData()
    }

    /** Shows the layout's progress bar, if it has one, while the request [requestCode] runs. */
    fun showLoading(requestCode: Int) {
        view?.findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
    }

    fun hideLoading(requestCode: Int) {
        view?.findViewById<View>(R.id.progressBar)?.visibility = View.GONE
    }
}
