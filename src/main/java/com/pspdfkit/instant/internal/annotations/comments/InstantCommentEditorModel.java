/*
 * Supplies the note editor with cards for one annotation's comments and keeps at most one unsaved
 * draft card for a new comment. Comments are read from the InstantAnnotationProviderImpl and
 * wrapped one card each, with the draft appended last. The resulting list is cached in
 * currentCommentCards and pushed to cardPublisher, which the editor gets through
 * getCommentThreadObservable. Refreshes are triggered by annotation updates and by creating or
 * discarding a draft, while adding and deleting comments publish the list the provider returns.
 * The model registers as an update listener on construction, and unsubscribeAnnotation removes it
 * and completes the publisher.
 */
package com.pspdfkit.instant.internal.annotations.comments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.g0_2;
import androidx.annotation.l_2;
import androidx.annotation.o0_2;
import androidx.annotation.q0_2;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.annotations.note.AnnotationStateChange;
import com.pspdfkit.instant.internal.annotations.InstantAnnotationProviderImpl;
import com.pspdfkit.instant.internal.annotations.comments.adapter.item.NoteEditorAddNewInstantCommentCard;
import com.pspdfkit.instant.internal.annotations.comments.adapter.item.NoteEditorInstantCommentContentCard;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.note.adapter.item.NoteEditorAnnotationContentCard;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import io.reactivex.rxjava3.core.i0_2;
import io.reactivex.rxjava3.subjects.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Model backing the note/comment editor UI.
 */
