/*
 * Manages the video and rich media players laid over one page: it loads the page's screen, rich
 * media and link annotations into a map of media content to views, and creates each view only when
 * the content is first played, paused, sought or given a cover. Starting playback is held back
 * until three things are true: saved document state has been supplied through setState,
 * annotations have been fetched, and the page is visible. Playback then follows that saved state
 * or, failing that, each item's autoplay flag, and covers are shown afterwards. Taps, touches,
 * rendition actions and rich media execute actions all go through the same play, pause, stop and
 * seek methods. Hiding or rebinding the page removes every view and arms the initial step again.
 */
package com.pspdfkit.internal.views.page;

import android.graphics.Matrix;
import android.view.MotionEvent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.RichMediaAnnotation;
import com.pspdfkit.annotations.ScreenAnnotation;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.annotations.actions.RenditionAction;
import com.pspdfkit.annotations.actions.RichMediaExecuteAction;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.media.MediaContent;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.document.media.MediaContentState;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector;
import com.pspdfkit.internal.views.page.helpers.EditableAnnotationHitDetector;
import com.pspdfkit.internal.views.utils.gestures.GestureReceiver;
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver;
import com.pspdfkit.ui.overlay.OverlayLayoutParams;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class representing a media player for a given page view.
 */
public final class MediaPlayer implements Recyclable {

    private static final String LOG_TAG = "PSPDFKit.MediaPlayer";
    /**
     * Step used by the SEEK and REWIND rich media actions, in milliseconds.
     */
    private static final int SEEK_REWIND_AMOUNT_MS = 5000;

    /**
     * Wraps the hit detector passed to the constructor and carries the filter that limits hits to
     * link, screen, rich media and widget annotations.
     */
    @NonNull private final EditableAnnotationHitDetector annotationHitDetector;
    @NonNull private final PageLayout pageLayout;
    @NonNull private final ActionResolver actionResolver;
    @NonNull private final GestureReceiver gestureReceiver;
    @NonNull private final PdfConfiguration pdfConfiguration;
    /**
     * A key mapped to null is registered but has no view yet; getMediaViewForMediaContent creates
     * the view on first use. The values are iterated in HashMap order, so no order between players
     * is kept.
     */
    @NonNull private final Map<MediaContent, MediaView> activeMedia = new HashMap<>();
    @Nullable private final PdfDocument pdfDocument;

    @Nullable private Disposable fetchAnnotationsDisposable;

    @Nullable private MediaView.OnMediaPlaybackChangeListener onMediaPlaybackChangeListener;

    /**
     * Set by onPageVisible and cleared by onPageNotVisible; the annotation fetch callback runs the
     * initial actions only while this is true.
     */
    private boolean isVisible = false;
    private boolean areAnnotationsFetched = false;
    private boolean isDocumentStateLoaded = false;
    /**
     * Starts true and is set back to true whenever the page is hidden, so autoplay or saved state
     * is applied again the next time the page shows. While true, setTouchableAnnotations adds
     * nothing.
     */
    private boolean isInitialActionPending = true;
    /**
     * Saved playback entries from setState. Once one entry has been applied this is cleared, so
     * later showings use autoplay instead.
     */
    @Nullable private List<MediaContentState> documentState = null;

    /**
     * Handles taps on the page: a press records whether it landed on a filtered annotation, and
     * only then is the following tap claimed.
     */
    private class VideoPlayerGestureReceiver extends SimpleGestureReceiver {
        private final Matrix pdfToViewMatrix = new Matrix();
        private boolean downEventOnAnnotation;

        /**
         * A widget with an action runs that action and returns true. Any other hit plays its media
         * content and still returns false, and a widget without an action also returns false. The
         * matrix is the one onDown last passed to getPdfToViewTransformation and is not refreshed
         * here, so this relies on onDown having run first.
         */
        @Override
        public boolean onTap(MotionEvent event) {
            Annotation annotation = annotationHitDetector.getTouchedAnnotation(event, pdfToViewMatrix, true);
            if (annotation instanceof WidgetAnnotation) {
                Action action = ((WidgetAnnotation) annotation).getAction();
                if (action != null) {
                    actionResolver.executeAction(action);
                    return true;
                }
            } else if (annotation != null) {
                final MediaContent content = getMediaContentForAnnotation(annotation);
                if (content != null) {
                    // We know that there is a hit in the interested area, as we have
                    // verified this in #isInterestedInTap().
                    // In this scenario, the video is started, we don't need to check if for,
                    // example, it is already being played.
                    play(content);
                }
            }
            return false;
        }

