/*
 * Reuses a parent dialog title style through DialogTitleViewStyleWrapper, overriding only the
 * close button icon with a check drawable.
 */
package com.pspdfkit.internal.ui.dialog.utils

import com.pspdfkit.R

internal class DialogTitleViewStyle_CheckAsCloseIcon internal constructor(parentStyle: DialogTitleView.DialogTitleViewStyle) :
    DialogTitleViewStyleWrapper(parentStyle) {
    override val closeButtonIcon: Int
        get() = R.drawable.pspdf__ic_check
}
