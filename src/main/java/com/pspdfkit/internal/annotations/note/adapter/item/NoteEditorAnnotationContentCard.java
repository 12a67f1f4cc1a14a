package com.pspdfkit.internal.annotations.note.adapter.item;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract.AdapterView.ContextualMenuItem;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;

import java.text.DateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

/**
 * A card item representing an existing annotation that will be displayed in the recycler view.
 * Since the user can modify some annotations content, some internal state information is stored inside this object.
 */
public class NoteEditorAnnotationContentCard implements NoteEditorContentCard {

    /**
     * This number is equal to the object number of the annotation.
     */
    private final int id;

    /**
     * Annotation this card represents.
     */
    @NonNull
    private final Annotation annotation;

    /**
     * Annotation's subject.
     */
    @Nullable
    private final String subject;

    /**
     * Annotation's creator.
     */
    @Nullable
    private final String authorName;

    /**
     * Creation date formatted into a nice readable string.
     */
    @Nullable
    private final String creationDateText;

    /**
     * Annotation's contents.
     */
    @Nullable
    private String contentText;

    /**
     * Annotation's review status.
     */
    @Nullable
    private AnnotationReviewSummary annotationReviewSummary;

    /**
     * A set of items that should be enabled at the top toolbar of the cell.
     */
    @NonNull
    private Set<ContextualMenuItem> enabledContextualMenuItems = EnumSet.noneOf(ContextualMenuItem.class);

    /**
     * Annotation's color, can be changed after the card is created.
     */
    @ColorInt
    private int color;

    /**
     * Annotation's type as reported by the annotation.
     */
    @NonNull
    private final AnnotationType annotationType;

    /**
     * Annotation's icon name. If this is not a note annotation, will be null.
     */
    @Nullable
    private String iconName = null;

    /**
     * True if the status box is expanded.
     */
    private boolean isReplyStatusBoxExpanded = false;

    /**
     * Indicates whether this note card expects text input from the user and should show a text view.
     */
    private final boolean isContentEditingTextBoxEnabled;

