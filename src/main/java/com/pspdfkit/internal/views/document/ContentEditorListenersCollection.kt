/*
 * Routes content-editing events to registered listeners, keeping one collection for mode changes
 * and one for content changes. Callers register or unregister listeners with the add and remove
 * methods. Each notify method walks the matching collection, calls the same callback on every
 * listener it holds and passes its arguments unchanged. Mode enter and exit go to mode listeners,
 * while content, selection, style and block start or finish events go to content listeners. After
 * clear, no notification reaches anyone until listeners are added again.
 */
package com.pspdfkit.internal.views.document

import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlockStyleInfo
import com.pspdfkit.internal.specialMode.ContentEditingEventDispatcher
import com.pspdfkit.internal.utilities.ListenerCollection
import com.pspdfkit.ui.special_mode.controller.ContentEditingController
import com.pspdfkit.ui.special_mode.manager.ContentEditingManager.OnContentEditingContentChangeListener
import com.pspdfkit.ui.special_mode.manager.ContentEditingManager.OnContentEditingModeChangeListener
import java.util.UUID

/**
 * Implements ContentEditingEventDispatcher, so code that holds only that interface can both
 * register listeners and fire events through this object.
 */
class ContentEditorListenersCollection : ContentEditingEventDispatcher {

    /** Holds all registered [OnContentEditingModeChangeListener] instances. */
    private val contentEditingModeChangeListeners = ListenerCollection<OnContentEditingModeChangeListener>()

    /** Holds all registered [OnContentEditingContentChangeListener] instances. */
    private val contentEditingContentChangeListeners = ListenerCollection<OnContentEditingContentChangeListener>()

    override fun addOnContentEditingContentChangeListener(listener: OnContentEditingContentChangeListener) {
        contentEditingContentChangeListeners.add(listener)
    }

    override fun addOnContentEditingModeChangeListener(listener: OnContentEditingModeChangeListener) {
        contentEditingModeChangeListeners.add(listener)
    }

    /**
     * Empties both collections at once, so a listener registered for only one kind is dropped as
     * well.
     */
    fun clear() {
        contentEditingModeChangeListeners.clear()
        contentEditingContentChangeListeners.clear()
    }

    /**
     * Only content listeners receive this event; mode listeners never do.
     */
    override fun notifyContentChanged(contentId: UUID) {
        contentEditingContentChangeListeners.forEach {
            it.onContentChange(contentId)
        }
    }

    /**
     * Enter and exit share the mode listener collection, so one registration receives both events.
     */
    override fun notifyContentEditingModeEntered(controller: ContentEditingController) {
        contentEditingModeChangeListeners.forEach {
            it.onEnterContentEditingMode(controller)
        }
    }

    override fun notifyContentEditingModeExited(controller: ContentEditingController) {
        contentEditingModeChangeListeners.forEach {
            it.onExitContentEditingMode(controller)
        }
    }

    /**
     * Indices, style and result are forwarded as given, and nothing here checks that the start
     * index is not after the end index.
     */
    override fun notifyContentSelectionChanged(contentId: UUID, newStartIndex: Int, newEndIndex: Int, styleInfo: StyleInfo, result: Boolean) {
        contentEditingContentChangeListeners.forEach {
            it.onContentSelectionChange(contentId, newStartIndex, newEndIndex, styleInfo, result)
        }
    }

    override fun notifyContentTextBlockStyleChanged(contentId: UUID, textBlockStyleInfo: TextBlockStyleInfo) {
        contentEditingContentChangeListeners.forEach {
            it.onTextBlockStyleChange(contentId, textBlockStyleInfo)
        }
    }

    override fun notifyFinishEditingContentBlock(contentId: UUID) {
        contentEditingContentChangeListeners.forEach {
            it.onFinishEditingContentBlock(contentId)
        }
    }

    override fun notifyStartEditingContentBlock(contentId: UUID) {
        contentEditingContentChangeListeners.forEach {
            it.onStartEditingContentBlock(contentId)
        }
    }

    /**
     * Removing from one collection leaves the other untouched, so a listener implementing both
     * interfaces must be removed from each.
     */
    override fun removeOnContentEditingContentChangeListener(listener: OnContentEditingContentChangeListener) {
        contentEditingContentChangeListeners.remove(listener)
    }

    override fun removeOnContentEditingModeChangeListener(listener: OnContentEditingModeChangeListener) {
        contentEditingModeChangeListeners.remove(listener)
    }
}
