@file:JvmName("FormElementExtensions")

package com.pspdfkit.internal.forms

import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.annotations.actions.JavaScriptAction
import com.pspdfkit.datastructures.Range
import com.pspdfkit.forms.CheckBoxFormElement
import com.pspdfkit.forms.ChoiceFormElement
import com.pspdfkit.forms.ComboBoxFormElement
import com.pspdfkit.forms.FormElement
import com.pspdfkit.forms.RadioButtonFormElement
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.forms.TextInputFormat
import com.pspdfkit.internal.jni.NativeTextRange
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * Sets text of a form element asynchronously. Use this when running on UI thread or double check that this
 * is called using a worker thread scheduler.
 */
fun TextFormElement.setTextAsync(text: String): Single<Boolean> = executeAsync { setText(text) }

internal fun TextFormElement.executeKeystrokeEvent(
    contents: String,
    change: String,
    range: Range,
    willCommit: Boolean
): KeystrokeEventResult {
    val document = annotation.internal.internalDocument
    if (document != null && document.javaScriptProvider.isJavaScriptEnabled) {
        val result = formField.internal.nativeFormControl.executeKeystrokeEventForTextSelection(
            contents, change, NativeTextRange(range.startPosition, range.length, ArrayList(), ArrayList()),
            willCommit
        )
        if (result.error == null) {
            val event = result.event
            if (event == null || event.rc) {
                return KeystrokeEventResult(result.value?.stringValue, null)
            }
        }
        // Reached both on a script error and on a rejected event (rc false). A rejection without
        // an error gives null value and null message.
        return KeystrokeEventResult(null, result.error?.message)
    } else {
        // Without JavaScript or a document, the change is applied as typed. The text from
        // startPosition to endPosition is replaced by change, with no validation.
        return KeystrokeEventResult(
            contents.replaceRange(range.startPosition, range.endPosition, change).toString(),
            null
        )
    }
}

/**
 * Sets checked state of a form element asynchronously. Use this when running on UI thread or double check that this
 * is called using a worker thread scheduler.
 */
fun CheckBoxFormElement.toggleSelectionAsync(): Single<Boolean> = executeAsync { toggleSelection() }

/**
 * Selects a radio button. Use this when running on UI thread or double check that this is called using a worker
 * thread scheduler.
 */
fun RadioButtonFormElement.selectAsync(): Single<Boolean> = executeAsync { select() }

/**
 * Returns the format argument of the keystroke JavaScript action, if any.
 */
internal fun FormElement.getFormatString(): String? {
    val keystrokeAction = getJavaScriptActionString() ?: return null

    // The greedy prefix makes this match the last `("…")` argument. For example,
    // `AFDate_KeystrokeEx("mm/dd/yyyy")` yields `mm/dd/yyyy`. Single-quoted arguments are not
    // matched.
    return Regex("AF\\w+_Keystroke.*\\(\"(.*)\"\\)").find(keystrokeAction)?.groupValues?.get(1)
}

/**
 * Get input format of this form element
 */
internal fun FormElement.getInputFormat(): TextInputFormat {
    val keystrokeAction = getJavaScriptActionString() ?: return TextInputFormat.NORMAL

    // Only a script that starts with the prefix counts. Leading whitespace or other code before it
    // gives NORMAL.
    return if (keystrokeAction.startsWith("AFNumber_Keystroke")) {
        TextInputFormat.NUMBER
    } else if (keystrokeAction.startsWith("AFDate_Keystroke")) {
        TextInputFormat.DATE
    } else if (keystrokeAction.startsWith("AFTime_Keystroke")) {
        TextInputFormat.TIME
    } else {
        TextInputFormat.NORMAL
    }
}

internal fun FormElement.getJavaScriptActionString(): String? {
    // The widget annotation's own action wins over the field's. Actions that are not JavaScript
    // are treated as absent.
    val action = annotation.internal.getAdditionalAction(AnnotationTriggerEvent.FORM_CHANGED) as? JavaScriptAction
        ?: formField.getAdditionalAction(AnnotationTriggerEvent.FORM_CHANGED) as? JavaScriptAction
        ?: return null
    return action.script
}

private fun ChoiceFormElement.getOptionIndex(label: String): Int {
    return options.indexOfFirst { it.label == label }
}

private fun ChoiceFormElement.isOption(label: String): Boolean {
    return getOptionIndex(label) >= 0
}

/**
 * The current contents of the choice form element as displayed to the user.
 */
