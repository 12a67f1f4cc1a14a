/*
 * Wraps an annotation that can play video, either a MediaAnnotation with embedded media or a
 * LinkAnnotation whose UriAction parses as a MEDIA-type MediaUri, and reads its playback settings
 * once, in fromAnnotation. getPlayableUri resolves the file to play on the io scheduler and stores
 * that Uri in mediaFileUri. cleanTemporaryFile reads the stored Uri to delete the file for
 * embedded media. If cleanTemporaryFile runs before any Uri is stored, it sets
 * mediaFileDeletePending instead, and the dispose handler of getPlayableUri retries the deletion.
 */
package com.pspdfkit.internal.media;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.MediaAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.MediaOptions;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.media.AssetsContentProvider;
import com.pspdfkit.media.MediaLinkUtils;
import com.pspdfkit.media.MediaUri;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Object for holding related information for displaying the content of an annotation.
 */
public class MediaContent {

    /**
     * Produced only by getCoverModeFromString; embedded media always get NONE because their
     * constructor call passes a null cover mode.
     */
    public enum CoverMode {
        /**
         * Cover mode parsed from {@code preview}.
         */
        PREVIEW,
        /**
         * Cover mode parsed from {@code image}, uses the cover image.
         */
        IMAGE,
        /**
         * Cover mode parsed from {@code clear}.
         */
        CLEAR,
        /**
         * Cover mode parsed from {@code none}, also the default.
         */
        NONE
    }

    /**
     * Stripped from coverImage before the path is appended to the AssetsContentProvider authority.
     */
    private static final String ASSETS_URI_PREFIX = "file:///android_asset/";
    private static final String LOCALHOST_URI_PREFIX = "localhost/";
    private static final String LOG_TAG = "PSPDF.MediaContent";
    /**
     * Converts the link option offset, given in seconds, to milliseconds; an offset of 3 becomes
     * 3000.
     */
    private static final int S_TO_MS = 1000;

    /**
     * Decides whether cleanTemporaryFile may delete anything: only EMBEDDED_VIDEO content deletes
     * its file.
     */
    private enum Source {
        /**
         * A {@link MediaAnnotation}.
         */
        EMBEDDED_VIDEO,
        /**
         * A {@link LinkAnnotation} with a {@link MediaUri}.
         */
        LOCAL_VIDEO
    }

    /**
     * Null until getPlayableUri emits. It is written on an io thread and may be read by
     * cleanTemporaryFile on another thread, so it is held atomically.
     */
    private final @NonNull
    AtomicReference<Uri> mediaFileUri;
    /**
     * True when deletion was requested before the Uri was known, or when the last delete attempt
     * failed.
     */
    private final @NonNull
    AtomicBoolean mediaFileDeletePending;

    @NonNull
    private final Annotation annotation;
    @NonNull
    private final Source source;
    @NonNull
    private final CoverMode coverMode;
    @Nullable
    private final String coverImage;
    private final boolean autoplayEnabled;
    private final boolean mediaControlsEnabled;
    private final int playbackOffsetMs;
    /**
     * Changed only through setPlaying and returned by isPlaying; no other member here reads it.
     */
    private boolean isPlaying = false;

    private MediaContent(@NonNull final Annotation annotation, @NonNull final Source source,
                         final boolean autoplayEnabled, final boolean mediaControlsEnabled, final int playbackOffsetMs,
                         @Nullable final String coverMode, @Nullable final String coverImage) {
        mediaFileUri = new AtomicReference<>(null);
        mediaFileDeletePending = new AtomicBoolean(false);

        this.annotation = annotation;
        this.source = source;
        this.autoplayEnabled = autoplayEnabled;
        this.mediaControlsEnabled = mediaControlsEnabled;
        this.playbackOffsetMs = playbackOffsetMs;
        // A null or unknown cover mode string maps to NONE here, so coverMode is never null.
        this.coverMode = getCoverModeFromString(coverMode);
        this.coverImage = coverImage;
    }

    /**
     * Returns null for other annotation types, and for links whose action is not a media URI.
     * Embedded media start at offset 0 with no cover image. Link media always enable controls and
     * take autoplay, offset and cover values from the URI options.
     */
    @Nullable
    public static MediaContent fromAnnotation(@NonNull final Annotation annotation) {
        if (annotation instanceof MediaAnnotation) {
            final EnumSet<MediaOptions> options = ((MediaAnnotation) annotation).getMediaOptions();
            return new MediaContent(annotation, Source.EMBEDDED_VIDEO, options.contains(MediaOptions.AUTO_PLAY),
                    options.contains(MediaOptions.CONTROLS_ENABLED), 0, null, null);

        } else if (annotation instanceof LinkAnnotation) {
            final MediaUri videoUri = getVideoUriForLinkAnnotation((LinkAnnotation) annotation);
            if (videoUri != null) {
                final MediaLinkUtils.VideoSettings videoSettings = videoUri.getVideoSettingsFromOptions();
                return new MediaContent(
                        annotation, Source.LOCAL_VIDEO, videoSettings.autoplay, true,
                        videoSettings.offset * S_TO_MS, videoSettings.coverMode, videoSettings.coverImage);
            }
        }
        return null;
    }

