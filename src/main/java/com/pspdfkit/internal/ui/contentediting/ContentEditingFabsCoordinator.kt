/*
 * Lets two floating buttons add a text block to a visible page, and shows those buttons only while
 * content editing mode is active. Construction sets the click handlers, registers a mode listener
 * on the document view and registers the coordinator as a document listener. If no document view
 * exists yet, onDocumentLoaded retries the mode listener install. Mode entry and page changes
 * decide whether the second button appears, and with it which side the first button sits on.
 * unbind removes both listeners.
 */
package com.pspdfkit.internal.ui.contentediting

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.listeners.DocumentListener
import com.pspdfkit.ui.PSPDFKitViews
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.special_mode.controller.ContentEditingController
import com.pspdfkit.ui.special_mode.manager.ContentEditingManager.OnContentEditingModeChangeListener

internal class ContentEditingFabsCoordinator(
    private val fragment: PdfFragment,
    private val views: PSPDFKitViews,
    private val configuration: PdfConfiguration,
) : DocumentListener {
    /**
     * Kept so the install runs at most once and unbind can remove the same instance.
     */
    private var contentEditingListener: OnContentEditingModeChangeListener? = null

    init {
        // Buttons are read from views only here, so a button added to views later gets no click
        // handler.
        configureButtonClickListeners()
        installContentEditingListener()
        installDocumentListener()
    }

    private fun configureButtonClickListener(
        button: FloatingActionButton?,
        choosePageIndex: (List<Int>) -> Int,
    ) {
        // Visible pages are read at click time, so the target follows the current scroll position.
        // An empty list does nothing.
        button?.setOnClickListener { fab ->
            val documentView = this.documentView
            val visiblePages = documentView?.visiblePages
            if (visiblePages != null && visiblePages.isNotEmpty()) {
                val pageIndex = choosePageIndex(visiblePages)
                // A negative index from the chooser skips text block creation.
                if (pageIndex >= 0) {
                    this.documentView?.contentEditingHandler
                        ?.createTextBlockAndStartEditing(pageIndex)
                }
            }
        }
    }

    private fun configureButtonClickListeners() {
        // With pages [4, 5] visible, the main button targets page 4 and the second button targets
        // page 5. With one page visible, both buttons pick that page.
        configureButtonClickListener(
            button = mainPageButton,
            choosePageIndex = { it.first() },
        )

        configureButtonClickListener(
            button = secondPageButton,
            choosePageIndex = { it.last() },
        )
    }

    private val document: PdfDocument?
        get() = fragment.document

    private val documentView: DocumentView?
        get() = fragment.internal.viewCoordinator.documentView

    private val mainPageButton: FloatingActionButton?
        get() = views.mainPageCreateTextBlockButton

    private val secondPageButton: FloatingActionButton?
        get() = views.secondPageCreateTextBlockButton

    private val secondPageButtonParent: View?
        get() = secondPageButton?.parent as? View

    private fun installContentEditingListener() {
        if (contentEditingListener != null) {
            return
        }

        // Returns without setting the field when there is no document view, which lets a later
        // onDocumentLoaded call install the listener.
        val documentView = this.documentView ?: return

        contentEditingListener = object : OnContentEditingModeChangeListener {
            override fun onEnterContentEditingMode(controller: ContentEditingController) {
                // Refreshed before the container is shown, so the layout is already right when the
                // buttons appear.
                updateSecondPageButtonVisibility()

                views.createTextBlockButtonsContainer?.visibility = View.VISIBLE
            }

            override fun onExitContentEditingMode(controller: ContentEditingController) {
                // INVISIBLE keeps the container's space in the layout, unlike GONE.
                views.createTextBlockButtonsContainer?.visibility = View.INVISIBLE
            }
        }.also {
            documentView.contentEditingManager.addOnContentEditingModeChangeListener(it)
        }
    }

    private fun installDocumentListener() {
        fragment.addDocumentListener(this)
    }

    private fun showSecondPageButton(visible: Boolean) {
        if (secondPageButton == null) return

        // Hides the parent view, not just the button. GONE frees its space.
        secondPageButtonParent?.visibility = if (visible) View.VISIBLE else View.GONE

        val params = mainPageButton?.layoutParams as? FrameLayout.LayoutParams
        if (params != null) {
            // With both buttons showing, the main one moves to START and leaves END for the
            // second. When it is shown alone, it returns to END.
            params.gravity = if (visible) Gravity.START else Gravity.END
            mainPageButton?.layoutParams = params
        }
    }

    private fun updateSecondPageButtonVisibility() {
        val visiblePages = this.documentView?.visiblePages
        // A null page list leaves visibility untouched. Two or more visible pages show the second
        // button.
        if (visiblePages != null) showSecondPageButton(visiblePages.size > 1)
    }

    override fun onDocumentLoaded(document: PdfDocument) {
        installContentEditingListener()
    }

    override fun onPageChanged(document: PdfDocument, pageIndex: Int) {
        // The second button shows only when the fragment reports a sibling page for the new page,
        // meaning an index of 0 or more.
        showSecondPageButton(fragment.getSiblingPageIndex(pageIndex) >= 0)
    }

    /**
     * Unbinds this coordinator from the document view. Removes all installed listeners.
     */
    fun unbind() {
        fragment.removeDocumentListener(this)

        // The mode listener is removed only if a document view still exists. The field is not
        // cleared.
        contentEditingListener?.also { listener ->
            documentView?.contentEditingManager?.removeOnContentEditingModeChangeListener(listener)
        }
    }
}
