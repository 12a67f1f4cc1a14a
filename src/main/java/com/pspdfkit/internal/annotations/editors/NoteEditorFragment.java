/*
 * Edits an annotation's note or comments by pairing a NoteEditorView with a NoteEditorPresenter
 * inside the editor dialog. setupPresenter builds the presenter once both a bound annotation and a
 * context exist, so it can be triggered from onAttach, onAnnotationBound or onStart in whatever
 * order they arrive. The presenter is subscribed to the view only after onCreateView has created
 * it. presenterState carries the presenter's state across stop/start and saved bundles:
 * unsubscribing captures it and drops the presenter, and the next subscribe consumes it and clears
 * it.
 */
package com.pspdfkit.internal.annotations.editors;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.instant.internal.annotations.InstantAnnotationProviderImpl;
import com.pspdfkit.instant.internal.annotations.comments.InstantCommentEditorModel;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.annotations.note.NoteEditorModel;
import com.pspdfkit.internal.annotations.note.NoteEditorPresenter;
import com.pspdfkit.internal.annotations.note.NoteEditorView;
import com.pspdfkit.internal.annotations.note.adapter.NoteEditorState;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.ColorUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/**
 * A Fragment that displays a view for editing the contents of Annotations in the form of comments.
 */
public class NoteEditorFragment extends AnnotationEditorFragment
        implements NoteEditorView.OnDismissViewListener, NoteEditorView.OnSetStatusBarColorCallback {

    /**
     * Bundle key for the presenter state written in onSaveInstanceState and read back in
     * onCreateView.
     */
    private static final String BUNDLE_ARG_STATE = "NoteEditorFragment.PresenterState";

    @Nullable
    private NoteEditorPresenter noteEditorPresenter;
    @Nullable
    private NoteEditorView noteEditorView;
    /**
     * State waiting for the next subscribe; set when a presenter unsubscribes, on save or from a
     * restored bundle, and cleared once handed over.
     */
    @Nullable
    private NoteEditorContract.State presenterState;
    @Nullable
    private Annotation annotation;

    /**
     * Returns at once while a presenter exists, so repeated calls from the lifecycle methods build
     * at most one presenter.
     */
    private void setupPresenter() {
        if (noteEditorPresenter == null && annotation != null) {
            // Prefers the PdfFragment's active tool variant and falls back to the annotation's own
            // variant, for example when the annotation was opened by tapping it.
            AnnotationToolVariant activeAnnotationToolVariant = fragment != null ? fragment.getActiveAnnotationToolVariant() : null;
            // Fall back to the annotation variant type if there is no active annotation tool variant (when pressed to the annotation directly)
            AnnotationToolVariant annotationVariant = activeAnnotationToolVariant == null ? annotation.getInternal().getVariant() : activeAnnotationToolVariant;
            Context context = getContext();
            if (annotation != null && context != null) {
                AnnotationProviderImpl annotationProvider = getDocument().getAnnotationProvider();
                NoteEditorContract.Model model;
                // The Instant comment model is used only when the provider is an Instant provider
                // and the annotation has Instant comments; every other case gets NoteEditorModel
                // with the configuration, preferences and edit listener.
                if (annotationProvider instanceof InstantAnnotationProviderImpl && annotation.getInternal().hasInstantComments()) {
                    model = new InstantCommentEditorModel(context, annotation, getAnnotationPreferences(), (InstantAnnotationProviderImpl) annotationProvider);
                } else {
                    model = new NoteEditorModel(context, annotation, annotationVariant, getConfiguration(), getAnnotationPreferences(), annotationProvider,
                            onEditRecordedListener, getAnnotationConfiguration());
                }
                noteEditorPresenter = new NoteEditorPresenter(model);
                // With no view yet this does nothing; onStart subscribes the presenter later.
                subscribePresenter();
            }
        }
    }

    /**
     * Needs a presenter that is not yet subscribed and an existing view; the pending state is
     * passed once and cleared so it is not replayed on a later subscribe.
     */
    private void subscribePresenter() {
        if (noteEditorPresenter != null && !noteEditorPresenter.isSubscribed() && noteEditorView != null) {
            noteEditorPresenter.subscribe(noteEditorView, presenterState);
            presenterState = null;
        }
    }

    /**
     * The state is read before unsubscribing, because the presenter is then discarded and the next
     * setupPresenter builds a new one that resumes from it.
     */
    private void unsubscribePresenter() {
        if (noteEditorPresenter != null && noteEditorPresenter.isSubscribed()) {
            presenterState = noteEditorPresenter.getState();
            noteEditorPresenter.unsubscribe();
            noteEditorPresenter = null;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        setupPresenter();
    }

    @Override
    protected void onAnnotationBound(@NonNull final Annotation annotation) {
        this.annotation = annotation;
        setupPresenter();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        noteEditorView = new NoteEditorView(getContext());
        noteEditorView.setOnDismissViewListener(this);
        noteEditorView.setStatusBarColorCallback(this);
        noteEditorView.setFragmentManager(requireFragmentManager());
        // Only a NoteEditorState from the bundle is kept; it waits in presenterState until
        // subscribePresenter passes it on.
        if (savedInstanceState != null) {
            Parcelable parcelable = savedInstanceState.getParcelable(BUNDLE_ARG_STATE);
            if (parcelable instanceof NoteEditorState) {
                presenterState = (NoteEditorState) parcelable;
            }
        }
        return noteEditorView;
    }

    @Override
    public void onDestroy() {
        InternalPdfDocument document = getDocument();
        AnnotationProviderImpl annotationProvider = document != null ? document.getAnnotationProvider() : null;
        // With an Instant provider, the bound annotation's comment root is soft-deleted without
        // its children when the fragment is destroyed.
        if (annotationProvider instanceof InstantAnnotationProviderImpl && annotation != null) {
            ((InstantAnnotationProviderImpl) annotationProvider).softDeleteCommentRootWithoutChildren(annotation);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@Nullable Bundle outState) {
        super.onSaveInstanceState(outState);
        hideKeyboard();
        // Snapshots the live presenter only when no pending state is already waiting, so a pending
        // state is not overwritten.
        if (presenterState == null && noteEditorPresenter != null && noteEditorPresenter.isSubscribed()) {
            presenterState = noteEditorPresenter.getState();
        }
        // Only NoteEditorState is written to the bundle. It is cleared afterwards only while a live
        // presenter holds it, so a later subscribe starts from the presenter's own state.
        if (presenterState instanceof NoteEditorState) {
            outState.putParcelable(BUNDLE_ARG_STATE, (NoteEditorState) presenterState);
            if (noteEditorPresenter != null) {
                presenterState = null;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribes a presenter built before the view existed, for example one created in
        // onAttach.
        subscribePresenter();
        //to load presenter in well managed life-cycle (after fragment is attached to activity)
        //if presenter is already attached, calling setupPresenter has no influence
        setupPresenter();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stores the presenter state and drops the presenter, so onStart must rebuild it.
        unsubscribePresenter();
    }

    @Override
    public void setStatusBarColor(int color) {
        // The colour goes to the dialog's window and is skipped when no dialog exists.
        if (getDialog() != null) {
            ColorUtils.setStatusBarColor(getDialog().getWindow(), color);
        }
    }
}
