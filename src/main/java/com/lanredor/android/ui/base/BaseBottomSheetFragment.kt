package com.lanredor.android.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import shinetechzz.com.vcleaders.presenter.base.BasePresenter

/**
 * A bottom sheet with a presenter: once its view exists it makes its presenter ([createPresenter]),
 * fills its views ([initView]) and its data ([initData]); it lets the presenter go when destroyed.
 * Its view is its layout ([getLayoutId]) unless the subclass makes its own.
 */
abstract class BaseBottomSheetFragment<P : BasePresenter<*>> : BottomSheetDialogFragment() {

    lateinit var presenter: P

    @LayoutRes
    open fun getLayoutId(): Int = 0

    abstract fun createPresenter()

    open fun initView() {}

    open fun initData() {}

    open fun detachPresenter() {
        presenter.detachView()
    }

    /** How many times a failed load is tried again. */
    open fun getRetryCount() = 0

    open fun onShown() {}

    open fun onHidden() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createPresenter()
        initView()
        initData()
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
        if (this::presenter.isInitialized) detachPresenter()
        super.onDestroy()
    }
}
