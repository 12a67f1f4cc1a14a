package com.pspdfkit.internal.views.utils.gestures;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Splits and routes gestures to the appropriate receivers.
 * <p>
 * This is usually done from a view's {@link android.view.View#onTouchEvent(MotionEvent)} method,
 * but it can be done in other scenarios as well.
 */
public class GestureCoordinator {

    /**
     * Gesture detector that feeds the coordinated gestures.
     */
    private final GestureDetector gestureDetector;

    /**
     * Map between gestures and their providers of receivers. This is used to register listeners to coordinated gestures.
     */
    private final Map<Gesture, GestureReceiverProvider> coordinatedGestureReceivers;

    /**
     * Map between gestures and all their interested receivers.
     */
    private final Map<Gesture, List<GestureReceiver>> interestedGestureReceivers;

    /**
     * Set of all bare events receivers associated with this coordinator. This set is recomputed every time receivers are set.
     */
    @NonNull
    private final Set<GestureReceiver> bareEventReceivers = new HashSet<>();

    /**
     * If set this will be the only listener receiving bare events, until they are reset on the next DOWN event.
     */
    @Nullable
    private GestureReceiver exclusiveReceiver;

    public GestureCoordinator(@NonNull Context context) {
        this(context, null);
    }

    GestureCoordinator(@NonNull Context context, @Nullable Handler handler) {
        gestureDetector = new GestureDetector(context, new InternalGestureListener(), handler);
        // onLongPress only fires while long press is enabled.
        gestureDetector.setIsLongpressEnabled(true);

        coordinatedGestureReceivers = new HashMap<>();
        interestedGestureReceivers = new HashMap<>();

        for (Gesture gesture : Gesture.values()) {
            // Every gesture gets an empty list up front, so the lookups in the listener never
            // return null, even for gestures with no provider.
            interestedGestureReceivers.put(gesture, new ArrayList<GestureReceiver>());
        }
    }

    /**
     * Updates the set of bare event receivers.
     */
    private void updateBareEventReceivers() {
        bareEventReceivers.clear();
        for (GestureReceiverProvider gestureReceiverProvider : coordinatedGestureReceivers.values()) {
            bareEventReceivers.addAll(gestureReceiverProvider.getOrderedGestureReceivers());
        }
    }

    /**
     * Handles the touch event. Note: This needs to be called from onTouch of the view which the gesture detector was instantiated for.
     *
     * @param event The MotionEvent that happened
     * @return True if the event was handled.
     */
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        int action = event.getAction();
        // Up and cancel reach the receivers before the detector sees the event, so onUp always
        // runs ahead of any tap or scroll callback the detector fires for the same event.
        if (action == MotionEvent.ACTION_UP) {

            // The exclusive receiver is only reset in onDown, so it alone keeps receiving up and
            // cancel until the next down.
            if (exclusiveReceiver != null) {
                exclusiveReceiver.onUp(event);
            } else {
                for (GestureReceiver receiver : bareEventReceivers) {
                    receiver.onUp(event);
                }
            }

        } else if (action == MotionEvent.ACTION_CANCEL) {
            if (exclusiveReceiver != null) {
                exclusiveReceiver.onCancel(event);
            } else {
                for (GestureReceiver receiver : bareEventReceivers) {
                    receiver.onCancel(event);
                }
            }
        }

        // The return value comes only from the detector. On ACTION_DOWN it is the result of
        // onDown, and a view returning false there gets no further events for that gesture.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Registers a handler which will be notified when the specified Gesture takes place.
     * If there is already a handler registered for that gesture it will be replaced
     * by the new one.
     *
     * @param gesture                The gesture to register the handler for.
     * @param gestureReceiverProvider The receiver provider to register.
     */
    public void setGestureReceivers(Gesture gesture, GestureReceiverProvider gestureReceiverProvider) {
        coordinatedGestureReceivers.put(gesture, gestureReceiverProvider);
        // The bare set is the union of all providers, so a receiver listed under several gestures
        // still gets each bare event once.
        updateBareEventReceivers();
    }

    /**
     * Registers an ordered set of {@link GestureReceiver}s which will be notified, if they are
     * interested, when the specified Gesture takes place. If there are already receivers registered
     * for that gesture they will be replaced by the new ones.
     *
     * @param gesture    The gesture to register the listeners for.
     * @param receivers The listeners to register.
     */
    public void setOrderedGestureReceivers(Gesture gesture, GestureReceiver... receivers) {
        GestureReceiverProvider receiverProvider = new GestureReceiverProvider.OrderedGestureReceiverProvider(receivers);
        setGestureReceivers(gesture, receiverProvider);
    }

    /**
     * Private implementation class which performs the gesture coordination.
     */
    private class InternalGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
            // In case of SINGLE TAP, just notify receivers in order until the tap is consumed.

