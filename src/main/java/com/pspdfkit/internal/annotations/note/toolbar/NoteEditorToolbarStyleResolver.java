/*
 * Reads the undo, redo and delete toolbar icons from the theme's annotation editing icon style and
 * loads them once, in white, when constructed. NoteEditorToolbarManager builds one of these and
 * sets the three drawables on its menu items.
 */
package com.pspdfkit.internal.annotations.note.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.internal.utilities.ViewUtils;

@SuppressWarnings("NullableProblems")
class NoteEditorToolbarStyleResolver {

    @Nullable
    private final Drawable undoIconDrawable;

    @Nullable
    private final Drawable redoIconDrawable;

    @Nullable
    private final Drawable deleteIconDrawable;

    NoteEditorToolbarStyleResolver(@NonNull Context context) {
        // No attribute set is passed, so values come only from the style the theme assigns to the
        // icon style attribute.
        final TypedArray toolbarIconTypedArray = context.getTheme()
                .obtainStyledAttributes(null, R.styleable.pspdf__AnnotationEditingToolbarIcons,
                        R.attr.pspdf__annotationEditingToolbarIconsStyle, 0);

        // Each icon falls back to a built-in drawable when that style leaves its attribute unset.
        @DrawableRes final int undoIconResId = toolbarIconTypedArray
                .getResourceId(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__undoIcon, R.drawable.pspdf__ic_undo);
        @DrawableRes final int redoIconResId = toolbarIconTypedArray
                .getResourceId(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__redoIcon, R.drawable.pspdf__ic_redo);
        @DrawableRes final int deleteIconResId = toolbarIconTypedArray
                .getResourceId(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__deleteIcon, R.drawable.pspdf__ic_delete);

        // Only the resource IDs are needed, so the array is recycled before any drawable is
        // loaded.
        toolbarIconTypedArray.recycle();

        // White is passed here; setToolbarForegroundColor later retints these icons.
        this.undoIconDrawable = ViewUtils.getDrawable(context, undoIconResId, Color.WHITE);
        this.redoIconDrawable = ViewUtils.getDrawable(context, redoIconResId, Color.WHITE);
        this.deleteIconDrawable = ViewUtils.getDrawable(context, deleteIconResId, Color.WHITE);
    }

    @Nullable
    Drawable getDeleteIcon() {
        return deleteIconDrawable;
    }

    @Nullable
    Drawable getRedoIcon() {
        return redoIconDrawable;
    }

    @Nullable
    Drawable getUndoIcon() {
        return undoIconDrawable;
    }
}