internal fun ChoiceFormElement.getContents(): String {
    if (this is ComboBoxFormElement) {
        val customText = customText
        if (customText != null) {
            return customText
        }
    }
    // Labels are joined with commas, which is the form setContents parses back.
    return selectedIndexes.joinToString(",") { options[it].label }
}

/**
 * Sets the contents of the choice form element from the text displayed to the user.
 */
internal fun ChoiceFormElement.setContents(contents: String?) {
    if (contents == null) {
        if (this is ComboBoxFormElement) {
            setCustomText(null)
        }
        selectedIndexes = emptyList()
        return
    }
    // Exact match is tried before splitting, so a single label that contains a comma is not split.
    val indexOfFirstOption = getOptionIndex(contents)
    // Check if it is the exact value.
    if (indexOfFirstOption >= 0) {
        selectedIndexes = listOf(indexOfFirstOption)
        return
    }
    // Check if it is a comma-separated list of values.
    val list = contents.split(",")
    // Every part must equal a label exactly, with no trimming, so "a, b" fails on " b". Repeated
    // labels give repeated indexes.
    if (list.all { isOption(it) }) {
        selectedIndexes = list.map { getOptionIndex(it) }
        return
    }
    // Value is not contained in the list.
    if (this is ComboBoxFormElement) {
        setCustomText(contents)
    }
}

/**
 * Sets the selected indexes of the form element to a new value.
 *
 * To select no value in a combo box or list box pass an empty list.
 *
 * This will clear all current selections. To add or remove selections, get the indexes via [selectedIndexes], add or
 * remove indexes, then call this method with the resulting array.
 *
 * - parameter selectedIndexes: An array of integers which correspond to `options[index]` for each selected
 *             option. If empty, all options will be deselected.
 */
internal fun ChoiceFormElement.setSelectedIndexesAsync(selectedIndexes: List<Int>) = executeAsyncCompletable {
    // The indexes are set first so that getContents passes the new selection to the keystroke
    // event.
    this.selectedIndexes = selectedIndexes
    executeKeystrokeEventAndUpdateContents()
}

/**
 * Executes the JavaScript keystroke event and updates the contents with its result.
 */
internal fun ChoiceFormElement.executeKeystrokeEventAndUpdateContents() {
    val (value, error) = executeKeystrokeEvent(getContents())
    // A rejected event with no message gives a null value, so the contents are left as they are.
    if (error == null && value != null) {
        setContents(value)
    }
}

/**
 * Executes the JavaScript keystroke event.
 */
internal fun ChoiceFormElement.executeKeystrokeEvent(contents: String): KeystrokeEventResult {
    val document = annotation.internal.internalDocument
    if (document != null && document.javaScriptProvider.isJavaScriptEnabled) {
        val result =
            formField.internal.nativeFormControl.executeKeystrokeEventForComboOrListFields(
                contents
            )
        if (result.error == null) {
            val event = result.event
            if (event == null || event.rc) {
                return KeystrokeEventResult(result.value?.stringValue, null)
            }
        }
        return KeystrokeEventResult(null, result.error?.message)
    } else {
        return KeystrokeEventResult(contents, null)
    }
}

/**
 * Sets combo box element custom value.
 */
fun ComboBoxFormElement.setCustomValueAsync(customValue: String?) = executeAsync {
    // The keystroke event runs only if setCustomText reports success; otherwise the result is
    // false.
    if (setCustomText(customValue)) {
        executeKeystrokeEventAndUpdateContents()
        true
    } else {
        false
    }
}

/**
 * Runs [block] on the document's metadata scheduler, failing if the element is not attached to a document.
 */
@JvmName("executeAsync")
fun FormElement.executeAsyncCompletable(block: (FormElement) -> Unit): Completable {
    // The block runs lazily on subscription, on the metadata scheduler. A detached element fails
    // at subscription instead of throwing here.
    return annotation.internal.internalDocument?.let { document ->
        Completable.fromAction { block(this) }.subscribeOn(document.getMetadataScheduler(5))
    } ?: Completable.error(IllegalStateException("Can't set value to form elements that are not attached to a document!"))
}

/**
 * Runs [block] on the document's metadata scheduler, failing if the element is not attached to a document.
 */
fun <R> FormElement.executeAsync(block: FormElement.() -> R): Single<R> {
    return annotation.internal.internalDocument?.let { document ->
        Single.fromCallable { block() }.subscribeOn(document.getMetadataScheduler(5))
    } ?: Single.error(IllegalStateException("Can't set value to form elements that are not attached to a document!"))
}