            boolean result = false;
            // The first receiver returning true consumes the tap, and the rest are not called. An
            // empty list yields false.
            for (GestureReceiver receiver : interestedGestureReceivers.get(Gesture.Tap)) {
                result = receiver.onTap(e);
                if (result) {
                    break;
                }
            }
            // Clearing the list means a second confirmation without a new down reaches no one.
            interestedGestureReceivers.get(Gesture.Tap).clear();
            return result;
        }

        @Override
        public boolean onDoubleTap(@NonNull MotionEvent e) {
            // In case of DOUBLE TAP, just notify receivers in order until the tap is consumed.

            boolean result = false;
            for (GestureReceiver receiver : interestedGestureReceivers.get(Gesture.DoubleTap)) {
                result = receiver.onDoubleTap(e);
                if (result) {
                    break;
                }
            }
            interestedGestureReceivers.get(Gesture.DoubleTap).clear();
            return result;
        }

        @Override
        public boolean onDown(@NonNull MotionEvent e) {
            // Reset state.
            exclusiveReceiver = null;

            // Check if we have a receiver that prevents interception.
            for (GestureReceiver receiver : bareEventReceivers) {
                // The first receiver found in the set's iteration order wins. For a HashSet this
                // is not registration order.
                if (receiver.isDisallowInterceptGesture(e)) {
                    exclusiveReceiver = receiver;
                    break;
                }
            }

            // Do we have an exclusive receiver?
            if (exclusiveReceiver != null) {
                // First send down event.
                exclusiveReceiver.onDown(e);

                // Every registered gesture list is cleared, and only the exclusive receiver is
                // added back. This happens only where that gesture's provider lists it and it
                // declares interest, so other receivers see nothing until the next down.
                boolean interested = false;
                for (Gesture gesture : coordinatedGestureReceivers.keySet()) {
                    List<GestureReceiver> receivers = interestedGestureReceivers.get(gesture);
                    receivers.clear();

                    List<GestureReceiver> orderedReceivers = coordinatedGestureReceivers.get(gesture).getOrderedGestureReceivers();

                    // If we're interested add to the list of receivers that received the down event.
                    if (orderedReceivers.contains(exclusiveReceiver) && exclusiveReceiver.isInterestedInGesture(gesture, e)) {
                        interestedGestureReceivers.get(gesture).add(exclusiveReceiver);
                        interested = true;
                    }
                }
                return interested;
            }

            // If no exclusive receiver, send down to any receiver.
            for (GestureReceiver receiver : bareEventReceivers) {
                receiver.onDown(e);
            }

            boolean interested = false;
            for (Gesture gesture : coordinatedGestureReceivers.keySet()) {
                List<GestureReceiver> receivers = interestedGestureReceivers.get(gesture);
                receivers.clear();

                List<GestureReceiver> orderedReceivers = coordinatedGestureReceivers.get(gesture).getOrderedGestureReceivers();

                // The interested lists keep provider order. Tap, double tap, scroll and long press
                // dispatch rely on that order to pick a winner.
                for (GestureReceiver receiver : orderedReceivers) {
                    // Receivers add themselves to the interested gesture receivers by responding with true in isInterestedInGesture().
                    if (receiver.isInterestedInGesture(gesture, e)) {
                        interestedGestureReceivers.get(gesture).add(receiver);
                        interested = true;
                    }
                }
            }

            return interested;
        }

        @Override
        public boolean onScroll(MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
            // Scroll can be taken only by one gesture receiver.
            List<GestureReceiver> interestedReceivers = interestedGestureReceivers.get(Gesture.Scroll);

            // Receivers are tried in provider order. One that declines a scroll step is removed
            // for the rest of the gesture, so it never gets a later step.
            for (Iterator<GestureReceiver> iterator = interestedReceivers.iterator(); iterator.hasNext(); ) {
                GestureReceiver gestureReceiver = iterator.next();
                boolean handled = gestureReceiver.onScroll(e1, e2, distanceX, distanceY);

                if (handled) {
                    // First one takes the scroll.
                    // We might as well clear the list of interested receivers, since only one can handle scrolls.
                    if (interestedReceivers.size() > 1) {
                        // Replacing the contents mid-iteration is only sound because the method
                        // returns right after. Earlier decliners were already removed by the
                        // iterator, so only later receivers are dropped here.
                        interestedReceivers.clear();
                        interestedReceivers.add(gestureReceiver);
                    }
                    return true;
                } else {
                    // Remove the receiver from the list of interested ones as we won't be receiving scroll events in the future.
                    iterator.remove();
                }
            }

            return false;
        }

        @Override
        public void onLongPress(@NonNull MotionEvent e) {
            // Long press can be taken only by one gesture receiver.
            final int numInterestedReceivers = interestedGestureReceivers.get(Gesture.LongPress).size();
            // The count is read once before any callback runs. The long-press list is not cleared
            // here; it is only refilled on the next down.
            for (int i = 0; i < numInterestedReceivers; i++) {
                if (interestedGestureReceivers.get(Gesture.LongPress).get(i).onLongPress(e)) {
                    // Every other interested receiver gets onCancel with the long-press event,
                    // including earlier ones that declined. If no receiver takes the long press,
                    // nobody is cancelled.
                    for (int j = 0; j < numInterestedReceivers; j++) {
                        if (j != i) {
                            interestedGestureReceivers.get(Gesture.LongPress).get(j).onCancel(e);
                        }
                    }
                    break;
                }
            }
        }
    }
}
