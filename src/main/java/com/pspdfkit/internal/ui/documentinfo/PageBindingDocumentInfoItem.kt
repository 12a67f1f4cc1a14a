/*
 * Shows a document's page binding as a document info entry with a localized label for left-edge or
 * right-edge binding. The entry is hidden when the binding is UNKNOWN. When parceled, the
 * binding's enum ordinal is written after the superclass data, and the parcel constructor reads it
 * back in that same order. CREATOR lets Android rebuild the item from a parcel.
 */
package com.pspdfkit.internal.ui.documentinfo

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.pspdfkit.R
import com.pspdfkit.document.PageBinding
import com.pspdfkit.internal.utilities.LocalizationUtils

internal class PageBindingDocumentInfoItem : DocumentInfoItem, Parcelable {

    var currentPageBinding: PageBinding

    constructor(context: Context, currentPageBinding: PageBinding) : super(
        Type.PAGE_BINDING,
        LocalizationUtils.getString(context, R.string.pspdf__page_binding),
        currentPageBinding . toString (),
        true
    ) {
        this.currentPageBinding = currentPageBinding
    }

    override fun getLabelValue(context: Context): String {
        // Any binding other than the two edges falls back to the unknown label.
        return when (currentPageBinding) {
            PageBinding.LEFT_EDGE -> LocalizationUtils.getString(context, R.string.pspdf__page_binding_left_edge)
            PageBinding.RIGHT_EDGE -> LocalizationUtils.getString(context, R.string.pspdf__page_binding_right_edge)
            else -> LocalizationUtils.getString(context, R.string.pspdf__page_binding_unknown)
        }
    }

    override fun isHidden(): Boolean = currentPageBinding == PageBinding.UNKNOWN

    override fun describeContents() = 0

    /* Parcelable implementation */

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super . writeToParcel (parcel,
            flags)
        // Only the ordinal is stored, so reading it back depends on PageBinding keeping the same
        // constant order.
        parcel . writeInt (currentPageBinding.ordinal)
    }

    internal constructor(parcel: Parcel) : super(parcel) {
        // An int outside the enum's range, such as one from a misaligned parcel, makes this array
        // index throw.
        currentPageBinding = PageBinding.values()[parcel . readInt () ]
    }

    @Suppress("unused")
    companion object CREATOR : Parcelable.Creator<PageBindingDocumentInfoItem> {
        override fun createFromParcel(parcel: Parcel) = PageBindingDocumentInfoItem(parcel)

        override fun newArray(size: Int) = arrayOfNulls<PageBindingDocumentInfoItem>(size)
    }
}
