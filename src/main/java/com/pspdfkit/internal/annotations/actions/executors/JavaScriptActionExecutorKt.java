/*
 * Holds a private log tag and a package-visible list of seven annotation trigger events named as
 * supported for JavaScript actions: mouse up and down, focus received and lost, cursor enter and
 * exit, and field format.
 */
package com.pspdfkit.internal.annotations.actions.executors;

import com.pspdfkit.annotations.actions.AnnotationTriggerEvent;

import java.util.List;

import kotlin.collections.u_2;

import wa.l_2;

public final class JavaScriptActionExecutorKt {
    @l_2
    private static final String LOG_TAG = "PSPDF.JsActionExecutor";
    /**
     * Package-private, unlike the tag, so code in this package can read it.
     */
    @l_2
    static final List<AnnotationTriggerEvent> SUPPORTED_TRIGGER_EVENTS = u_2.O(new AnnotationTriggerEvent[]{AnnotationTriggerEvent.MOUSE_UP, AnnotationTriggerEvent.MOUSE_DOWN, AnnotationTriggerEvent.RECEIVE_FOCUS, AnnotationTriggerEvent.LOOSE_FOCUS, AnnotationTriggerEvent.CURSOR_ENTERS, AnnotationTriggerEvent.CURSOR_EXITS, AnnotationTriggerEvent.FIELD_FORMAT});
}
