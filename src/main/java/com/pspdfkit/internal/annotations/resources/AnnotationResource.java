/*
 * Base for annotation resources that keeps two independent flags, modified and
 * needs-syncing-to-core, which only subclasses can set and any caller can read. Hooks surround
 * syncing properties to a native annotation: the before-hook returns false unless overridden, and
 * the after-hook is abstract.
 */
package com.pspdfkit.internal.annotations.resources;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public abstract class AnnotationResource {
    public static final int $stable = 8;
    private boolean isModified;
    private boolean needsSyncingToCore;

    protected final void setModified(boolean isModified) {
        this.isModified = isModified;
    }

    protected final void setNeedsSyncingToCore(boolean needsSyncingToCore) {
        this.needsSyncingToCore = needsSyncingToCore;
    }

    /**
     * Clears only the modified flag; needsSyncingToCore keeps its value.
     */
    public final void clearModified() {
        this.isModified = false;
    }

    public void detachFromNativeAnnotation() {
    }

    public final boolean getNeedsSyncingToCore() {
        return this.needsSyncingToCore;
    }

    public final boolean isModified() {
        return this.isModified;
    }

    public abstract boolean onAfterSyncPropertiesToNativeAnnotation();

    public boolean onBeforeSyncPropertiesToNativeAnnotation() {
        return false;
    }
}
