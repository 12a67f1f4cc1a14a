package com.pspdfkit.internal.views.document.media;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.media.MediaContent;
import com.pspdfkit.internal.views.page.MediaPlayer;
import com.pspdfkit.internal.views.page.MediaView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tracks attached media players and limits how many media contents play at once. When the limit is
 * exceeded, the content that started first is stopped.
 */
public class MediaPlayerManager implements MediaView.OnMediaPlaybackChangeListener {

    /** Currently active media player components. */
    @NonNull private final Set<MediaPlayer> activeMediaPlayers = new HashSet<>();

    /** Number of media playing instances allowed by the platform. */
    private final int maxNumberOfMediaInstances;

    /** Holds currently playing MediaContents in an order queue. If the queue exceeds the maxNumberOfMediaInstances and another media is attempted to be played, the media that has been playing first will stop. */
    @NonNull private final Deque<MediaContent> playedMediaContent;

    /** A set of states that should be persisted after on/off lifecycle. */
    @Nullable private List<MediaContentState> states = null;

    public MediaPlayerManager(@NonNull Context context, @NonNull PdfConfiguration configuration) {
        if (configuration.isPlayingMultipleMediaInstancesEnabled()) {
            // The limit is the smallest instance count reported by any codec and type. With no
            // codec or type listed, it stays Integer.MAX_VALUE.
            int minNumberOfMediaInstances = Integer.MAX_VALUE;
            final MediaCodecInfo[] codecInfos = new MediaCodecList(0).getCodecInfos();
            for (final MediaCodecInfo codecInfo : codecInfos) {
                final String[] supportedTypes = codecInfo.getSupportedTypes();
                for (String supportedType : supportedTypes) {
                    final MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(supportedType);
                    minNumberOfMediaInstances = Math.min(minNumberOfMediaInstances, capabilities.getMaxSupportedInstances());
                }
            }
            maxNumberOfMediaInstances = minNumberOfMediaInstances;
        } else {
            // With multiple instances disabled, starting a second media stops the first one.
            maxNumberOfMediaInstances = 1;
        }

        playedMediaContent = new ArrayDeque<>(maxNumberOfMediaInstances);
    }

    /**
     * Loops through all currently attached {@link MediaPlayer} components in order to find the one
     * that has the specified {@code annotationPageIndex}.
     *
     * @param annotationPageIndex The index of the annotation's page.
     * @return The first found {@link MediaPlayer} with the specified index.
     */
    @Nullable
    private MediaPlayer getMediaPlayerForPageIndex(final int annotationPageIndex) {
        // Returns the first match only. The iteration order of a HashSet is unspecified, so if two
        // players share a page index, which one is returned is not defined.
        for (final MediaPlayer mediaPlayer : activeMediaPlayers) {
            if (mediaPlayer != null && mediaPlayer.getPageIndex() == annotationPageIndex) {
                return mediaPlayer;
            }
        }
        return null;
    }

    /**
     * Loops through all {@link MediaPlayer} components and sets states that correspond to each of their current
     * {@link MediaView} instances.
     *
     * @param states The list of {@link MediaContentState} to be set to {@link MediaPlayer} components.
     */
    private void setStatesToMediaPlayers(@Nullable final List<MediaContentState> states, @NonNull final Set<MediaPlayer> mediaPlayers) {
        // A null list is treated as empty, so every player still receives a list.
        final List<MediaContentState> statesTmp = states != null ? new ArrayList<>(states) : new ArrayList<>();
        for (MediaPlayer mediaPlayer : mediaPlayers) {
            // Since we cannot modify the state list directly, create a temporary array and remove all states set to whichever
            // playerComponent is returned by the iterator to keep the indication of the other views.
            final List<MediaContentState> stateTmp = new ArrayList<>();
            for (final MediaContentState state : statesTmp) {
                if (state.getAnnotationPageIndex() == mediaPlayer.getPageIndex()) {
                    // Take for the current player component view's media content states.
                    stateTmp.add(state);
                }
            }
            // Since all of the state elements that match the current player component have been set to the iterators'
            // components, the other states which do not match the current component can be removed in order to skip
            // the other loop execution iterations, thus improving performance.
            statesTmp.removeAll(stateTmp);
            // Every player gets a fresh list, which is empty when no state matches its page.
            mediaPlayer.setState(stateTmp);
        }
    }

