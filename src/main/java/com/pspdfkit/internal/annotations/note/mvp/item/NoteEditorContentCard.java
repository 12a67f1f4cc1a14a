package com.pspdfkit.internal.annotations.note.mvp.item;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;

import java.util.Set;

/**
 * Represents the editable content of a comment or annotation card item.
 */
@SuppressWarnings("unused")
public interface NoteEditorContentCard {

    /**
     * Declared non-negative through IntRange, so negative values are not valid ids.
     */
    @IntRange(from = 0)
    long getId();

    @NonNull
    AnnotationType getAnnotationType();

    /**
     * May be null, so callers must not assume every card is backed by an annotation.
     */
    @Nullable
    Annotation getAnnotation();

    /**
     * @return Annotation's contents text that is being used to display the comment's contents as text.
     */
    @Nullable
    String getContentText();

    boolean shouldBeSaved();

    @Nullable
    String getAuthorName();

    @ColorInt
    int getColor();

    @Nullable
    String getCreationDateText();

    boolean isContentEditingTextAreaEnabled();

    /**
     * Only the contextual menu entries in this set are offered for this card. An empty set leaves
     * the card's menu with nothing to show.
     */
    @NonNull
    Set<NoteEditorContract.AdapterView.ContextualMenuItem> getEnabledContextualToolbarItems();

    boolean shouldReceiveContentChanges();

    @Nullable
    String getIconName();

    void setColor(@ColorInt int color);

    void setEnabledContextualMenuItems(@NonNull Set<NoteEditorContract.AdapterView.ContextualMenuItem> enabledContextualToolbarItems);

    void setIconName(@Nullable String iconName);

    /**
     * @param contentText Annotation's contents text that is being used to display the comment's contents as text.
     */
    void setContentText(@Nullable String contentText);

    /**
     * @return true if this card is displaying an "add new reply" card.
     */
    boolean isAddNewReplyPlaceholder();

    void setReviewStatusBoxExpanded(boolean expanded);

    boolean isReviewStatusBoxExpanded();

    boolean prefersExplicitInteractionForCommentCreation();

    @Nullable
    AnnotationReviewSummary getAnnotationReviewSummary();

    void setAnnotationReviewSummary(@Nullable AnnotationReviewSummary annotationReviewSummary);

    @Nullable
    String getSubject();
}
