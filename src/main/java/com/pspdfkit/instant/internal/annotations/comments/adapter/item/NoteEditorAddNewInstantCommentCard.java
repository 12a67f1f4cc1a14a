package com.pspdfkit.instant.internal.annotations.comments.adapter.item;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract.AdapterView.ContextualMenuItem;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;
import com.pspdfkit.internal.utilities.Preconditions;

import java.text.DateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

/**
 * Card for writing a new Instant comment on rootAnnotation. The typed text lives only in this
 * object and is never saved locally, since shouldBeSaved returns false.
 */
public class NoteEditorAddNewInstantCommentCard implements NoteEditorContentCard {
    private final long cardId;
    @NonNull private final String iconName;
    @NonNull private final Annotation rootAnnotation;
    @NonNull private final String authorName;
    @NonNull private final Set<ContextualMenuItem> enabledMenuItems;

    @Nullable private String text;

    public NoteEditorAddNewInstantCommentCard(
            @NonNull final String iconName,
            @NonNull final Annotation rootAnnotation,
            @NonNull final String authorName,
            @IntRange(from = 1) final long cardId) {
        // Null checks run here so the getters marked NonNull can return the fields without
        // checking them again.
        Preconditions.requireArgumentNotNull(iconName, "iconName");
        Preconditions.requireArgumentNotNull(rootAnnotation, "rootAnnotation");
        Preconditions.requireArgumentNotNull(authorName, "authorName");

        this.iconName = iconName;
        this.rootAnnotation = rootAnnotation;
        this.authorName = authorName;
        this.cardId = cardId;
        // Starts empty, so no contextual menu item is enabled until setEnabledContextualMenuItems
        // is called.
        this.enabledMenuItems = EnumSet.noneOf(ContextualMenuItem.class);
    }

    /**
     * Returns the annotation that this card belongs to.
     *
     * @return The associated annotation.
     */
    @Nullable
    @Override
    public Annotation getAnnotation() {
        return this.rootAnnotation;
    }

    @NonNull
    @Override
    public AnnotationType getAnnotationType() {
        return rootAnnotation.getType();
    }

    /**
     * Returns the name of the author of this card.
     *
     * @return The name of the author of the new comment.
     */
    @NonNull
    @Override
    public String getAuthorName() {
        return this.authorName;
    }

    /**
     * Color of this card.
     *
     * @return The color of this card.
     */
    @Override
    public int getColor() {
        return rootAnnotation.getColor();
    }

    /** Sets the color. */
    @Override
    public void setColor(final int newColor) {
        // Nothing to do as this card can't change color.
    }

    /**
     * Provides the current text in this card.
     *
     * <p>Is null until the text is set by calling {@link #setContentText(String)}.
     *
     * @return The text that is currently in this card.
     */
    @Nullable
    @Override
    public String getContentText() {
        return text;
    }

    /**
     * Formatted current date, used as the creation date of the new comment.
     *
     * @return The formatted date.
     */
    @Nullable
    @Override
    public String getCreationDateText() {
        // The date is taken from the current time on every call, so two calls can return different
        // text. A new DateFormat is built each time because DateFormat instances are not
        // synchronized.
        final DateFormat dateFormat =
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        return dateFormat.format(new Date());
    }

    /**
     * Returns the set of context menu items that are currently enabled.
     *
     * @return A set of currently enabled context menu items. Never null.
     */
    @NonNull
    @Override
    public Set<ContextualMenuItem> getEnabledContextualToolbarItems() {
        // Returns a copy so callers cannot change the card's set. EnumSet.copyOf accepts an empty
        // EnumSet, so this works before any item is enabled.
        return EnumSet.copyOf(enabledMenuItems);
    }

    /**
     * Subject of this card.
     *
     * @return Always null.
     */
    @Nullable
    @Override
    public String getSubject() {
        // Instant comments do not have subjects.
        return null;
    }

    /** @return The icon name. */
    @Override
    @NonNull
    public String getIconName() {
        return iconName;
    }

    /** Set the icon name. */
    @Override
    public void setIconName(@Nullable String newIconName) {
        // Nothing to do in this case, as the icon name can't be changed.
    }

    /**
     * Returns whether the text area of this card can be edited.
     *
     * @return Always true.
     */
    @Override
    public boolean isContentEditingTextAreaEnabled() {
        return true;
    }

    @Override
    public void setContentText(@Nullable final String newText) {
        // A null value is accepted and reads back as null, the same as before any text was set.
        this.text = newText;
    }

    @Override
    public void setEnabledContextualMenuItems(
            @NonNull final Set<ContextualMenuItem> enabledToolbarItems) {
        // Replaces the whole set instead of merging with it. The items are copied in, so later
        // changes to the argument do not reach the card.
        this.enabledMenuItems.clear();
        this.enabledMenuItems.addAll(enabledToolbarItems);
    }

    /**
     * Checks if this card represents a placeholder for adding a new reply.
     *
     * @return Always false.
     */
    @Override
    public boolean isAddNewReplyPlaceholder() {
        return false;
    }

    /**
     * Returns true, while the read-only comment cards return false.
     */
    @Override
    public boolean prefersExplicitInteractionForCommentCreation() {
        return true;
    }

    /**
     * Returns whether the review status box is expanded.
     *
     * @return Always false.
     */
    @Override
    public boolean isReviewStatusBoxExpanded() {
        // Not used in instant comments.
        return false;
    }

    @Override
    public void setReviewStatusBoxExpanded(boolean reviewStatusBoxExpanded) {
        // Cannot expand the review status box for instant comments.
    }

    /** Review summary of this card. */
    @Override
    @Nullable
    public AnnotationReviewSummary getAnnotationReviewSummary() {
        // No review summary in Instant comments.
        return null;
    }

    /** Sets the review summary. */
    @Override
    public void setAnnotationReviewSummary(@Nullable AnnotationReviewSummary reviewSummary) {
        // Nothing to do in this case, as the review summary can't be changed.
    }

    /**
     * Set by the constructor. It is declared to be at least 1, but that is not checked at runtime.
     */
    @Override
    public long getId() {
        return cardId;
    }

    @Override
    public boolean shouldBeSaved() {
        // Nothing to save locally for this card.
        return false;
    }

    @Override
    public boolean shouldReceiveContentChanges() {
        // Returns true to match isContentEditingTextAreaEnabled, because this is the only card
        // here whose text can be edited.
        return true;
    }
}