        /**
         * Claims the tap only if the matching press hit an annotation, so taps on empty page areas
         * pass on to other receivers.
         */
        @Override
        public boolean isInterestedInTap(MotionEvent e) {
            return downEventOnAnnotation;
        }

        /**
         * Also fills pdfToViewMatrix, which onTap reuses for the same gesture.
         */
        @Override
        public void onDown(MotionEvent e) {
            Annotation annotation = annotationHitDetector.getTouchedAnnotation(e, pageLayout.getPdfToViewTransformation(pdfToViewMatrix), true);
            downEventOnAnnotation = annotation != null;
        }
    }

    /**
     * Types fetched for this page. Widgets are left out here, although the hit detector filter
     * allows them for taps.
     */
    private static final EnumSet<AnnotationType> mediaAnnotationTypes = EnumSet.of(AnnotationType.SCREEN, AnnotationType.RICHMEDIA, AnnotationType.LINK);

    /**
     * Only stores collaborators; nothing is fetched until bind is called.
     */
    MediaPlayer(@NonNull PageLayout pageLayout,
                @NonNull InternalPdfDocument document,
                @NonNull PdfConfiguration configuration,
                @NonNull ActionResolver actionResolver,
                @NonNull AnnotationHitDetector annotationHitDetector) {
        this.pageLayout = pageLayout;
        this.pdfConfiguration = configuration;
        this.actionResolver = actionResolver;
        this.gestureReceiver = new VideoPlayerGestureReceiver();
        this.annotationHitDetector = new EditableAnnotationHitDetector(annotationHitDetector);
        this.annotationHitDetector.setAnnotationFilter(annotation -> annotation instanceof LinkAnnotation
                || annotation instanceof ScreenAnnotation
                || annotation instanceof RichMediaAnnotation
                || annotation instanceof WidgetAnnotation);
        this.pdfDocument = document;
    }

    /**
     * Initialize the player with the given page layout state.
     *
     * @param state the state representing the page.
     */
    public void bind(@NonNull final PageLayout.State state) {
        // Throws away every current view and map entry before starting a new fetch for the page
        // index in the state.
        fetchVideoAnnotations(pdfDocument, state);
    }

    /**
     * Each view gets the event only if the event lies inside it and no earlier view handled it:
     * after the first view returns true, the short-circuit on isHandled skips dispatching to the
     * rest. Null views are entries that have no view yet.
     */
    boolean dispatchTouchEvent(@NonNull final MotionEvent event) {
        boolean isHandled = false;
        for (MediaView videoPlayer : activeMedia.values()) {
            if (videoPlayer == null) {
                continue;
            }
            if (isHandled || (ViewUtils.isInView(videoPlayer, event) && ViewUtils.dispatchTouchToChildView(videoPlayer, event))) {
                isHandled = true;
            }
        }
        return isHandled;
    }

    /**
     * Action to be performed following a RenditionAction.
     *
     * @param action the RenditionAction to be performed
     */
    public void executeRenditionAction(@NonNull final RenditionAction action) {
        // Abort early if no document is set.
        if (pdfDocument == null) {
            return;
        }

        // The screen annotation is resolved asynchronously, with results handled on the Android
        // main thread. Content that cannot be built from the annotation is ignored. RESUME is
        // treated the same as PLAY, because play only resumes a view that is not already playing.
        action.getScreenAnnotationAsync(pdfDocument)
                .o1(AndroidSchedulers.mainThread())
                .R1(screenAnnotation -> {
                    final MediaContent videoInfo = getMediaContentForAnnotation(screenAnnotation);
                    if (videoInfo == null) {
                        return;
                    }
                    switch (action.getRenditionActionType()) {
                        case PLAY:
                            play(videoInfo);
                            break;
                        case STOP:
                            stop(videoInfo);
                            break;
                        case PAUSE:
                            pause(videoInfo);
                            break;
                        case RESUME:
                            // resume = play if paused.
                            play(videoInfo);
                            break;
                        case PLAY_STOP:
                            playStop(videoInfo);
                            break;
                    }
                });
    }

