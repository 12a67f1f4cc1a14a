/*
 * Draws one tab per signature creation mode, with an optional back arrow to their left, and
 * reports the chosen mode to the caller. The selected index lives in saveable state, so it
 * survives recomposition and restored instance state. A tab click updates that index and calls
 * onTabSelected. A one-time effect also reports the current mode on entry, so the caller learns it
 * even when no tabs are drawn.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureCreationMode

@Composable
internal fun ElectronicSignaturesTabs(
    signatureCreationModes: List<SignatureCreationMode>,
    backgroundColor: Color,
    contentColor: Color,
    rippleColor: Color,
    onTabSelected: (SignatureCreationMode) -> Unit,
    modifier: Modifier = Modifier,
    shouldShowLandscapeBackButton: Boolean = false,
    iconTint: Color,
    iconModifier: Modifier,
    onBackClick: () -> Unit
) {
    // Index into signatureCreationModes, starting at 0; if a restored value is 1, the second mode
    // is the one reported at launch.
    var selectedTabIndex by rememberSaveable { mutableIntStateOf(0) }

    // With a single mode, the whole row, back arrow and tabs are skipped, and only the launch
    // effect below runs.
    if (signatureCreationModes.size > 1) {
        Row(
            modifier = Modifier.background(backgroundColor),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            if (shouldShowLandscapeBackButton) {
                Icon(
                    painter = painterResource(id = R.drawable.pspdf__ic_arrow_back),
                    contentDescription = "",
                    modifier = iconModifier
                        .background(backgroundColor)
                        .clip(CircleShape)
                        .clickable { onBackClick() },
                    tint = iconTint
                )
            }
            // The caller's modifier goes on the TabRow, not the surrounding Row, so it sizes only
            // the tab strip.
            TabRow(
                selectedTabIndex = selectedTabIndex,
                modifier = modifier,
                backgroundColor = backgroundColor,
                contentColor = contentColor
            ) {
                signatureCreationModes.forEachIndexed { index, it ->
                    val isSelected = selectedTabIndex == index
                    // The index is written before the callback, so the highlight moves on the next
                    // recomposition whatever the callback does.
                    val onClick = {
                        selectedTabIndex = index
                        onTabSelected(it)
                    }
                    val interactionSource = remember { MutableInteractionSource() }
                    // Each tab's test tag ends with the mode's enum name, so tags stay unique as
                    // long as modes are not repeated.
                    Tab(
                        selected = isSelected,
                        onClick = onClick,
                        modifier = Modifier
                            .clip(CircleShape)
                            .indication(
                                interactionSource,
                                rememberRipple(bounded = true, color = rippleColor)
                            )
                            .testTag("PSPDFKIT_ELECTRONIC_TAB_${it.name}")
                    ) {
                        // The label is the raw enum name.
                        Text(text = it.name)
                    }
                }
            }
        }
    }

    // Keyed on Unit, this runs once each time the composable enters composition, not on later tab
    // changes, which the click handler reports instead.
    LaunchedEffect(key1 = Unit) {
        onTabSelected(signatureCreationModes[selectedTabIndex])
    }
}
