package com.pspdfkit.instant.internal.annotations.comments.adapter.item;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.instant.internal.annotations.comments.InstantComment;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract.AdapterView.ContextualMenuItem;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;
import com.pspdfkit.internal.utilities.Preconditions;

import java.text.DateFormat;
import java.util.EnumSet;
import java.util.Set;

/**
 * A {@link NoteEditorContentCard} implementation for a single Instant comment. Its content can't be
 * edited.
 */
public class NoteEditorInstantCommentContentCard implements NoteEditorContentCard {
    /**
     * Creates new instance of this class.
     *
     * @param instantComment The Instant comment.
     * @param rootAnnotation The root annotation of the comment.
     */
    public NoteEditorInstantCommentContentCard(
            @NonNull final InstantComment instantComment,
            @NonNull final Annotation rootAnnotation) {
        Preconditions.requireArgumentNotNull(instantComment, "comment");
        Preconditions.requireArgumentNotNull(rootAnnotation, "rootAnnotation");

        this.comment = instantComment;
        this.rootAnnotation = rootAnnotation;
        // Formatted once, at construction, using the default locale. A later change of locale does
        // not update this text.
        this.creationDateText =
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                        .format(instantComment.getCreationDate());
    }

    @NonNull private final InstantComment comment;
    @NonNull private final Annotation rootAnnotation;
    @NonNull private final String creationDateText;
    /**
     * Starts empty, so no contextual menu item is enabled until setEnabledContextualMenuItems is
     * called.
     */
    @NonNull private final Set<ContextualMenuItem> enabledContextualMenuItems =
            EnumSet.noneOf(ContextualMenuItem.class);

    @NonNull
    @Override
    public AnnotationType getAnnotationType() {
        return rootAnnotation.getType();
    }

    /** A concrete Instant comment from which this card was created. */
    @NonNull
    public InstantComment getComment() {
        return comment;
    }

    @Nullable
    @Override
    public String getAuthorName() {
        return comment.getAuthorName();
    }

    @Override
    public int getColor() {
        return rootAnnotation.getColor();
    }

    @Override
    public void setColor(final int newColor) {
        // Nothing to do as this card can't change color.
    }

    @Nullable
    @Override
    public String getContentText() {
        return comment.getText();
    }

    @NonNull
    @Override
    public String getCreationDateText() {
        return creationDateText;
    }

    @NonNull
    @Override
    public Set<ContextualMenuItem> getEnabledContextualToolbarItems() {
        // Returns a copy so callers cannot change the card's set. An empty EnumSet copies without
        // error.
        return EnumSet.copyOf(enabledContextualMenuItems);
    }

    @Nullable
    @Override
    public String getSubject() {
        return null;
    }

    @Nullable
    @Override
    public String getIconName() {
        // Only note annotations carry an icon name. For any other type of root annotation this
        // returns null.
        if (rootAnnotation instanceof NoteAnnotation) {
            return ((NoteAnnotation) rootAnnotation).getIconName();
        }
        return null;
    }

    @Override
    public void setIconName(@Nullable String newIconName) {
        // Nothing to do in this case, as the icon name can't be changed.
    }

    @Override
    public boolean isContentEditingTextAreaEnabled() {
        // Returns false because the comment text is read-only.
        return false;
    }

    @Override
    public void setContentText(@Nullable String newText) {
        // Nothing to do in this case, as the text can't be changed.
    }

    @Override
    public boolean isAddNewReplyPlaceholder() {
        return false;
    }

    @Override
    public boolean prefersExplicitInteractionForCommentCreation() {
        return false;
    }

    @Override
    public boolean isReviewStatusBoxExpanded() {
        // Not used in instant comments.
        return false;
    }

    @Override
    public void setReviewStatusBoxExpanded(boolean reviewStatusBoxExpanded) {
        // Cannot expand the review status box for instant comments.
    }

    @Nullable
    @Override
    public AnnotationReviewSummary getAnnotationReviewSummary() {
        // No review summary in Instant comments.
        return null;
    }

    @Override
    public void setAnnotationReviewSummary(@Nullable AnnotationReviewSummary reviewSummary) {
        // Nothing to do in this case, as the annotation summary can't be changed.
    }

    @Override
    public void setEnabledContextualMenuItems(
            @NonNull final Set<ContextualMenuItem> enabledContextualToolbarItems) {
        // The check comes before clear, so a null argument leaves the current set unchanged.
        Preconditions.requireArgumentNotNull(
                enabledContextualToolbarItems, "contextualMenuItems");
        enabledContextualMenuItems.clear();
        enabledContextualMenuItems.addAll(enabledContextualToolbarItems);
    }

    @Nullable
    @Override
    public Annotation getAnnotation() {
        return rootAnnotation;
    }

    @Override
    public long getId() {
        // The int hash of the comment id is widened to long, so ids stay within the int range (for
        // example, a hash of -5 becomes -5L). Two different comment ids can share a hash and
        // therefore the same id.
        return comment.getCommentId().hashCode();
    }

    @Override
    public boolean shouldBeSaved() {
        // Since these cards represent individual Instant comment items, there is nothing to save
        // locally.
        return false;
    }

    @Override
    public boolean shouldReceiveContentChanges() {
        // Returns false because the text comes from the comment and setContentText ignores
        // changes.
        return false;
    }
}