    /**
     * Action to be performed following an RichMediaExecuteAction.
     *
     * @param action the RichMediaExecuteAction to be performed
     */
    public void executeRichMediaExecuteAction(@NonNull final RichMediaExecuteAction action) {
        // Abort early if no document is set.
        if (pdfDocument == null) {
            return;
        }

        // The default branch handles every type not listed, whatever its position in the switch,
        // and starts playback.
        action.getRichMediaAnnotationAsync(pdfDocument)
                .o1(AndroidSchedulers.mainThread())
                .R1(richMediaAnnotation -> {
                    final MediaContent videoInfo = getMediaContentForAnnotation(richMediaAnnotation);
                    if (videoInfo == null) {
                        return;
                    }
                    switch (action.getRichMediaExecuteActionType()) {
                        default:
                            play(videoInfo);
                            break;
                        case PAUSE:
                            pause(videoInfo);
                            break;
                        case SEEK:
                            // For example, at 12000 ms a SEEK moves to 17000 ms. No upper bound is
                            // applied here.
                            final int forwardEndPosition = getCurrentMediaContentPosition(videoInfo) + SEEK_REWIND_AMOUNT_MS;
                            seekTo(videoInfo, forwardEndPosition);
                            break;
                        case REWIND:
                            // Clamped at the start: from 3000 ms a REWIND gives max(0, -2000) = 0.
                            final int rewindEndPosition = Math.max(0, getCurrentMediaContentPosition(videoInfo) - SEEK_REWIND_AMOUNT_MS);
                            seekTo(videoInfo, rewindEndPosition);
                            break;
                    }
                });
    }

    /**
     * Current position within MediaContent.
     *
     * @return current position, in milliseconds
     */
    public int getCurrentMediaContentPosition(@NonNull final MediaContent mediaContent) {
        // Through getMediaViewForMediaContent, asking for the position can create and attach a
        // view for content that had none. If no view can be made, for example because video
        // playback is disabled, the position is 0.
        MediaView mediaView = getMediaViewForMediaContent(mediaContent);
        if (mediaView != null) {
            return mediaView.getPosition();
        }

        return 0;
    }
    @NonNull
    GestureReceiver getGestureReceiver() {
        return gestureReceiver;
    }

    /**
     * Returns the page index this media player is attached to.
     *
     * @return The index by which the owning page is referenced inside its document instance.
     */
    public int getPageIndex() {
        return pageLayout.getState().getPageIndex();
    }

    /**
     * Runs only on a change from visible to hidden, so repeated calls do not tear down again.
     * Re-arming isInitialActionPending lets the next onPageVisible restart autoplay or saved
     * state.
     */
    void onPageNotVisible() {
        if (isVisible) {
            recycleMediaViews();
            isVisible = false;
            isInitialActionPending = true;
        }
    }

    /**
     * Does nothing more unless state has been loaded, annotations have been fetched and the
     * initial step is still pending.
     */
    void onPageVisible() {
        isVisible = true;
        runInitialActionsIfPending();
    }

    /**
     * Pause MediaContent.
     *
     * @param mediaContent the MediaContainer to pause
     */
    public void pause(@NonNull final MediaContent mediaContent) {
        // Like every public control here, this may create a view for content that had none before
        // checking whether it is playing.
        MediaView mediaView = getMediaViewForMediaContent(mediaContent);
        if (mediaView != null && mediaView.isPlaying()) {
            mediaView.pause();
        }
    }

    /**
     * Play or resume MediaContent.
     *
     * @param mediaContent the MediaContainer to play or resume
     */
    public void play(@NonNull final MediaContent mediaContent) {
        // Calls resume only when the view is not playing, so repeated plays do not restart the
        // media.
        MediaView mediaView = getMediaViewForMediaContent(mediaContent);
        if (mediaView != null && !mediaView.isPlaying()) {
            mediaView.resume();
        }
    }

    /**
     * Play/stop MediaContent.
     *
     * @param mediaContent the MediaContainer to play or stop
     */
    public void playStop(@NonNull final MediaContent mediaContent) {
        // Toggles playback: a playing view goes through stop, so it may be removed depending on
        // its cover mode; otherwise it plays.
        MediaView mediaView = getMediaViewForMediaContent(mediaContent);
        if (mediaView != null) {
            if (mediaView.isPlaying()) {
                stop(mediaContent);
            } else {
                play(mediaContent);
            }
        }
    }

    /**
     * Views are detached first, and then the map is emptied, so none of the content stays
     * registered.
     */
    @Override
    public void recycle() {
        recycleMediaViews();
        activeMedia.clear();
    }

