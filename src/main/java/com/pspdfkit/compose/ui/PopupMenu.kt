/*
 * Shows an animated, positioned popup menu built from two popups that share one set of remembered
 * state. AnimatedPopup wraps a Compose Popup around AnimatedVisibility, so the window stays
 * composed until its exit transition ends. PopupMenu reads the visibility flag, offset and items
 * from PopupMenuState and places a fading container at that offset. MenuPositionProvider reports
 * the anchor it computes through a callback. A second, vertically expanding drop-down is placed
 * from that anchor and lists the items, each of which closes the drop-down, calls onDismiss and
 * then runs its action.
 */
package com.pspdfkit.compose.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import q.a_2
import r.j_2

/**
 * Only visibility is driven here; position, dismissal and window properties are passed straight to
 * Popup.
 */
@Composable
fun AnimatedPopup(
    modifier: Modifier = Modifier,
    properties: PopupProperties = PopupProperties(),
    expanded: Boolean,
    popupPositionProvider: PopupPositionProvider,
    onDismiss: (() -> Unit)? = null,
    enter: EnterTransition = fadeIn(),
    exit: ExitTransition = fadeOut(),
    content: @Composable AnimatedVisibilityScope.() -> Unit,
) {
  // Starts hidden and is remembered, so the first frame with expanded true runs the enter
  // transition instead of appearing at once.
  val expandedState = remember { MutableTransitionState(false) }
  // Set on every recomposition; AnimatedVisibility animates currentState toward this target.
  expandedState.targetState = expanded

  // Keep the popup in the composition until the exit animation has finished.
  if (expandedState.currentState || expandedState.targetState || !expandedState.isIdle) {
    Popup(
        popupPositionProvider = popupPositionProvider,
        onDismissRequest = onDismiss,
        properties = properties,
    ) {
      AnimatedVisibility(
          visibleState = expandedState,
          modifier = modifier,
          enter = enter,
          exit = exit,
          content = content,
      )
    }
  }
}

/**
 * onDismiss runs for outside taps and for item taps; on an item tap it runs before the item's
 * action.
 */
@Composable
internal fun PopupMenu(
    popupMenuState: PopupMenuState,
    appearance: PopupMenuAppearance = PopupMenuAppearance.default(),
    onDismiss: () -> Unit = {},
) {
  val showPopup = popupMenuState.showPopup
  val popupOffset = popupMenuState.offset
  val popupItems = popupMenuState.items
  val elevation = appearance.elevation
  val colors = appearance.colors
  val animationDuration = appearance.animationDuration

  // Decides which popup is expanded: the container while false, the drop-down while true.
  var showDropDown by remember { mutableStateOf(false) }
  var overFlowItemCount by remember { mutableIntStateOf(0) }
  // Written by MenuPositionProvider's callback during placement and read by
  // DropDownPositionProvider, so the drop-down follows wherever the container was placed.
  var dropDownAnchor by remember { mutableStateOf(IntOffset.Zero) }
  // These copies are refreshed only while showPopup is true. Once it turns false, the exit
  // animation still shows the last items at the last offset rather than changed content.
  var items by remember { mutableStateOf(popupItems) }
  var dropDownAnchorOffset by remember { mutableStateOf(popupOffset) }

  if (showPopup) {
    dropDownAnchorOffset = popupOffset
    items = popupItems
  }

  // Padding comes before shadow so the shadow draws inside the popup's bounds. For example, an
  // elevation of 4.dp reserves 8.dp at each side, 4.dp on top and 16.dp below.
  val shadow =
      Modifier
          .padding(start = elevation * 2, top = elevation, end = elevation * 2, bottom = elevation * 4)
          .shadow(elevation, appearance.shape)
  val backgroundColor = colors.backgroundColor
  val foregroundColor = colors.foregroundColor

  // With clipping disabled, the container popup may extend beyond the screen bounds instead of
  // being pushed back inside them.
  AnimatedPopup(
      properties = PopupProperties(clippingEnabled = false),
      expanded = showPopup && !showDropDown,
      popupPositionProvider =
          MenuPositionProvider(dropDownAnchorOffset) { dropDownAnchor = it },
      onDismiss = { onDismiss() },
      enter = fadeIn(tween(appearance.animationDuration)),
      exit = fadeOut(tween(appearance.animationDuration)),
  ) {
    Box(
        modifier =
            shadow
                .background(backgroundColor, appearance.shape)
                .padding(
                    start = appearance.containerHorizontalPadding,
                    end = appearance.containerHorizontalPadding,
                ),
    ) {}
  }

  // An outside tap calls onDismiss and then collapses the drop-down, so the container's expanded
  // flag again depends only on showPopup.
  AnimatedPopup(
      expanded = showDropDown,
      popupPositionProvider = DropDownPositionProvider(dropDownAnchor),
      onDismiss = {
        onDismiss()
        showDropDown = false
      },
      enter =
          expandVertically(tween(animationDuration), Alignment.CenterVertically) +
              fadeIn(tween(animationDuration)),
      exit =
          shrinkVertically(tween(animationDuration), Alignment.CenterVertically) +
              fadeOut(tween(animationDuration)),
  ) {
    Box(
        modifier =
            shadow
                .background(backgroundColor, appearance.shape)
                .padding(
                    start = appearance.containerHorizontalPadding,
                    end = appearance.containerHorizontalPadding,
                ),
    ) {
      // Vertical scrolling keeps every item reachable when the list is taller than the space
      // available.
      Column(
          modifier = Modifier.verticalScroll(rememberScrollState()),
          horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        // Skips the first overFlowItemCount items; with a count of 0, every item is listed.
        items.drop(overFlowItemCount).forEach { item ->
          TextButton(
              onClick = {
                showDropDown = false
                onDismiss()
                item.action()
              },
              modifier = Modifier.widthIn(min = 1.dp).align(Alignment.CenterHorizontally),
          ) {
            Text(
                text = item.text,
                style = LocalTextStyle.current.copy(color = foregroundColor),
            )
          }
        }

        // Closes only the drop-down and does not call onDismiss, so if showPopup is still true the
        // container popup expands again.
        TextButton(
            onClick = { showDropDown = false },
            modifier = Modifier.widthIn(min = 1.dp).align(Alignment.CenterHorizontally),
        ) {
          Icon(
              j_2.a(a_2.a_3.a_4.a),
              null,
              tint = foregroundColor,
          )
        }
      }
    }
  }
}
