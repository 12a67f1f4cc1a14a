/*
 * Holds the stamp picker's state in two state flows, a StampData value and an optional custom
 * StampPickerItem, and exposes each one read-only. Callers can replace the whole StampData, or
 * change one field through copy so the other fields keep their current values. The Factory builds
 * the view model with no arguments and ignores the extras.
 */
package com.pspdfkit.internal.ui.dialog.stamps

import android.graphics.PointF
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.pspdfkit.annotations.stamps.StampPickerItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal class StampPickerViewmodel : ViewModel() {

    private val _stampData = MutableStateFlow(StampData())
    val stampData = _stampData.asStateFlow()
    private val _customStamp = MutableStateFlow<StampPickerItem?>(null)
    val customStampAnnotation = _customStamp.asStateFlow()

    /**
     * Replaces the whole StampData, so any field changed earlier through the single-field updaters
     * is lost.
     */
    fun updateStampData(data: StampData) {
        _stampData.update { data }
    }

    fun updateCustomStampAnnotation(item: StampPickerItem?) {
        _customStamp.update { item }
    }

    fun updateTouchedPoint(point: PointF?) {
        _stampData.update { it.copy(touchedPoint = point) }
    }

    fun updatePageIndex(pageIndex: Int) {
        _stampData.update { it.copy(pageIndex = pageIndex) }
    }

    fun updateStampCreatorOpen(isOpened: Boolean) {
        _stampData.update { it.copy(isStampCreatorOpen = isOpened) }
    }

    companion object {
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // The cast is unchecked because create is generic in T, yet it returns a
            // StampPickerViewmodel whatever class is requested.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                StampPickerViewmodel() as T
        }
    }
}