    /**
     * The position is passed on unchecked; callers in this class clamp only the lower end.
     */
    public void seekTo(final @NonNull MediaContent mediaContent,
                       @IntRange(from = 0) final int position) {
        MediaView mediaView = getMediaViewForMediaContent(mediaContent);
        if (mediaView != null) {
            mediaView.seekTo(position);
        }
    }

    /**
     * Specify a {@link MediaView.OnMediaPlaybackChangeListener} to be notified of the change in the media playback state.
     */
    public void setOnMediaPlaybackChangeListener(@Nullable final MediaView.OnMediaPlaybackChangeListener listener) {
        // The listener is stored for views created later and applied to every view that exists
        // now.
        onMediaPlaybackChangeListener = listener;

        for (MediaView videoPlayer : activeMedia.values()) {
            if (videoPlayer == null) {
                continue;
            }
            videoPlayer.setOnMediaPlaybackChangeListener(onMediaPlaybackChangeListener);
        }
    }

    /**
     * Any call, even with an empty list, marks state as loaded, which opens one of the conditions
     * for the initial step. An empty list keeps the previous documentState. This method does not
     * run the initial step itself, so the actions wait for the next visibility or fetch callback.
     */
    public void setState(@NonNull final List<MediaContentState> states) {
        isDocumentStateLoaded = true;
        if (!states.isEmpty()) {
            documentState = states;
        }
    }

    /**
     * A call to this method registers touchable media annotations on this page. This is necessary
     * for retrieving media annotations lazily.
     *
     * @param annotations annotations to be touchable.
     */
    void setTouchableAnnotations(@NonNull final List<Annotation> annotations) {
        // Keeps only the fetched media types, switches to the Android main thread, then handles
        // each annotation.
        Observable.d3(annotations)
                .r2(media -> mediaAnnotationTypes.contains(media.getType()))
                .p6(AndroidSchedulers.mainThread())
                .k6(mediaAnnotation -> {
                    // Runs only after the initial step is done and only for annotations not yet
                    // tracked. Before that, the initial step covers the annotations from the
                    // fetch.
                    if (!isInitialActionPending && getActiveMediaContentForAnnotation(mediaAnnotation) == null) {
                        MediaContent videoInfo = addMediaContentForAnnotation(mediaAnnotation);
                        if (videoInfo == null) {
                            // could not extract proper annotation
                            return;
                        }

                        // New content either starts at once or, if it has a cover mode, gets a
                        // view that shows the cover.
                        if (videoInfo.autoplayEnabled()) {
                            play(videoInfo);
                        } else {
                            showCover(videoInfo);
                        }
                    }
                });
    }

    /**
     * Stop MediaContent.
     *
     * @param mediaContent the MediaContainer to stop
     */
    public void stop(@NonNull final MediaContent mediaContent) {
        // The cover mode decides what stop means: without a cover the view is detached and the map
        // entry goes back to null, while with a cover the view stays in place and only playback
        // stops.
        if (mediaContent.coverMode() == MediaContent.CoverMode.NONE) {
            // Without a cover the MediaView is removed.
            removeViewForMediaContent(mediaContent);
        } else {
            // If the cover mode is not none, the view stays and only playback is stopped.
            MediaView mediaView = getMediaViewForMediaContent(mediaContent);
            if (mediaView != null) {
                mediaView.stop();
            }
        }
    }

    /**
     * Returns the tracked content when the annotation already matches one. Otherwise it builds
     * content from the annotation and registers it with a null view, so the view is created
     * lazily. Returns null when the annotation yields no content.
     */
    @Nullable
    private MediaContent addMediaContentForAnnotation(@NonNull Annotation annotation) {
        MediaContent existingVideoInfo = getActiveMediaContentForAnnotation(annotation);
        if (existingVideoInfo != null) {
            return existingVideoInfo;
        }

        MediaContent videoInfo = MediaContent.fromAnnotation(annotation);
        if (videoInfo != null) {
            activeMedia.put(videoInfo, null);
        }

        return videoInfo;
    }