    /**
     * Create a new card representing the annotation passed to this method.
     *
     * @param annotation           Annotation this card will represent.
     * @param summary              Initial review status.
     * @param shouldEnableTextArea True if the card should show a content editing text view.
     */
    public NoteEditorAnnotationContentCard(
        @NonNull final Annotation annotation,
        @Nullable final AnnotationReviewSummary summary,
        final boolean shouldEnableTextArea
    ) {
        this.annotation = annotation;
        // The object number also serves as the card id returned by getId, widened to long.
        this.id = annotation.getObjectNumber();
        this.subject = annotation.getSubject();
        this.authorName = annotation.getCreator();
        // Content, color and icon are copied once. Later setter calls change only the card's copy,
        // not the annotation.
        this.contentText = annotation.getContents();
        this.color = annotation.getColor();
        this.annotationType = annotation.getType();
        // Only note annotations carry an icon name; for every other type iconName stays null.
        if (annotation instanceof NoteAnnotation) {
            this.iconName = ((NoteAnnotation) annotation).getIconName();
        }

        final Date creationDate = annotation.getCreatedDate();
        if (creationDate != null) {
            // Formatted once here with the default locale, medium date and short time. A later
            // locale change does not update this text.
            this.creationDateText = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM,
                DateFormat.SHORT
            ).format(creationDate);
        } else {
            // An annotation without a creation date leaves the text null rather than empty.
            this.creationDateText = null;
        }
        this.annotationReviewSummary = summary;
        this.isContentEditingTextBoxEnabled = shouldEnableTextArea;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof NoteEditorAnnotationContentCard)) {
            return false;
        }

        final NoteEditorAnnotationContentCard that = (NoteEditorAnnotationContentCard) obj;

        // Compares every displayed field but not the annotation reference itself. Most fields are
        // mutable, so equals and hashCode change after any setter call, and a card should not sit
        // in a hash-based collection while it is edited.
        return
            this.id == that.id &&
                this.color == that.color &&
                this.isReplyStatusBoxExpanded == that.isReplyStatusBoxExpanded &&
                this.isContentEditingTextBoxEnabled == that.isContentEditingTextBoxEnabled &&
                Objects.equals(this.subject, that.subject) &&
                Objects.equals(this.authorName, that.authorName) &&
                Objects.equals(this.creationDateText, that.creationDateText) &&
                Objects.equals(this.contentText, that.contentText) &&
                Objects.equals(this.annotationReviewSummary, that.annotationReviewSummary) &&
                Objects.equals(this.enabledContextualMenuItems, that.enabledContextualMenuItems) &&
                this.annotationType == that.annotationType &&
                Objects.equals(this.iconName, that.iconName);
    }

    @NonNull
    @Override
    public Annotation getAnnotation() {
        return annotation;
    }

    @Nullable
    @Override
    public AnnotationReviewSummary getAnnotationReviewSummary() {
        return annotationReviewSummary;
    }

    @NonNull
    @Override
    public AnnotationType getAnnotationType() {
        return annotationType;
    }

    @Nullable
    @Override
    public String getAuthorName() {
        return authorName;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Nullable
    @Override
    public String getContentText() {
        return contentText;
    }

    @Nullable
    @Override
    public String getCreationDateText() {
        return creationDateText;
    }

    @NonNull
    @Override
    public Set<ContextualMenuItem> getEnabledContextualToolbarItems() {
        // Returns the stored set itself, so changes to it alter this card and its equality.
        return enabledContextualMenuItems;
    }

    @Nullable
    @Override
    public String getIconName() {
        return iconName;
    }

    @Override
    public long getId() {
        return id;
    }

    @Nullable
    @Override
    public String getSubject() {
        return subject;
    }

    @Override
    public int hashCode() {
        // Must hash the same fields that equals compares; a field added to one needs adding to the
        // other.
        return Objects.hash(
            this.id,
            this.subject,
            this.authorName,
            this.creationDateText,
            this.contentText,
            this.annotationReviewSummary,
            this.enabledContextualMenuItems,
            this.color,
            this.annotationType,
            this.iconName,
            this.isReplyStatusBoxExpanded,
            this.isContentEditingTextBoxEnabled
        );
    }

    @Override
    public boolean isContentEditingTextAreaEnabled() {
        return isContentEditingTextBoxEnabled;
    }

    @Override
    public boolean isReviewStatusBoxExpanded() {
        return isReplyStatusBoxExpanded;
    }

    @Override
    public void setAnnotationReviewSummary(@Nullable AnnotationReviewSummary annotationReviewSummary) {
        this.annotationReviewSummary = annotationReviewSummary;
    }

    @Override
    public void setColor(int newColor) {
        this.color = newColor;
    }

    @Override
    public void setContentText(@Nullable String contentText) {
        this.contentText = contentText;
    }

    @Override
    public void setEnabledContextualMenuItems(
        @NonNull
        Set<ContextualMenuItem> enabledContextualMenuItems
    ) {
        // Keeps the caller's set, not a copy, so later changes by the caller show through here.
        this.enabledContextualMenuItems = enabledContextualMenuItems;
    }

    @Override
    public void setIconName(@Nullable String iconName) {
        this.iconName = iconName;
    }

    @Override
    public void setReviewStatusBoxExpanded(boolean shouldBeExpanded) {
        // This flag takes part in equals and hashCode, so expanding the box makes the card unequal
        // to its earlier state.
        isReplyStatusBoxExpanded = shouldBeExpanded;
    }

    @Override
    public boolean isAddNewReplyPlaceholder() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Unlike the reply placeholder, a card backed by a real annotation is saved and accepts
        // content changes.
        return true;
    }

    @Override
    public boolean shouldReceiveContentChanges() {
        return true;
    }

    @Override
    public boolean prefersExplicitInteractionForCommentCreation() {
        return false;
    }

}
