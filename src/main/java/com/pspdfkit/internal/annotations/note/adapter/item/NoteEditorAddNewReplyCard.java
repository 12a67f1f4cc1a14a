package com.pspdfkit.internal.annotations.note.adapter.item;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;

import java.util.HashSet;
import java.util.Set;

/**
 * Placeholder card that stands for the "Add New Reply" text box.
 */
public class NoteEditorAddNewReplyCard implements NoteEditorContentCard {

    @NonNull
    @Override
    public String getAuthorName() {
        return "";
    }

    @Nullable
    @Override
    public String getSubject() {
        return "";
    }

    @NonNull
    @Override
    public String getCreationDateText() {
        return "";
    }

    @NonNull
    @Override
    public String getContentText() {
        return "";
    }

    /**
     * Setters ignore their input, so the getters keep returning the same fixed values.
     */
    @Override
    public void setContentText(@Nullable String contentText) {
        // No-op.
    }

    @Override
    public int getColor() {
        // Transparent so the placeholder carries no annotation color.
        return Color.TRANSPARENT;
    }

    @Override
    public void setColor(int newColor) {
        // No-op.
    }

    @Nullable
    @Override
    public String getIconName() {
        return null;
    }

    @Override
    public void setIconName(@Nullable String iconName) {
        // No-op.
    }

    @NonNull
    @Override
    public AnnotationType getAnnotationType() {
        return AnnotationType.NONE;
    }

    @Nullable
    @Override
    public Annotation getAnnotation() {
        // No annotation backs the placeholder, so callers must handle null here.
        return null;
    }

    @Override
    public long getId() {
        // Every placeholder reports the fixed id 0; it is not taken from an annotation object
        // number.
        return 0;
    }

    @Override
    public boolean isContentEditingTextAreaEnabled() {
        // Always true because this card is the text box where a new reply is typed.
        return true;
    }

    @Override
    public boolean isReviewStatusBoxExpanded() {
        return false;
    }

    @Override
    public void setReviewStatusBoxExpanded(boolean shouldBeExpanded) {
        // No-op.
    }

    /**
     * @return false because the "comment" is being added to the existing note and not to a new one.
     */
    @Override
    public boolean prefersExplicitInteractionForCommentCreation() {
        return false;
    }

    /**
     * @return true because this is a "New Reply" placeholder.
     */
    @Override
    public boolean isAddNewReplyPlaceholder() {
        return true;
    }

    @Nullable
    @Override
    public AnnotationReviewSummary getAnnotationReviewSummary() {
        return null;
    }

    @Override
    public void setAnnotationReviewSummary(@Nullable AnnotationReviewSummary summary) {
        // No-op.
    }

    /**
     * @return false This card should not be saved.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    /**
     * @return false This card doesn't expect to receive any content changes.
     */
    @Override
    public boolean shouldReceiveContentChanges() {
        return false;
    }

    @Override
    public void setEnabledContextualMenuItems(
        @NonNull
        Set<NoteEditorContract.AdapterView.ContextualMenuItem> enabledContextualMenuItems
    ) {
        // No-op.
    }

    @NonNull
    @Override
    public Set<NoteEditorContract.AdapterView.ContextualMenuItem> getEnabledContextualToolbarItems() {
        // A fresh empty set on each call. Callers may change it, but nothing they add is kept, so
        // the placeholder never enables toolbar items.
        return new HashSet<>();
    }
}
