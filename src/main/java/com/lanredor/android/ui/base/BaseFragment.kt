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
 * A screen section with a presenter: inflates [getLayoutId], asks for its presenter before the
 * view is made, and sets the views up once it exists.
 */
abstract class BaseFragment<P : Any> : Fragment() {

    lateinit var presenter: P

    @LayoutRes
    abstract fun getLayoutId(): Int

    open fun initPresenter() {}

    open fun setupViews() {}

    open fun onViewReady() {}

    fun attachPresenter(presenter: P) {
        this.presenter = presenter
        @Suppress("UNCHECKED_CAST")
        (presenter as? BasePresenter<Any>)?.attachView(this)
    }

    /** Hides the layout's progress bar; [state] is the loading state that ended. */
    fun hideLoading(state: Int) {
        view?.findViewById<View>(R.id.progressBar)?.visibility = View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initPresenter()
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        onViewReady()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (::presenter.isInitialized) (presenter as? BasePresenter<*>)?.detachView()
    }
}
