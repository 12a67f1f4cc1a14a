/*
 * Backs the note editor: it builds content cards for the edited annotation and, when comment
 * threads are licensed and enabled, for each of its flattened replies, and it decides what the
 * user may delete, reply to or restyle from the configuration, license features and annotation
 * locks. Edits from the view are applied straight to annotation objects while an
 * AnnotationPropertyEditRecorder records them. At most one recorder is live, tied to
 * lastEditedAnnotation, and switching to another annotation stops the previous one.
 * saveAnnotations copies card state onto the annotations, stops the current recorder and
 * synchronizes the provider to its backend.
 */
package com.pspdfkit.internal.annotations.note;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.configuration.AnnotationColorConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.annotations.configuration.AnnotationNoteIconConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationProperty;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.annotations.note.AnnotationStateChange;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationReplyFeatures;
import com.pspdfkit.configuration.sharing.ShareFeatures;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.annotations.note.adapter.item.NoteEditorAnnotationContentCard;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.internal.undo.annotations.AnnotationPropertyEditRecorder;
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class NoteEditorModel implements NoteEditorContract.Model {

    @NonNull
    private final Annotation editedAnnotation;
    @NonNull
    private final AnnotationToolVariant toolVariant;
    @NonNull
    private final PdfConfiguration pdfConfiguration;
    @NonNull
    private final AnnotationPreferencesManager annotationPreferences;
    @NonNull
    private final AnnotationProviderImpl annotationProvider;
    /**
     * Created lazily by getEditedAnnotationCardItem and then reused, so the same card object is at
     * the head of every emitted thread list.
     */
    @Nullable
    private NoteEditorAnnotationContentCard editedAnnotationCardItem;
    /**
     * Records property edits of lastEditedAnnotation. The two fields change together in
     * updateCurrentlyEditedAnnotation and saveAnnotations.
     */
    @Nullable
    private AnnotationPropertyEditRecorder currentRecorder;
    @NonNull
    private final OnEditRecordedListener onEditRecordedListener;
    @Nullable
    private Annotation lastEditedAnnotation;
    /**
     * Resolved once from resources in the constructor. getTitle uses it when the annotation has no
     * subject.
     */
    @NonNull
    private final String fallbackTitle;
    @Nullable
    private final AnnotationColorConfiguration annotationDefaultsColorProvider;
    @Nullable
    private final AnnotationNoteIconConfiguration annotationDefaultsNoteIconProvider;
    /**
     * Stays empty when no color configuration exists for the note tool and variant.
     * isAnnotationStyleColorPickerEnabled then reports false.
     */
    @ColorInt
    @NonNull
    private final List<Integer> noteColors;
    /**
     * Returned by getNoteAnnotationColor when the annotation's own color is transparent.
     */
    @ColorInt
    private final int defaultNoteColor;
    @NonNull
    private final List<String> noteIcons;

    public NoteEditorModel(@NonNull Context context, @NonNull Annotation editedAnnotation, @NonNull AnnotationToolVariant toolVariant,
                           @NonNull PdfConfiguration pdfConfiguration, @NonNull AnnotationPreferencesManager annotationPreferences,
                           @NonNull AnnotationProviderImpl annotationProvider, @NonNull OnEditRecordedListener onEditRecordedListener,
                           @NonNull AnnotationConfigurationRegistry annotationConfiguration) {
        Preconditions.requireArgumentNotNull(context, "context");
        Preconditions.requireArgumentNotNull(editedAnnotation, "editedAnnotation");
        Preconditions.requireArgumentNotNull(pdfConfiguration, "pdfConfiguration");
        Preconditions.requireArgumentNotNull(annotationPreferences, "annotationPreferences");
        Preconditions.requireArgumentNotNull(annotationProvider, "annotationProvider");
        Preconditions.requireArgumentNotNull(annotationConfiguration, "annotationConfiguration");

        this.editedAnnotation = editedAnnotation;
        this.pdfConfiguration = pdfConfiguration;
        this.annotationPreferences = annotationPreferences;
        this.annotationProvider = annotationProvider;
        this.onEditRecordedListener = onEditRecordedListener;
        this.toolVariant = toolVariant;
        // Reading the string here means getTitle needs no Context later.
        this.fallbackTitle = context.getString(R.string.pspdf__annotation_type_note);

        // Load the configurations that provide the defaults for the note tool.
        annotationDefaultsColorProvider = annotationConfiguration.get(AnnotationTool.NOTE, toolVariant, AnnotationColorConfiguration.class);
        annotationDefaultsNoteIconProvider = annotationConfiguration.get(AnnotationTool.NOTE, toolVariant, AnnotationNoteIconConfiguration.class);

        this.noteColors = new ArrayList<>();
        // With a color configuration, both the picker colors and the default come from it. Without
        // one, only the default is read from the presentation settings for this tool and variant.
        if (annotationDefaultsColorProvider != null) {
            this.noteColors.addAll(annotationDefaultsColorProvider.getAvailableColors());
            defaultNoteColor = annotationDefaultsColorProvider.getDefaultColor();
        } else {
            defaultNoteColor = PresentationUtils.getDefaultAnnotationColorSetting(context, AnnotationTool.NOTE, toolVariant);
        }

        this.noteIcons = new ArrayList<>();
        // Without an icon configuration the icon list stays empty, and the icon picker is reported
        // as disabled.
        if (annotationDefaultsNoteIconProvider != null) {
            this.noteIcons.addAll(annotationDefaultsNoteIconProvider.getAvailableIconNames());
        }
    }

    /**
     * Indicates whether replies to root note can be read and edited.
     */
    private boolean areRepliesReadWrite() {
        // All four conditions must hold: replies enabled in the configuration, root contents not
        // locked, comment threads licensed and enabled, and the edited annotation editable.
        // Deleting cards, setting status and adding comments all depend on this.
        return pdfConfiguration.getAnnotationReplyFeatures() == AnnotationReplyFeatures.ENABLED && !editedAnnotation.hasLockedContents() &&
               allowsShowingCommentThreads() && isAnnotationEditingEnabled();
    }

    @NonNull
    private NoteEditorAnnotationContentCard createCardItemForAnnotation(@NonNull Annotation annotation) {
        // The review summary is fetched only when threads may be shown, so the card gets null
        // otherwise. A card is editable only if editing is enabled for the edited annotation, the
        // card's annotation is not free text and its contents are not locked.
        return new NoteEditorAnnotationContentCard(annotation, allowsShowingCommentThreads() ? getReviewSummary(annotation) : null,
                                                   isAnnotationEditingEnabled() && annotation.getType() != AnnotationType.FREETEXT &&
                                                   !annotation.hasLockedContents());
    }

    /**
     * Returns the review summary for given annotation.
     */
    @Nullable
    private AnnotationReviewSummary getReviewSummary(@NonNull Annotation annotation) {
        // The current creator name from the preferences is passed along, so the summary is
        // computed relative to the current user.
        return annotationProvider.getReviewSummary(annotation, annotationPreferences.getAnnotationCreator());
    }

    private void updateCurrentlyEditedAnnotation(@Nullable Annotation newAnnotation) {
        // Uses reference comparison, so repeated edits to the same annotation keep one recorder
        // running instead of restarting it for each keystroke.
        if (lastEditedAnnotation != newAnnotation) {
            // Before recording stops, the tool variant is written to the previously edited
            // annotation so that the change is part of what the recorder captures.
            if (currentRecorder != null && lastEditedAnnotation != null) {
                // Flush all edits to document when edited annotation changes.
                lastEditedAnnotation.getInternal().setVariant(this.toolVariant);

                currentRecorder.stopRecording();
                currentRecorder = null;
            }

            this.lastEditedAnnotation = newAnnotation;
            if (newAnnotation != null) {
                // A fresh recorder starts for every newly edited annotation. Passing null only
                // stops the old one, which deleteAnnotation relies on.
                currentRecorder = AnnotationPropertyEditRecorder.forAnnotation(newAnnotation, onEditRecordedListener);
                currentRecorder.startRecording();
            }
        }
    }

    @Override
    public boolean allowsDeletingItemOfCard(@NonNull NoteEditorContentCard contentCard) {
        // The edited annotation can't be deleted here if it is a measurement.
        if (editedAnnotation.isMeasurement() && editedAnnotation == contentCard.getAnnotation()) {
            // The edited annotation's own card cannot be deleted when it is a measurement. Reply
            // cards and non-measurement roots fall through to the reply permissions.
            return false;
        }

        return areRepliesReadWrite();
    }

    @Override
    public boolean allowsSettingStatusForItemOfCard(@NonNull NoteEditorContentCard contentCard) {
        return areRepliesReadWrite();
    }

    @Override
    public boolean allowsShowingCommentThreads() {
        return Modules.getFeatures().hasAnnotationRepliesLicenseAndIsEnabled(pdfConfiguration);
    }

    @Override
    public void appendAnnotationStateChange(@NonNull NoteEditorAnnotationContentCard item, @NonNull AnnotationStateChange stateChange) {
        Annotation annotation = item.getAnnotation();
        // Recording has to start before the state change so that the appended state is captured
        // for the annotation.
        updateCurrentlyEditedAnnotation(annotation);

        // Once the provider has appended the state, the card's summary is refreshed from it.
        annotationProvider.appendAnnotationState(annotation, stateChange);

        // Changing the annotation state can also change review summary.
        item.setAnnotationReviewSummary(annotationProvider.getReviewSummary(annotation, annotationPreferences.getAnnotationCreator()));
    }

    @Override
    public boolean canAddNewComments() {
        return areRepliesReadWrite();
    }

    @Override
    public boolean canDeleteAnnotation() {
        // Checks the full lock flag (isLocked) rather than only locked contents, and excludes free
        // text annotations.
        return isAnnotationEditingEnabled() && editedAnnotation.getType() != AnnotationType.FREETEXT && !editedAnnotation.isLocked();
    }

    @Override
    public boolean deleteAnnotation(@NonNull NoteEditorContentCard contentCard) {
        Annotation annotation = contentCard.getAnnotation();
        if (annotation == null) {
            // A card without an annotation has nothing to delete, so false is returned to report
            // that.
            return false;
        }
        // Only note annotations are removed from the page. For any other type, for example a
        // highlight, deleting the card only clears its text and still returns true.
        if (annotation.getType() != AnnotationType.NOTE) {
            // If the annotation is not a note, deleting it just clears out the content text.
            annotation.setContents(null);
            return true;
        }

        // The annotation is removed first. Recording then stops for whichever annotation was being
        // edited last.
        annotationProvider.removeAnnotationFromPage(annotation);

        // Stop recording edits of the removed annotation.
        updateCurrentlyEditedAnnotation(null);

        return true;
    }

    @Override
    public void deleteAnnotationReplies(@NonNull NoteEditorContentCard contentCard) {
        Annotation annotation = contentCard.getAnnotation();
        if (annotation == null) {
            return;
        }
        // The flattened replies of the card's annotation are fetched, and each one returned is
        // then removed from its page.
        Single.C0(() -> annotationProvider.getFlattenedAnnotationReplies(annotation, true))
                .K1(annotations -> {
                    for (Annotation annotationReply : annotations) {
                        annotationProvider.removeAnnotationFromPage(annotationReply);
                    }
                });
    }

    @NonNull
    @Override
    public Observable<List<NoteEditorContentCard>> getCommentThreadObservable() {
        // Without thread support the list holds only the edited annotation's card.
        if (!allowsShowingCommentThreads()) {
            // Only edited annotation is present.
            return Observable.G3(Collections.singletonList(getEditedAnnotationCardItem()));
        }

        // Emits the edited annotation card first, followed by cards for all of its replies.
        return annotationProvider.getFlattenedAnnotationRepliesAsync(editedAnnotation)
                                 .P0(
                                     // Map replies to list item cards.
                                     annotations -> {
                                         // Capacity is one more than the reply count because the
                                         // edited card goes first. For example, 3 replies give a
                                         // list of 4 with the edited card at index 0.
                                         List<NoteEditorContentCard> annotationCards = new ArrayList<>(annotations.size() + 1);
                                         // This is the cached card, not a new one, so colors,
                                         // icons and text already set on it carry over into every
                                         // re-emitted list.
                                         annotationCards.add(getEditedAnnotationCardItem());
                                         for (Annotation annotation : annotations) {
                                             annotationCards.add(createCardItemForAnnotation(annotation));
                                         }

                                         return annotationCards;
                                     })
            .r2();
    }

    @NonNull
    @Override
    public String getCurrentAuthorName() {
        // We can get the user name from the annotation creator preferences.
        final String annotationCreator = annotationPreferences.getAnnotationCreator();
        // A missing creator becomes an empty string so the @NonNull contract holds.
        // createNewEmptyReplyAnnotationCardItem uses this as the reply's creator.
        if (annotationCreator == null) {
            return "";
        } else {
            return annotationCreator;
        }
    }

    @Nullable
    @Override
    public String getCurrentIconName() {
        return getEditedAnnotationCardItem().getIconName();
    }

    @NonNull
    @Override
    public NoteEditorContentCard getEditedAnnotationCardItem() {
        // Lazy creation on first access. Later calls return the same instance.
        if (editedAnnotationCardItem == null) {
            editedAnnotationCardItem = createCardItemForAnnotation(editedAnnotation);
        }

        return editedAnnotationCardItem;
    }

    @Override
    @ColorInt
    public int getNoteAnnotationColor() {
        int color = PresentationUtils.getAnnotationColor(editedAnnotation);
        // Transparent stands for no usable color, so an annotation with color 0 reports the
        // configured default instead.
        if (color == Color.TRANSPARENT) {
            return defaultNoteColor;
        }

        return color;
    }

    @Override
    public List<Integer> getStyleBoxPickerColors() {
        // Returns the internal list itself, so callers see and share the same instance.
        return noteColors;
    }

    @Override
    public List<String> getStyleBoxPickerIcons() {
        return noteIcons;
    }

    @NonNull
    @Override
    public String getTitle() {
        // Always prefer subject as title.
        String subject = editedAnnotation.getSubject();
        // TextUtils.isEmpty treats both null and "" as empty, so either case yields the localized
        // fallback title.
        if (TextUtils.isEmpty(subject)) {
            return fallbackTitle;
        } else {
            return subject;
        }
    }

    @Override
    public boolean hasImmediateCardItem() {
        // Always true, because getEditedAnnotationCardItem can build the edited card
        // synchronously.
        return true;
    }

    @Override
    public boolean isAnnotationContentSharingEnabled() {
        return pdfConfiguration.getEnabledShareFeatures().contains(ShareFeatures.NOTE_EDITOR_CONTENT_SHARING);
    }

    @Override
    public boolean isAnnotationEditingEnabled() {
        // Requires both the feature and configuration check for this annotation and the
        // annotation's own editability.
        return Modules.getFeatures().canEditAnnotation(pdfConfiguration, editedAnnotation) && PresentationUtils.isAnnotationEditable(editedAnnotation);
    }

    @Override
    public boolean isAnnotationStyleColorPickerEnabled() {
        // Needs both a color configuration and COLOR among its supported properties.
        return annotationDefaultsColorProvider != null &&
               annotationDefaultsColorProvider.getSupportedProperties().contains(AnnotationProperty.COLOR);
    }

    @Override
    public boolean isAnnotationStyleEditingEnabled() {
        // Style editing applies only to unlocked note annotations, and only if at least one of the
        // color or icon pickers is enabled.
        return isAnnotationEditingEnabled() && editedAnnotation.getType() == AnnotationType.NOTE && !editedAnnotation.hasLockedContents() &&
               (isAnnotationStyleColorPickerEnabled() || isAnnotationStyleIconPickerEnabled());
    }

    @Override
    public boolean isAnnotationStyleIconPickerEnabled() {
        return annotationDefaultsNoteIconProvider != null &&
               annotationDefaultsNoteIconProvider.getSupportedProperties().contains(AnnotationProperty.NOTE_ICON);
    }

    @Override
    public void saveAnnotation(@NonNull NoteEditorContentCard contentCard) {
        saveAnnotations(Collections.singletonList(contentCard));
    }

    @Override
    public void saveAnnotations(@NonNull List<NoteEditorContentCard> contentCards) {
        // Without the annotation editing license the method returns before any card is applied and
        // before the backend is synchronized.
        if (!Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_EDITING)) {
            return;
        }

        for (NoteEditorContentCard contentCard : contentCards) {
            // Each card must be non-null. A card whose annotation is null is skipped, but the
            // others are still saved.
            Preconditions.requireArgumentNotNull(contentCard, "contentCard");

            Annotation annotation = contentCard.getAnnotation();
            if (annotation == null) {
                continue;
            }
            // Switching annotations here stops the previous annotation's recorder, so each
            // annotation's changes are recorded separately.
            updateCurrentlyEditedAnnotation(annotation);

            // Update content of the annotation.
            String newContentText = contentCard.getContentText();
            // A null text is always written. Non-null text is written only when it differs from
            // the current contents, so unchanged text does not call the setter.
            if (newContentText == null || !newContentText.equals(annotation.getContents())) {
                annotation.setContents(contentCard.getContentText());
            }
            // Every saved annotation is tagged with this editor's tool variant, whether or not
            // anything else changed.
            annotation.getInternal().setVariant(toolVariant);

            // Set the selected color on the annotation.
            if (annotation.getColor() != contentCard.getColor()) {
                annotation.setColor(contentCard.getColor());
            }

            // Set selected icon name on the annotation.
            if (annotation instanceof NoteAnnotation && !((NoteAnnotation)annotation).getIconName().equals(contentCard.getIconName())) {
                ((NoteAnnotation)annotation).setIconName(contentCard.getIconName());
            }
        }

        // Stop recording edits and synchronize the changes.
        if (this.currentRecorder != null) {
            // Clearing lastEditedAnnotation as well is required. Otherwise a later edit of the
            // same annotation would match it in updateCurrentlyEditedAnnotation and no recorder
            // would be started.
            currentRecorder.stopRecording();
            currentRecorder = null;
            lastEditedAnnotation = null;
        }
        // Runs even if no recorder was active, for example when every card had a null annotation.
        annotationProvider.synchronizeToBackend();
    }

    @Override
    public void setLastNoteColor(@ColorInt int color) {
        // Stores the color as the preference for the note tool and this variant, so later notes
        // created with the same tool pick it up.
        annotationPreferences.setColor(AnnotationTool.NOTE, toolVariant, color);
    }

    @Override
    public void setLastNoteIcon(@NonNull String iconName) {
        // Stores the icon as the preference for the note tool and this variant.
        annotationPreferences.setNoteAnnotationIcon(AnnotationTool.NOTE, toolVariant, iconName);
    }

    @Override
    public void setModelChangeListener(@Nullable NoteEditorContract.ModelChangeListener modelChangeListener) {
        // Ignored.
    }

    /**
     * Updates the color of the card's annotation.
     */
    @Override
    public void updateAnnotationColor(@NonNull NoteEditorAnnotationContentCard contentCard, @ColorInt int newColor) {
        Annotation annotation = contentCard.getAnnotation();
        // The annotation and its card receive the same color, so the later comparison in
        // saveAnnotations finds them equal.
        updateCurrentlyEditedAnnotation(annotation);
        annotation.setColor(newColor);
        contentCard.setColor(newColor);
    }

    /**
     * This updates the {@link Annotation#getContents()} for the given annotation. However it does not yet persist these changes
     * to the annotation provider.
     */
    @Override
    public void updateAnnotationContents(@NonNull NoteEditorContentCard contentCard, @Nullable String content) {
        // Contents are only written to the annotation object here and mirrored on the card.
        // Persisting is left to saveAnnotations.
        Annotation annotation = contentCard.getAnnotation();
        if (annotation == null) {
            return;
        }
        updateCurrentlyEditedAnnotation(annotation);
        annotation.setContents(content);
        contentCard.setContentText(content);
    }

    @Override
    public void updateAnnotationIconName(@NonNull NoteEditorAnnotationContentCard contentCard, @NonNull String newIconName) {
        Annotation annotation = contentCard.getAnnotation();
        // The icon is applied only to note annotations, but the card is updated in every case.
        updateCurrentlyEditedAnnotation(annotation);
        if (annotation instanceof NoteAnnotation) {
            ((NoteAnnotation)annotation).setIconName(newIconName);
        }
        contentCard.setIconName(newIconName);
    }

    @NonNull
    @Override
    public NoteEditorAnnotationContentCard createNewEmptyReplyAnnotationCardItem() {
        // Create a hidden empty note that replies to the edited annotation.
        Annotation newAnnotation = new NoteAnnotation(editedAnnotation.getPageIndex(), editedAnnotation.getBoundingBox(), "", null);
        // The new note is a reply to the edited annotation and gets the current author as creator
        // and the current time as creation date.
        newAnnotation.setInReplyTo(editedAnnotation);
        newAnnotation.setCreator(getCurrentAuthorName());
        final Date now = Calendar.getInstance().getTime();
        newAnnotation.setCreatedDate(now);
        EnumSet<AnnotationFlags> flags = newAnnotation.getFlags();
        // The PDF hidden flag keeps the reply from being displayed as a separate note on the page.
        flags.add(AnnotationFlags.HIDDEN);
        newAnnotation.setFlags(flags);
        // The variant is set before the annotation is added, so it is present on the page from the
        // start.
        newAnnotation.getInternal().setVariant(this.toolVariant);

        // The reply is put on the page first, and only then does property recording start for it.
        annotationProvider.addAnnotationToPage(newAnnotation);
        updateCurrentlyEditedAnnotation(newAnnotation);

        // Builds a fresh card rather than the cached edited card, so the reply gets its own
        // editability and review summary.
        return createCardItemForAnnotation(newAnnotation);
    }

    @Override
    public void unsubscribeAnnotation() {
        // Ignored.
    }

    @Override
    public void discardCurrentEdits() {
        // Discarding edits is not supported.
    }

    @Override
    public void saveCurrentEdits() {
        // Ignored.
    }
}
