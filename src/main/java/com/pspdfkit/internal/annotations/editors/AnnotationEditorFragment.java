package com.pspdfkit.internal.annotations.editors;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.annotations.ParceledAnnotation;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener;
import com.pspdfkit.internal.utilities.DeviceUtils;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

/**
 * A Fragment that is usually shown as a Dialog that enables the user to edit annotations.
 */
public abstract class AnnotationEditorFragment extends DialogFragment implements AnnotationProvider.OnAnnotationUpdatedListener {

    private static final String LOG_TAG = "PSPDF.AnnotEditorFrag";
    /**
     * Key under which the bound annotation is written in onSaveInstanceState and read back in
     * onViewCreated.
     */
    private static final String STATE_ANNOTATION = "annotation";

    /**
     * removeAnnotation is true only when dismissal went through dismissAndDeleteAnnotation; a back
     * key press or a plain dismiss reports false.
     */
    public interface OnDismissListener {
        void onEditorFragmentDismissed(AnnotationEditorFragment fragment, boolean removeAnnotation);
    }

    /** The configuration to use when creating editor views. */
    @Nullable
    private PdfConfiguration configuration;

    /** Current annotation configuration. */
    @Nullable
    private AnnotationConfigurationRegistry annotationConfiguration;

    /** The document this annotation belongs to. */
    private InternalPdfDocument document;

    /** A parcelable version of the annotation currently being edited. */
    private ParceledAnnotation boundAnnotation;

    /** Indicates whether the currently bound annotation should be removed on dismiss. */
    private boolean removeAnnotationOnDismiss = false;

    /** An {@link AnnotationPreferencesManager} object that provides access to global annotation preferences. */
    @Nullable
    private AnnotationPreferencesManager annotationPreferences;

    /** The {@link PdfFragment} that is currently in use. */
    @Nullable
    protected PdfFragment fragment;

    /** An {@link OnDismissListener} that will be notified when this fragment is dismissed. */
    private OnDismissListener onDismissListener;

    /** An {@link OnEditRecordedListener} that will be notified when the editor fragment edits an annotation. */
    @Nullable
    protected OnEditRecordedListener onEditRecordedListener;

    /**
     * Hook for subclasses. bindAnnotation calls it on the caller's thread, while a restore from
     * saved state calls it on the main thread once the annotation has been resolved.
     */
    protected void onAnnotationBound(@NonNull final Annotation annotation) {

    }

