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
 * A screen made of one layout, with a presenter: it asks for its presenter ([initPresenter]) before
 * the view is made; once the view exists it reads its arguments ([initData]), sets up its views
 * ([setupViews]), loads its content ([loadData]) and is ready ([onViewReady]). Its options menu, if
 * any, joins the host's.
 */
abstract class BaseFragment<P : Any> : Fragment() {

    lateinit var presenter: P

    @LayoutRes
    abstract fun getLayoutId(): Int

    open fun initPresenter() {}

    open fun initData() {}

    open fun setupViews() {}

    open fun loadData() {}

    open fun onViewReady() {}

    fun attachPresenter(presenter: P) {
        this.presenter = presenter
        @Suppress("UNCHECKED_CAST")
        (presenter as? BasePresenter<Any>)?.attachView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initPresenter()
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        setupViews()
        loadData()
        onViewReady()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (::presenter.isInitialized) (presenter as? BasePresenter<*>)?.detachView()
    }

    /** Shows the layout's progress bar, if it has one, while the request [requestCode] runs. */
    fun showLoading(requestCode: Int) {
        view?.findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
    }

    /** Hides the layout's progress bar; [requestCode] is the request that ended. */
    fun hideLoading(requestCode: Int) {
        view?.findViewById<View>(R.id.progressBar)?.visibility = View.GONE
    }
}