    /**
     * Create a view for {@link MediaContent}.
     *
     * @param videoInfo {@link MediaContent}
     * @return the {@link MediaView} for the {@link MediaContent} or {@code null}, if
     * video playing is disabled by configuration.
     */
    @Nullable
    private MediaView addViewForMediaContent(@NonNull MediaContent videoInfo) {
        // Returns null and registers nothing when no document is set or video playback is disabled
        // in the configuration. Callers then skip the control.
        if (pdfDocument == null || !pdfConfiguration.isVideoPlaybackEnabled()) {
            return null;
        }

        // The view is sized and placed from the annotation's bounding box in PDF coordinates, and
        // gets the current listener before its content is set. It is stored in the map and then
        // added to the page layout.
        MediaView videoPlayer = new MediaView(pageLayout.getContext(), pdfDocument);
        videoPlayer.setLayoutParams(new OverlayLayoutParams(videoInfo.getMediaAnnotation().getBoundingBox(), OverlayLayoutParams.SizingMode.LAYOUT));
        videoPlayer.setOnMediaPlaybackChangeListener(onMediaPlaybackChangeListener);
        videoPlayer.setMediaContent(videoInfo);

        activeMedia.put(videoInfo, videoPlayer);
        pageLayout.addView(videoPlayer);
        return videoPlayer;
    }

    /**
     * Drops the pending fetch, if any. The callback given to safelyDispose resets
     * areAnnotationsFetched, so the initial step then waits for a new fetch.
     */
    private void cancelAnnotationFetch() {
        fetchAnnotationsDisposable = RxJavaUtils.safelyDispose(fetchAnnotationsDisposable, () -> {
            areAnnotationsFetched = false;
        });
    }

    /**
     * Tears down and clears first, so results from an earlier binding do not mix with the new
     * page.
     */
    private void fetchVideoAnnotations(@NonNull PdfDocument document, @NonNull PageLayout.State state) {
        recycleMediaViews();
        activeMedia.clear();

        // Asks for annotations of the three media types on the page with the index from the state,
        // and handles results on the Android main thread. Each annotation is registered through
        // addMediaContentForAnnotation. The callback given to b2 marks annotations as fetched and
        // runs the initial step only if the page is visible.
        fetchAnnotationsDisposable = document.getAnnotationProvider()
                .getAllAnnotationsOfTypeAsync(mediaAnnotationTypes, state.getPageIndex(), 1)
                .y4(AndroidSchedulers.mainThread())
                .b2(() -> {
                    areAnnotationsFetched = true;
                    if (isVisible) {
                        runInitialActionsIfPending();
                    }
                })
                .l6(this::addMediaContentForAnnotation, throwable -> {
                            // A failed fetch is only logged, so no media content is tracked for
                            // the page.
                            PdfLog.e(LOG_TAG, throwable, "Error while retrieving video annotations.");
                        }
                );

    }

