/*
 * Runs a HideAction by loading its target annotations, rewriting their visibility flags on the
 * main thread and then telling the document view once that they all changed. Failures of the
 * lookup are only logged.
 */
package com.pspdfkit.internal.annotations.actions.executors

import com.pspdfkit.annotations.AnnotationFlags
import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.HideAction
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class HideActionExecutor(private val documentView: DocumentView) : ActionExecutor<HideAction> {

    override fun executeAction(action: HideAction, sender: ActionSender?): Boolean {
        val document = documentView.document ?: return false

        action.getAnnotationsAsync(document)
            .y4(AndroidSchedulers.mainThread())
            .l6({ annotations ->
                annotations.forEach { annotation ->
                    // Make annotation visible regardless of it's current state.
                    val newFlags = annotation.flags
                    // Clearing these first leaves HIDDEN as the only flag that decides visibility.
                    // For example, flags {INVISIBLE, PRINT} become {PRINT, HIDDEN} when shouldHide
                    // is true and just {PRINT} when it is false.
                    newFlags.remove(AnnotationFlags.INVISIBLE)
                    newFlags.remove(AnnotationFlags.NOVIEW)

                    // Set hidden flag.
                    if (action.shouldHide()) {
                        newFlags.add(AnnotationFlags.HIDDEN)
                    } else {
                        newFlags.remove(AnnotationFlags.HIDDEN)
                    }

                    // Set the new flags back to the annotation.
                    annotation.flags = newFlags
                }

                documentView.notifyAnnotationsHaveChanged(annotations)
            }, { throwable ->
                PdfLog.e(TAG, throwable, "Error while executing hide action.")
            })

        // Returned as soon as the lookup starts, even if it later fails.
        return true
    }

    companion object {
        private const val TAG = "PSPDF.HideActionExec"
    }
}
