package com.lanredor.android.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import shinetechzz.com.vcleaders.presenter.base.BasePresenter

/**
 * A bottom sheet made of one layout: once its view exists it makes its presenter
 * ([createPresenter]), fills its views ([initView]) and its data ([initData]).
 */
abstract class BaseBottomSheetFragment<P : BasePresenter<*>> : BottomSheetDialogFragment() {

    lateinit var presenter: P

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun createPresenter()

    open fun initView() {}

    open fun initData() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createPresenter()
        initView()
        initData()
    }
}