    /**
     * Matches by equals on getAnnotation. getMediaContentForAnnotation matches by identity on
     * getMediaAnnotation.
     */
    @Nullable
    private MediaContent getActiveMediaContentForAnnotation(@NonNull Annotation mediaAnnotation) {
        for (Map.Entry<MediaContent, MediaView> entry : activeMedia.entrySet()) {
            if (entry.getKey().getAnnotation().equals(mediaAnnotation)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns any active MediaContent for an annotation or try to get one, if not, based on the
     * annotation.
     *
     * @param mediaAnnotation the original annotation for the video
     * @return the media content, or null if none can be created from the annotation.
     */
    @Nullable
    private MediaContent getMediaContentForAnnotation(@NonNull Annotation mediaAnnotation) {
        // Content built on the last line is not added to the map here. It gets into the map later,
        // when a control such as play creates its view through addViewForMediaContent.
        for (MediaContent mediaContent : activeMedia.keySet()) {
            if (mediaContent != null && mediaContent.getMediaAnnotation() == mediaAnnotation) {
                return mediaContent;
            }
        }
        return MediaContent.fromAnnotation(mediaAnnotation);
    }

    /**
     * Obtains the {@link MediaView} that is related to a {@link MediaContent}; if not
     * exists, it will be created and returned.
     *
     * @param mediaContent the {@link MediaContent}.
     * @return the MediaView for the {@link MediaContent} or null, if video playing is disabled.
     * by configuration.
     */
    @Nullable
    private MediaView getMediaViewForMediaContent(@NonNull MediaContent mediaContent) {
        // Compares keys by identity, so content built separately for the same annotation is a
        // different key and gets a view of its own. When the entry exists but its view is null,
        // the loop breaks and a view is created.
        for (MediaContent activeMediaContent : activeMedia.keySet()) {
            if (activeMediaContent == mediaContent) {
                MediaView playerView = activeMedia.get(activeMediaContent);
                if (playerView != null) {
                    return playerView;
                }
                break;
            }
        }
        // If it did not exist return a new view.
        return addViewForMediaContent(mediaContent);
    }

    /**
     * Only content already in the map is considered, which means content registered by the fetch.
     */
    private void playAutoplayVideos() {
        for (MediaContent activeMediaContent : activeMedia.keySet()) {
            if (activeMediaContent.autoplayEnabled()) {
                play(activeMediaContent);
            }
        }
    }

    /**
     * Applies each saved entry to the content whose annotation has the same page index and object
     * number. It plays or pauses, then seeks to the saved offset. For example, an entry for object
     * 12 on page 3, marked playing at 4000 ms, resumes that content and seeks to 4000 ms.
     */
    private void playVideosFromState() {
        if (documentState == null || documentState.isEmpty()) {
            return;
        }
        for (MediaContentState state : documentState) {
            for (MediaContent mediaContent : activeMedia.keySet()) {
                Annotation annotation = mediaContent.getMediaAnnotation();
                // Content is matched by page index and object number, not by reference.
                if (annotation.getPageIndex() != state.getAnnotationPageIndex() || annotation.getObjectNumber() != state.getAnnotationObjNum()) {
                    continue;
                }
                if (state.isPlaying()) {
                    play(mediaContent);
                } else {
                    pause(mediaContent);
                }
                seekTo(mediaContent, state.getOffsetMs());
                // Clearing this after the first applied entry means the saved state is used only
                // once. The running loop keeps its own iterator.
                documentState = null;
            }
        }
    }

    /**
     * Also cancels any pending fetch. Keys stay in the map with null views, so content stays
     * registered while its views are stopped, emptied and detached. Putting a value for an
     * existing key while iterating the key set is not a structural change.
     */
    private void recycleMediaViews() {
        cancelAnnotationFetch();
        for (MediaContent mediaContent : activeMedia.keySet()) {
            MediaView mediaView = activeMedia.get(mediaContent);
            if (mediaView != null) {
                mediaView.stop();
                mediaView.setMediaContent(null);
                activeMedia.put(mediaContent, null);
                pageLayout.removeView(mediaView);
            }
        }
    }

    private void removeViewForMediaContent(@Nullable MediaContent mediaContent) {
        for (MediaContent activeMediaContent : activeMedia.keySet()) {
            if (activeMediaContent == mediaContent) {
                MediaView playerView = activeMedia.get(activeMediaContent);
                // An entry without a view is skipped, so stopping content that never got a view
                // changes nothing.
                if (playerView == null) {
                    continue;
                }
                playerView.stop();
                playerView.setMediaContent(null);
                activeMedia.put(activeMediaContent, null);
                pageLayout.removeView(playerView);
                break;
            }
        }
    }

    /**
     * Runs any initial pending actions. This method ensures that this method will run when the
     * annotations for a page are fetched, and when the document's page is visible.
     */
    private void runInitialActionsIfPending() {
        // All three conditions must hold: setState has been called, the initial step has not run
        // since the page was last shown, and the fetch callback has run. Callers are onPageVisible
        // and the fetch callback.
        if (!isDocumentStateLoaded || !isInitialActionPending || !areAnnotationsFetched) {
            return;
        }

        // Saved state takes priority over autoplay; the two are never combined in one pass.
        if (documentState != null && !documentState.isEmpty()) {
            playVideosFromState();
        } else {
            playAutoplayVideos();
        }

        setupCovers();

        // Cleared last, so setTouchableAnnotations only starts adding annotations after this
        // point.
        isInitialActionPending = false;
    }

    /**
     * Runs after playback has started, so content that is playing keeps its view and only idle
     * content that has a cover mode gets one.
     */
    private void setupCovers() {
        for (MediaContent mediaContent : activeMedia.keySet()) {
            if (mediaContent.coverMode() != MediaContent.CoverMode.NONE && !mediaContent.isPlaying()) {
                showCover(mediaContent);
            }
        }
    }

    /**
     * Content without a cover mode gets no view until it is played.
     */
    private void showCover(@NonNull MediaContent mediaContent) {
        if (mediaContent.coverMode() == MediaContent.CoverMode.NONE) {
            return;
        }
        // The call is made only to create and attach the view, which shows the cover. Its result
        // is not needed.
        getMediaViewForMediaContent(mediaContent);
    }
}