public final class InstantCommentEditorModel
        implements NoteEditorContract.Model, AnnotationProvider.OnAnnotationUpdatedListener {

    // encapsulated members
    @o0_2
    private final Annotation annotation;

    @o0_2
    private final String title;

    @o0_2
    private final AnnotationPreferencesManager annotationPreferences;

    @o0_2
    private final InstantAnnotationProviderImpl annotationProvider;

    /**
     * Receives every card list this model builds; its onError is called when building fails, and
     * onComplete when unsubscribing.
     */
    @o0_2
    private final f_2<List<NoteEditorContentCard>> cardPublisher;

    /**
     * Used by both asynchronous chains, refreshCommentsAsync and publishAsyncValue.
     */
    @o0_2
    private final io.reactivex.rxjava3.core.q0_2 cardRefreshScheduler;

    // instance variables
    private boolean isSubscribed;

    /**
     * The single unsaved new-comment card, or null when none is being written; while set, it is
     * appended to every built list and makes canAddNewComments return false.
     */
    @q0_2
    private NoteEditorAddNewInstantCommentCard currentlyEditedCommentDraft;

    @q0_2
    private NoteEditorContract.ModelChangeListener listener;

    /**
     * Volatile because refreshCommentsAsync writes it on the scheduler thread, while
     * hasImmediateCardItem and getEditedAnnotationCardItem read it without holding the lock.
     */
    @q0_2
    private volatile List<NoteEditorContentCard> currentCommentCards;

    /**
     * Guards the fetch, cache and publish sequence so that a synchronous fetch and an async
     * refresh cannot interleave their writes to currentCommentCards and cardPublisher.
     */
    @o0_2
    private final Object refreshLock = new Object();

    /**
     * Counter behind makeNewCardId; only draft cards receive these ids.
     */
    private long lastCommentCardId = 0;

    public InstantCommentEditorModel(@o0_2 final Context context, @o0_2 final Annotation annotation,
                                     @o0_2 final AnnotationPreferencesManager annotationPreferences,
                                     @o0_2 final InstantAnnotationProviderImpl annotationProvider) {
        Preconditions.requireArgumentNotNull(context, "context");
        Preconditions.requireArgumentNotNull(annotation, "annotation");
        Preconditions.requireArgumentNotNull(annotationPreferences, "annotationPreferences");
        Preconditions.requireArgumentNotNull(annotationProvider, "annotationProvider");
        this.annotation = annotation;
        title = context.getString(R.string.pspdf__annotation_type_instantComments);
        // Sets isSubscribed so that unsubscribeAnnotation will later remove this listener.
        subscribe(annotation);

        this.annotationPreferences = annotationPreferences;
        this.annotationProvider = annotationProvider;
        cardPublisher = f_2.Z8(1);
        cardRefreshScheduler = Modules.getThreading().getIoScheduler(5);
    }

    @Override
    public boolean allowsSettingStatusForItemOfCard(@o0_2 final NoteEditorContentCard card) {
        return false;
    }

    @Override
    public boolean allowsDeletingItemOfCard(@o0_2 final NoteEditorContentCard card) {
        // Only existing comment cards can be deleted, and only when their author matches the
        // current creator name; the draft card and any other card give false.
        if (card instanceof NoteEditorInstantCommentContentCard) {
            return canDeleteComment(((NoteEditorInstantCommentContentCard) card).getComment());
        }
        return false;
    }


//region Model contract

    @Override
    public void appendAnnotationStateChange(@o0_2 final NoteEditorAnnotationContentCard editor,
                                            @o0_2 final AnnotationStateChange change) {
        annotationProvider.appendAnnotationState(annotation, change);
    }

    @Override
    public boolean canAddNewComments() {
        // False while a draft exists, so only one draft card is open at a time.
        return currentlyEditedCommentDraft == null && canAddComments();
    }

    @o0_2
    @Override
    public NoteEditorContentCard createNewEmptyReplyAnnotationCardItem() {
        final NoteEditorAddNewInstantCommentCard replyToEdit = this.currentlyEditedCommentDraft;
        final String currentAuthorName = getCurrentAuthorName();


        // Three cases: a draft with text is replaced by a fresh draft and passed to
        // saveAnnotation; a draft with null or empty text is returned unchanged with no side
        // effects; no draft creates one.
        if (replyToEdit != null && !TextUtils.isEmpty(replyToEdit.getContentText())) {
            // No listener call or refresh follows in this branch, so the last published list still
            // holds the old draft card until the next refresh.
            currentlyEditedCommentDraft = new NoteEditorAddNewInstantCommentCard("Note",
                    annotation, currentAuthorName, makeNewCardId());

            // Save the old reply.
            saveAnnotation(replyToEdit);
        } else {
            if (replyToEdit == null) {
                currentlyEditedCommentDraft = new NoteEditorAddNewInstantCommentCard("Note",
                        annotation, currentAuthorName, makeNewCardId());
                // The editing/adding reply state is only updated when the reply to edit
                // state changes from not editing/adding a reply to editing/adding a reply.
                if (listener != null) {
                    listener.onCapabilitiesChanged(this);
                }

                // Needed so the published list gains the new draft, which cardsFromComments
                // appends after the comments.
                refreshCommentsAsync();
            }
        }

        return currentlyEditedCommentDraft;
    }

    @Override
    public boolean deleteAnnotation(@o0_2 final NoteEditorContentCard card) {
        if (card instanceof NoteEditorInstantCommentContentCard) {
            // The provider call runs inside the async chain, and the comment list it returns
            // becomes the next published cards; currentCommentCards is not replaced on this path.
            final InstantComment comment = ((NoteEditorInstantCommentContentCard) card).getComment();
            if (canDeleteComment(comment)) {
                publishAsyncComments(() -> annotationProvider.removeCommentFromAnnotation(comment, annotation));
            }
        }
        // Returns false whether or not a removal was scheduled.
        return false;
    }

    @Override
    public void deleteAnnotationReplies(@o0_2 final NoteEditorContentCard card) {
        // Comments have no replies, so there is nothing to delete.
    }

    @Override
    public void discardCurrentEdits() {
        // Clearing the draft first means the refresh below builds a list without it.
        currentlyEditedCommentDraft = null;

        if (listener != null) {
            listener.onCapabilitiesChanged(this);
        }
        refreshCommentsAsync();
    }

    @o0_2
    @Override
    public i0_2<List<NoteEditorContentCard>> getCommentThreadObservable() {
        // Only a call made while nothing is cached starts a refresh.
        if (currentCommentCards == null) refreshCommentsAsync();
        return cardPublisher;
    }

    @o0_2
    @Override
    public String getCurrentAuthorName() {
        final String creator = annotationPreferences.getAnnotationCreator();
        // An unset creator becomes an empty string, which canDeleteComment then compares against
        // comment authors.
        return creator != null ? creator : "";
    }

    @q0_2
    @Override
    public String getCurrentIconName() {
        return null;
    }

    @o0_2
    @Override
    public NoteEditorContentCard getEditedAnnotationCardItem() {
        // Uses the cache when present; otherwise fetches on the calling thread under refreshLock,
        // then caches and publishes the same way refreshCommentsAsync does. The first card is the
        // first comment from the provider, or the draft when there are no comments.
        if (currentCommentCards != null) {
            return currentCommentCards.get(0);
        } else {
            synchronized (refreshLock) {
                final List<NoteEditorContentCard> cards = fetchFreshCommentCards();
                currentCommentCards = cards;
                cardPublisher.onNext(cards);

                return cards.get(0);
            }
        }
    }

    @Override
    public List<Integer> getStyleBoxPickerColors() {
        return null;
    }

    @Override
    public List<String> getStyleBoxPickerIcons() {
        return null;
    }

    @Override
    public int getNoteAnnotationColor() {
        // Card color follows the annotation's own color.
        return annotation.getColor();
    }

    @o0_2
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean hasImmediateCardItem() {
        // True once any list has been cached, including a list holding only the draft.
        return currentCommentCards != null && currentCommentCards.size() > 0;
    }

    @Override
    public boolean isAnnotationContentSharingEnabled() {
        return false;
    }

    @Override
    public boolean isAnnotationEditingEnabled() {
        return false;
    }

    @Override
    public boolean isAnnotationStyleColorPickerEnabled() {
        return false;
    }

    @Override
    public boolean isAnnotationStyleEditingEnabled() {
        return false;
    }

    @Override
    public boolean isAnnotationStyleIconPickerEnabled() {
        return false;
    }

    @Override
    public void onAnnotationRemoved(@o0_2 final Annotation annotation) {
        // Compares by identity, so only this exact Annotation instance leads to invalidation.
        if (annotation == this.annotation) {
            currentlyEditedCommentDraft = null;
            // Drops the draft and stops listening, which also completes cardPublisher, before the
            // listener is told that the model is no longer valid.
            unsubscribeAnnotation();
            if (listener != null) {
                listener.onExternalInvalidation(this);
            }
        }
    }

    @Override
    public void onAnnotationUpdated(@o0_2 final Annotation annotation) {
        // Identity check, as in onAnnotationRemoved; updates to other annotations are ignored.
        if (annotation == this.annotation) {
            refreshCommentsAsync();
        }
    }

    @Override
    public void updateAnnotationColor(@o0_2 final NoteEditorAnnotationContentCard editor, final int color) {
    }

    @Override
    public void updateAnnotationIconName(@o0_2 final NoteEditorAnnotationContentCard editor,
                                         @o0_2 final String newIconName) {
    }

    @Override
    public void saveAnnotation(@o0_2 final NoteEditorContentCard card) {
    }

    @Override
    public void saveAnnotations(@o0_2 final List<NoteEditorContentCard> editors) {
        // Passes each card, in list order, to saveAnnotation.
        for (NoteEditorContentCard editor : editors) {
            saveAnnotation(editor);
        }
    }

    @Override
    public void saveCurrentEdits() {
        final NoteEditorAddNewInstantCommentCard replyToEdit = this.currentlyEditedCommentDraft;
        // Without a draft there is nothing to save, and the listener is not called.
        if (replyToEdit == null) return;

        // The draft is cleared before the async call, so the list built from the provider's result
        // no longer appends it. The draft's text and the author name are read only when the chain
        // runs.
        currentlyEditedCommentDraft = null;
        if (listener != null) {
            listener.onCapabilitiesChanged(this);
        }
        publishAsyncComments(() -> annotationProvider
                .attachNewCommentWithTextToAnnotation(
                        replyToEdit.getContentText(),
                        this.getCurrentAuthorName(),
                        this.annotation
                ));
    }

    @Override
    public void setLastNoteColor(@l_2 int color) {
        // Stores the color as the NOTE tool preference under this annotation's variant.
        annotationPreferences.setColor(AnnotationTool.NOTE, annotation.getInternal().getVariant(), color);
    }

    @Override
    public void setLastNoteIcon(@o0_2 String iconName) {

    }

    @Override
    public void setModelChangeListener(@q0_2 NoteEditorContract.ModelChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void unsubscribeAnnotation() {
        // Makes listener removal and publisher completion run at most once after subscribe.
        if (!isSubscribed) return;

        isSubscribed = false;
        annotation.getInternal().removeOnAnnotationUpdatedListener(this);
        cardPublisher.onComplete();
    }

    @Override
    public void updateAnnotationContents(@o0_2 final NoteEditorContentCard card,
                                         @q0_2 final String contents) {
        // We haven't saved it in the current state yet, as such we just update the contents locally.
        if (card == currentlyEditedCommentDraft) {
            card.setContentText(contents);
        }
    }

//endregion

//region implementation details

    @o0_2
    private List<NoteEditorContentCard> cardsFromComments(@o0_2 final List<InstantComment> comments) {
        Preconditions.requireArgumentNotNull(comments, "comments");
        // The capacity covers the comments only; the draft, if any, is added after them.
        final List<NoteEditorContentCard> cards = new ArrayList<>(comments.size());
        for (InstantComment comment : comments) {
            final NoteEditorContentCard card = new NoteEditorInstantCommentContentCard(
                    comment, annotation
            );

            cards.add(card);
        }

        // Read into a local so that the null check and the add see the same draft.
        final NoteEditorAddNewInstantCommentCard replyToAdd = this.currentlyEditedCommentDraft;
        if (replyToAdd != null) {
            cards.add(replyToAdd);
        }

        return cards;
    }

    @o0_2
    private List<NoteEditorContentCard> fetchFreshCommentCards() {
        // Runs on whichever thread calls it: the scheduler thread from refreshCommentsAsync, or
        // the caller of getEditedAnnotationCardItem, in both cases while refreshLock is held.
        return cardsFromComments(annotationProvider.getCommentsForAnnotation(annotation));
    }

    @g0_2(from = 1)
    private Long makeNewCardId() {
        // Pre-increment, so the first draft gets 1, the next 2, and so on.
        return ++lastCommentCardId;
    }

    private void publishAsyncComments(@o0_2 final Callable<List<InstantComment>> commentProducer) {
        // Turns the comments returned by the provider call into cards, with the current draft
        // appended, before publishing.
        publishAsyncValue(() -> cardsFromComments(commentProducer.call()));
    }

    @SuppressLint("CheckResult")
    private void publishAsyncValue(@o0_2 final Callable<List<NoteEditorContentCard>> cardProducer) {
        // Unlike refreshCommentsAsync, this path does not take refreshLock and does not update
        // currentCommentCards; errors are forwarded to cardPublisher's onError.
        i0_2
                .Y2(cardProducer)
                .p6(cardRefreshScheduler)
                .l6(
                        cardsCalculated -> cardPublisher.onNext(cardsCalculated),
                        e -> cardPublisher.onError(e)
                );
    }

    @SuppressLint("CheckResult")
    private void refreshCommentsAsync() {
        // The cached card list is replaced and published on the scheduler thread. Fetching, caching
        // and publishing happen under one lock so overlapping refreshes stay in order.
        i0_2
                .Y2(() -> {
                    synchronized (refreshLock) {
                        final List<NoteEditorContentCard> cards = fetchFreshCommentCards();
                        currentCommentCards = cards;
                        cardPublisher.onNext(cards);
                        return cards;
                    }
                })
                .p6(cardRefreshScheduler)
                .l6(
                        cardsCalculated -> { },
                        e -> cardPublisher.onError(e)
                );
    }

    private void subscribe(@o0_2 final Annotation annotation) {
        annotation.getInternal().addOnAnnotationUpdatedListener(this);
        isSubscribed = true;
    }

    private boolean canAddComments() {
        return true;
    }

    private boolean canDeleteComment(@o0_2 final InstantComment comment) {
        Preconditions.requireArgumentNotNull(comment, "comment");
        // Exact string equality: a comment by author X can be deleted only when the creator
        // preference is exactly X, and with no creator set the comparison is against an empty
        // string.
        return comment.getAuthorName().equals(getCurrentAuthorName());
    }

//endregion

    @Override
    public boolean allowsShowingCommentThreads() {
        return true;
    }

    @Override
    public void onAnnotationCreated(@o0_2 Annotation annotation) {
    }

    @Override
    public void onAnnotationZOrderChanged(int i, @o0_2 List<Annotation> list, @o0_2 List<Annotation> list1) {
    }

    @Override
    public boolean canDeleteAnnotation() {
        // Reports the annotation itself as not deletable from here; single comments are removed
        // through deleteAnnotation.
        return false;
    }
}
