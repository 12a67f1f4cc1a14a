/*
 * Lets the reader jump to a typed position, using a Compose body with a number text field and a
 * button. Pressing the keyboard's Go action or the button parses the text, passes any valid
 * integer to the activity-scoped ReaderViewModel, and dismisses the sheet in every case. The field
 * asks for focus 100 ms after it is first shown, so the keyboard can open without a tap.
 * showDialog shows the fragment under TAG.
 */
package com.lanredor.android.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import com.lanredor.android.ui.AppTheme
import com.lanredor.android.ui.SettingsSection
import com.lanredor.android.ui.reading.ReaderViewModel
import kotlinx.coroutines.delay

/**
 * Bottom sheet dialog in which the user types a position
 * to go to in the publication.
 */
class GoToPositionDialogFragment : ComposeFragmentBase() {

  companion object {
    const val TAG = "GoToPositionBottomSheetDialogFragment"
  }

  /**
   * activityViewModels returns the host activity's ReaderViewModel instance, so goToPosition acts
   * on the reader that opened this sheet.
   */
  private val viewModel: ReaderViewModel by activityViewModels()

  @Composable
  override fun renderBody() {
    Column(
        modifier = Modifier.padding(AppTheme.dialogPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
      // remember keeps one requester across recompositions, so the delayed focus request targets
      // the same requester that the field attaches.
      val focusRequester = remember { FocusRequester() }
      // Focus the field shortly after the sheet is shown
      LaunchedEffect(true) {
        // The delay gives the TextField below time to attach the requester before requestFocus
        // runs.
        delay(100)
        focusRequester.requestFocus()
      }
      // The text starts empty and lives only while this composable stays in the composition.
      var position by remember { mutableStateOf("") }
      // KeyboardType.Number only chooses the keyboard layout. Input such as "abc" or "99999999999"
      // still reaches toIntOrNull, which returns null, so no navigation happens but the sheet
      // still closes.
      TextField(
          value = position,
          onValueChange = {
            position = it
          },
          modifier = Modifier
              .fillMaxWidth()
              .focusRequester(focusRequester),
          placeholder = PublicationPositionPreviews.positionLabel,
          keyboardOptions = KeyboardOptions(
              keyboardType = KeyboardType.Number,
              imeAction = ImeAction.Go
          ),
          keyboardActions = KeyboardActions(
              onGo = {
                position.toIntOrNull()?.let { viewModel.goToPosition(it) }
                this@GoToPositionDialogFragment.dismiss()
              }
          ),
          singleLine = true
      )
      SettingsSection()
      Row(
          modifier = Modifier
              .fillMaxWidth(),
          horizontalArrangement = Arrangement.SpaceBetween,
          verticalAlignment = Alignment.CenterVertically,
      ) {
        // Repeats the onGo logic above, so a change to how the position is handled must be made in
        // both places.
        Button(
            onClick = {
              position.toIntOrNull()?.let { viewModel.goToPosition(it) }
              this@GoToPositionDialogFragment.dismiss()
            },
            content = PublicationPositionPreviews.positionButton
        )
      }
    }
  }

  /**
   * Showing the sheet under TAG lets the FragmentManager find this fragment again by that tag.
   */
  fun showDialog(manager: FragmentManager) {
    this.show(manager, TAG)
  }

  override fun initData() {
    // do nothing
  }
}
