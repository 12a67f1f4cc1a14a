package com.lanredor.android.ui.base

import android.os.Bundle
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import shinetechzz.com.vcleaders.presenter.base.BasePresenter

/**
 * A bottom sheet with a presenter: the subclass creates it, the sheet lets it go when destroyed.
 */
abstract class BaseBottomSheetFragment<T : BasePresenter<*>> : BottomSheetDialogFragment() {

    lateinit var presenter: T

    abstract fun createPresenter()

    abstract fun initView()

    open fun detachPresenter() {
        presenter.detachView()
    }

    /** How many times a failed load is tried again. */
    open fun getRetryCount() = 0

    open fun onShown() {}

    open fun onHidden() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createPresenter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onStart() {
        super.onStart()
        onShown()
    }

    override fun onStop() {
        onHidden()
        super.onStop()
    }

    override fun onDestroy() {
        detachPresenter()
        super.onDestroy()
    }
}