    /**
     * Adds the specified {@link MediaPlayer} component to the list of currently used {@code activeMediaPlayers}
     * and sets the stored state to its proper position.
     *
     * @param mediaPlayer The {@link MediaPlayer} component that should be added.
     */
    public void addMediaPlayer(@NonNull final MediaPlayer mediaPlayer) {
        mediaPlayer.setOnMediaPlaybackChangeListener(this);
        activeMediaPlayers.add(mediaPlayer);

        final Set<MediaPlayer> newSet = new HashSet<>();
        newSet.add(mediaPlayer);
        // Only the new player receives stored state. Players that are already attached keep their
        // current state.
        setStatesToMediaPlayers(states, newSet); // When new PlayerComponent is added, it doesn't have a state - so set it.
    }

    /**
     * Loops through all {@code playedMediaContent} and fetches each of their {@code annotationPageIndex} to get the
     * corresponding {@code mediaPlayer} and retrieve its current position. Once acquired, sets the current position
     * to a state.
     *
     * @return a list of {@link MediaContentState} elements that represent the currently playing instances.
     */
    @NonNull
    public List<MediaContentState> getState() {
        final List<MediaContentState> stateList = new ArrayList<>();
        // Only queued content is saved, in the order it started. Content whose page has no active
        // player is left out.
        for (final MediaContent media : playedMediaContent) {
            final MediaPlayer player = getMediaPlayerForPageIndex(media.getMediaAnnotation().getPageIndex());
            if (player != null) {
                stateList.add(new MediaContentState(
                        media.getMediaAnnotation().getPageIndex(), // Use the annotation to get an unique instance information.
                        media.getMediaAnnotation().getObjectNumber(),
                        media.isPlaying(),
                        player.getCurrentMediaContentPosition(media)
                ));
            }
        }
        return stateList;
    }

    @Override
    public void onReady(@NonNull MediaContent mediaContent) {
        // Currently unused.
    }

    @Override
    public void onPause(@NonNull MediaContent mediaContent, final int position) {
        // Paused content stays in the queue, so it still counts toward the limit and is still
        // returned by getState.
        mediaContent.setPlaying(false);
    }

    @Override
    public void onPlay(@NonNull MediaContent mediaContent, final int position) {
        // We don't want to re-add the already playing annotation to be played.
        if (!playedMediaContent.contains(mediaContent)) {
            // Add the last content that was played to the Queue to keep handling with FIFO priority to eventually (based on maxNumberOfMediaInstances) stop the first content that was played
            playedMediaContent.addLast(mediaContent);
            // Example with a limit of 1: playing A and then B makes the queue [A, B]. A is removed
            // from the front and its player is stopped.
            if (playedMediaContent.size() > maxNumberOfMediaInstances) {
                mediaContent.setPlaying(true);
                final MediaContent contentToRemove = playedMediaContent.removeFirst();
                final MediaPlayer mediaPlayer = getMediaPlayerForPageIndex(contentToRemove.getMediaAnnotation().getPageIndex());
                if (mediaPlayer != null) {
                    // If the removed content has no active player, it only leaves the queue.
                    mediaPlayer.stop(contentToRemove);
                }
            } else {
                 mediaContent.setPlaying(true); // if there is still a capacity for new content instant instances to play just allow to continue
             }
        }
    }

    @Override
    public void onStop(@NonNull MediaContent mediaContent) {
        mediaContent.setPlaying(false);
        // Removing the content frees a slot for the next onPlay.
        playedMediaContent.remove(mediaContent);
    }

    /**
     * Releases any registered listeners and removes the specified {@link MediaPlayer} from {@code activeMediaPlayers} list.
     *
     * @param mediaPlayer The media player that is being released.
     */
    public void removeMediaPlayer(@NonNull final MediaPlayer mediaPlayer) {
        // A removed player no longer reports to this manager, so it cannot change the queue.
        mediaPlayer.setOnMediaPlaybackChangeListener(null);
        activeMediaPlayers.remove(mediaPlayer);
    }

    /**
     * Sets the state that should be saved for the {@link MediaPlayer} components. Then updates all
     * relevant {@link MediaPlayer} components with the provided states.
     *
     * @param states The list of {@link MediaContentState} to be set to {@link MediaPlayer} components.
     */
    public void setState(@NonNull final List<MediaContentState> states) {
        // The list is stored by reference, not copied.
        this.states = states;
        setStatesToMediaPlayers(states, activeMediaPlayers);
    }
}