    /**
     * Needs both the parceled annotation and the document, so it does nothing until both are set.
     * That is why it is called from both onViewCreated and restoreAnnotation, whichever supplies
     * the last piece. A failed lookup is only logged, and onAnnotationBound is then not called.
     */
    private void internalRestore() {
        if (boundAnnotation != null && document != null) {
            boundAnnotation.getAnnotation(document)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onAnnotationBound, e -> {
                        PdfLog.w(LOG_TAG, e, "Could not restore annotation from instance state.");
                    });
        }
    }

    /**
     * Sets the annotation to be edited in this view. Does nothing if this annotation is already bound.
     *
     * @param annotation The annotation to be edited by this view.
     */
    public final void bindAnnotation(@NonNull final Annotation annotation) {
        // Do nothing if we have this annotation bound already.
        if (boundAnnotation == null || !boundAnnotation.holds(annotation)) {
            // The field is replaced before the hook runs, so a subclass calling getAnnotation from
            // onAnnotationBound sees the new annotation.
            boundAnnotation = new ParceledAnnotation(annotation);
            onAnnotationBound(annotation);
        }
    }

    /**
     * Dismisses this fragment and marks that its underlying annotation should be deleted when the
     * {@link OnDismissListener} is notified of this fragment's dismissal.
     */
    protected void dismissAndDeleteAnnotation() {
        // The flag must be set before dismiss(), because onDismiss reads it to tell the listener.
        // Nothing resets it afterwards.
        removeAnnotationOnDismiss = true;
        dismiss();
    }

    /**
     * Resolves asynchronously against the given document. An annotation must already have been
     * bound or restored.
     */
    public final Single<Annotation> getAnnotation(@NonNull final InternalPdfDocument document) {
        return boundAnnotation.getAnnotation(document);
    }

    @Nullable
    protected AnnotationConfigurationRegistry getAnnotationConfiguration() {
        return annotationConfiguration;
    }

    @Nullable
    protected AnnotationPreferencesManager getAnnotationPreferences() {
        return annotationPreferences;
    }

    @Nullable
    protected PdfConfiguration getConfiguration() {
        return configuration;
    }

    @Nullable
    protected InternalPdfDocument getDocument() {
        return document;
    }

    /**
     * Hides the keyboard if it is currently shown.
     */
    @SuppressWarnings("ConstantConditions")
    protected void hideKeyboard() {
        Context context = getContext();
        Dialog dialog = getDialog();

        // hideSoftInputFromWindow needs the window token of the focused view; without focus there
        // is no keyboard to hide.
        if (context != null && dialog != null && dialog.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Creates the dialog, styled for tablets or as a full screen panel on phones, and closes it on the back key.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // On phones, we always show fullscreen.
        if (DeviceUtils.isTablet(getActivity())) {
            // Tablets get a titleless floating dialog whose size is set in onStart.
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PSPDFKit_Dialog_Light);
        } else {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PSPDFKit_Dialog_Light_Panel_FullScreen);
        }
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Add the on key back handler to the dialog.
        // We can't use the onBackHandler of the view as it doesn't get called when the keyboard is open.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            // Other keys return false, so the dialog still handles them normally.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is told on every dismissal, with the flag set by
        // dismissAndDeleteAnnotation.
        if (onDismissListener != null)
            onDismissListener.onEditorFragmentDismissed(this, removeAnnotationOnDismiss);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the annotation in the instance state.
        outState.putParcelable(STATE_ANNOTATION, boundAnnotation);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Set size of dialog for tablets. If we're not on a tablet this will be fullscreen anyway.
            if (DeviceUtils.isTablet(getActivity())) {
                int width;
                int height;
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // The int casts below truncate. For example, a 1600x2560 portrait display gives
                // 1360x1792, and 2560x1600 landscape gives 1280x1360. A square display takes the
                // landscape branch because the comparison is strict.
                int sizeY = displayMetrics.heightPixels;
                int sizeX = displayMetrics.widthPixels;
                if (sizeY > sizeX) {
                    // Portrait mode.
                    width = (int)(sizeX * 0.85);
                    height = (int)(sizeY * 0.7);
                } else {
                    // Landscape Mode.
                    width = (int)(sizeX * 0.5);
                    height = (int)(sizeY * 0.85);
                }
                dialog.getWindow().setLayout(width, height);
            }
        }

        // Subscribe to annotation changes. We're using this as a "I'm opened now."
        if (fragment != null) {
            // Paired with the removal in onStop. setFragment registers this listener itself only
            // when onStart has already run.
            fragment.addOnAnnotationUpdatedListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unsubscribe to annotation changes. We're using this as a "I'm closed now."
        if (fragment != null) {
            fragment.removeOnAnnotationUpdatedListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // The restored annotation replaces anything bound before the view existed. It is
            // resolved only if a document is already set, otherwise later in restoreAnnotation.
            boundAnnotation = savedInstanceState.getParcelable(STATE_ANNOTATION);
            internalRestore();
        }
    }

    public void restore(@NonNull final PdfFragment fragment, @NonNull final OnEditRecordedListener listener) {
        setFragment(fragment, listener);
        // This passes the document field, which setFragment may just have filled from the
        // PdfFragment.
        restoreAnnotation(document);
    }

    public final void restoreAnnotation(@NonNull final InternalPdfDocument document) {
        this.document = document;
        internalRestore();
    }

    public void setConfiguration(@Nullable final PdfConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setDocument(@Nullable final InternalPdfDocument document) {
        this.document = document;
    }

    /**
     * Sets the fragment that's in use.
     *
     * @param fragment The fragment that is in use.
     * @param onEditRecordedListener A OnEditRecordedListener for when the fragment edits an annotation.
     */
    public void setFragment(@NonNull PdfFragment fragment, @NonNull OnEditRecordedListener onEditRecordedListener) {
        this.fragment = fragment;
        this.onEditRecordedListener = onEditRecordedListener;
        this.annotationConfiguration = fragment.getAnnotationConfiguration();
        this.annotationPreferences = fragment.getAnnotationPreferences();
        this.configuration = fragment.getConfiguration();
        // The current document is only overwritten when the PdfFragment has one, so a document set
        // earlier survives otherwise.
        if (fragment.getDocument() != null) {
            this.document = (InternalPdfDocument) fragment.getDocument();
        }
        // Registers at once only if onStart has already run; otherwise onStart registers it.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            fragment.addOnAnnotationUpdatedListener(this);
        }
    }

    /**
     * Sets the listener to be notified when the fragment dismisses.
     *
     * @param listener The listener to be notified when the fragment dismisses - can be {@code null} to remove any
     *                 previously added listeners.
     */
    public void setOnDismissListener(@Nullable final OnDismissListener listener) {
        onDismissListener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAnnotationCreated(@NonNull Annotation annotation) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAnnotationRemoved(@NonNull Annotation annotation) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAnnotationZOrderChanged(int pageIndex, @NonNull List<Annotation> oldOrder, @NonNull List<Annotation> newOrder) {

    }
}
