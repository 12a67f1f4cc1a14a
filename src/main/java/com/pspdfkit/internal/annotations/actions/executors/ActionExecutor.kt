package com.pspdfkit.internal.annotations.actions.executors

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionSender

/**
 * Runs one action type; the sender is optional and defaults to null.
 */
interface ActionExecutor<T : Action> {

    /**
     * Executes given [action]. If the action is executed, return `true`, or `false` otherwise.
     */
    fun executeAction(action: T, sender: ActionSender? = null): Boolean
}