    /**
     * Converts a {@link String} value used by the MediaUri API to a {@link CoverMode}. If the value is {@code null} or
     * not one of {@code none, preview, clear or image}, it returns {@link CoverMode#NONE}.
     */
    @NonNull
    private static CoverMode getCoverModeFromString(@Nullable final String coverMode) {
        // equalsIgnoreCase returns false for null, so a null value falls through to NONE; "Image"
        // maps to IMAGE.
        if ("preview".equalsIgnoreCase(coverMode)) {
            return CoverMode.PREVIEW;
        } else if ("image".equalsIgnoreCase(coverMode)) {
            return CoverMode.IMAGE;
        } else if ("clear".equalsIgnoreCase(coverMode)) {
            return CoverMode.CLEAR;
        } else if ("none".equalsIgnoreCase(coverMode)) {
            return CoverMode.NONE;
        }
        return CoverMode.NONE;
    }

    @Nullable
    private static MediaUri getVideoUriForLinkAnnotation(@NonNull final LinkAnnotation linkAnnotation) {
        // Returns null unless the action is a UriAction with a non-null URI whose parsed type is
        // MEDIA.
        final Action action = linkAnnotation.getAction();
        if (action instanceof UriAction) {
            final String uri = ((UriAction) action).getUri();
            if (uri != null) {
                final MediaUri mediaUri = MediaUri.parse(uri);
                if (mediaUri.getType() == MediaUri.UriType.MEDIA) {
                    return mediaUri;
                }
            }
        }
        return null;
    }

    public boolean autoplayEnabled() {
        return autoplayEnabled;
    }

    public void cleanTemporaryFile() {
        // Link-based content never deletes a file and never sets the pending flag.
        if (source == Source.LOCAL_VIDEO) {
            return;
        }

        // Defer deletion until the media file URI is known.
        final Uri uri = mediaFileUri.get();
        if (uri == null) {
            mediaFileDeletePending.set(true);
            return;
        }

        // A path that is missing or is a directory leaves the pending flag as it was.
        final File file = new File(uri.getPath());
        if (file.isFile()) {
            PdfLog.d(LOG_TAG, "Deleting temporary media file for annotation: " + annotation);
            // The flag stays true if the delete fails, so the next dispose of getPlayableUri tries
            // again.
            mediaFileDeletePending.set(!file.delete());
        }
    }

    @NonNull
    public Single<Uri> coverImage(@NonNull final Context context) {
        if (coverImage == null) {
            // Without a cover image, subscribers never get a value or an error.
            return Single.never();
        }
        // Resolution runs at subscription time: an existing file path comes first, then asset or
        // localhost prefixes, and anything else is parsed as a Uri.
        return Single.fromCallable(() -> {
            final File file = new File(coverImage);
            if (file.exists()) {
                return Uri.fromFile(file);
            } else if (coverImage.startsWith(ASSETS_URI_PREFIX) || coverImage.startsWith(LOCALHOST_URI_PREFIX)) {
                // The content provider handles paths without the ASSETS_URI_PREFIX and LOCALHOST_URI_PREFIX,
                // if it's here in the URL, we remove it before building the URI.
                return AssetsContentProvider.getAuthority(context).buildUpon().appendPath(
                        coverImage.replace(ASSETS_URI_PREFIX, "").replace(LOCALHOST_URI_PREFIX, "")).build();
            } else {
                return Uri.parse(coverImage);
            }
        });
    }

    @NonNull
    public CoverMode coverMode() {
        return coverMode;
    }

    @NonNull
    public Annotation getAnnotation() {
        return annotation;
    }

    /**
     * Returns the same object as getAnnotation, even when the source is a LinkAnnotation.
     */
    @NonNull
    public Annotation getMediaAnnotation() {
        return annotation;
    }

    public int getOffsetInMillis() {
        return playbackOffsetMs;
    }

    public Observable<Uri> getPlayableUri(@NonNull final Context context, @NonNull final PdfDocument document) {
        return Observable.just(annotation)
                .ofType(Annotation.class)
                .map(annotation -> {
                    // The else branch casts to LinkAnnotation, which holds because fromAnnotation
                    // only builds instances for these two types.
                    if (annotation instanceof MediaAnnotation) {
                        return ((MediaAnnotation) annotation).getFileUri(context, document);
                    } else {
                        final MediaUri videoUri = getVideoUriForLinkAnnotation((LinkAnnotation) annotation);
                        // Uri.EMPTY is emitted when the link no longer parses as a media URI.
                        return videoUri != null ? videoUri.getFileUri(context) : Uri.EMPTY;
                    }
                })
                .doOnNext(mediaFileUri::set)
                .doOnDispose(() -> {
                    if (mediaFileDeletePending.get()) {
                        cleanTemporaryFile();
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    public String getTitle() {
        if (annotation instanceof MediaAnnotation) {
            return ((MediaAnnotation) annotation).getAssetName();
        } else if (annotation instanceof LinkAnnotation) {
            final MediaUri videoUri = getVideoUriForLinkAnnotation((LinkAnnotation) annotation);
            // The title is the last path segment of the link URI, or an empty string when the link
            // no longer parses as media.
            return videoUri != null ? videoUri.getParsedUri().getLastPathSegment() : "";
        }
        return "";
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean mediaControlsEnabled() {
        return mediaControlsEnabled;
    }

    public void setPlaying(final boolean isPlaying) {
        this.isPlaying = isPlaying;
    }
}
