/*
 * Holds an annotation's extra actions, at most one per trigger event, in a hash map. Equality and
 * hashing delegate wholly to that map.
 */
package com.pspdfkit.internal.annotations.actions

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import java.util.Collections

class AdditionalActions(capacity: Int = 0) {
    private val actionsMap: HashMap<AnnotationTriggerEvent, Action> = HashMap(capacity)

    /**
     * Presizes the map to the source's size, then copies every pair.
     */
    constructor(map: Map<AnnotationTriggerEvent, Action>) : this(map.size) {
        this.actionsMap.putAll(map)
    }

    /**
     * Returns the map's live entry view, not a copy.
     */
    fun entrySet(): Set<Map.Entry<AnnotationTriggerEvent, Action>> {
        return actionsMap.entries
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AdditionalActions

        if (actionsMap != other.actionsMap) return false

        return true
    }

    fun getAction(triggerEvent: AnnotationTriggerEvent): Action? {
        return actionsMap[triggerEvent]
    }

    /**
     * Read-only view, so later setAction calls still show through it.
     */
    fun getAdditionalActionsMap(): Map<AnnotationTriggerEvent, Action> {
        return Collections.unmodifiableMap(actionsMap)
    }

    override fun hashCode(): Int {
        return actionsMap.hashCode()
    }

    fun isEmpty(): Boolean {
        return actionsMap.isEmpty()
    }

    /**
     * A null action removes the event's entry, so the map never holds null values and size counts
     * only real actions.
     */
    fun setAction(triggerEvent: AnnotationTriggerEvent, action: Action?) {
        if (action == null) {
            actionsMap.remove(triggerEvent)
        } else {
            actionsMap[triggerEvent] = action
        }
    }

    fun size(): Int {
        return actionsMap.size
    }
}
