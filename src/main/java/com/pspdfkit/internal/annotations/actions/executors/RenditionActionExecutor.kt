/*
 * Runs a RenditionAction by resolving its screen annotation and then, on the main thread, handing
 * the action to the media player of the page view showing that annotation.
 */
package com.pspdfkit.internal.annotations.actions.executors

import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.RenditionAction
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class RenditionActionExecutor(private val documentView: DocumentView) : ActionExecutor<RenditionAction> {

    override fun executeAction(action: RenditionAction, sender: ActionSender?): Boolean {
        val document = documentView.document ?: return false
        action.getScreenAnnotationAsync(document)
                .o1(AndroidSchedulers.mainThread())
                .S1({ screen ->
                    val viewHolder = documentView.getChildWithPageIndex(screen.pageIndex)
                    // If the page has no view or its view has no media player, the action is
                    // dropped without a log.
                    if (viewHolder != null) {
                        val mediaPlayer = viewHolder.mediaPlayer
                        if (mediaPlayer != null) {
                            mediaPlayer.executeRenditionAction(action)
                        }
                    }
                }, {
                    PdfLog.e(TAG, "Trying to execute RenditionAction not pointing to any Screen annotation.")
                })

        // True only signals that resolution started. A failed lookup is logged by the error
        // callback instead.
        return true
    }

    companion object {

        private const val TAG = "PSPDF.RenditionActExec"
    }
}
