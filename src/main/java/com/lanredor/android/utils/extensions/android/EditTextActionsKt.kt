/*
 * Attaches an editor-action listener that runs a closure for the done or search action, and
 * reports the event as handled only in those cases.
 */
package com.lanredor.android.utils.extensions.android

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText

fun EditText.setOnDoneAction(closure: () -> Unit) {
    // Done also fires for IME_NULL, but only on the key-down event, so the closure runs once per
    // key press.
    setOnEditorActionListener { _, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_DONE ||
            (actionId == EditorInfo.IME_NULL && event.action == KeyEvent.ACTION_DOWN)
        ) {
            closure()
            true
        } else {
            false
        }
    }
}

fun EditText.setOnSearchAction(closure: () -> Unit) {
    setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            closure()
            true
        } else {
            false
        }
    }
}
