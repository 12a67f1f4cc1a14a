/*
 * Shows the playback screen for an audiobook that has already been opened and started elsewhere.
 * It finishes at once unless the application's reader holder holds a PlaybackStartedState, and
 * otherwise builds the view model factory from that state. While the activity is started, two
 * collectors run: one handles the view model's ready and error events, and one feeds the player's
 * combined playback, locator and settings into the view model. start() is called in onCreate, but
 * the collectors only run once the activity reaches STARTED.
 */
package com.lanredor.android.ui.reading.audiobook

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.lanredor.android.R
import com.lanredor.android.app.DeApplication
import com.lanredor.android.ui.reading.LocatorResultContract
import com.lanredor.android.ui.reading.PlaybackStartedState
import com.lanredor.android.ui.theme.AppTheme
import com.lanredor.android.utils.ErrorHost
import com.lanredor.android.utils.ErrorMessage
import com.lanredor.android.utils.ToastUtils
import com.lanredor.android.utils.extensions.readium.toErrorMessage
import com.lanredor.android.utils.progression.restoreProgression
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.readium.adapter.exoplayer.audio.ExoPlayerEngine

class AudioBookActivity : AppCompatActivity() {

  private lateinit var viewModelFactory: ViewModelProvider.Factory
  /**
   * The lazy delegate reads the lateinit factory on first access, so touching viewModel before the
   * factory is set throws.
   */
  private val viewModel: AudioBookViewModel by viewModels { viewModelFactory }

  /**
   * Registered as a field initializer because launchers must be registered before the activity
   * starts; a null result leaves the position unchanged.
   */
  private val outlineLauncher =
    registerForActivityResult(LocatorResultContract()) { locator ->
      locator?.let { viewModel.goTo(it) }
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val app = application as DeApplication
    app.debugLogger?.log("AudioBookActivity.onCreate ${app.readerHolder.state.value?.publication?.id}")

    // A null state and any other state type both fail the safe cast and end up here as null.
    val initialState = app.readerHolder.state.value as? PlaybackStartedState
    if (initialState == null) {
      finish()
      return
    }

    viewModelFactory = AudioBookViewModel.Factory.create(
      application = application,
      initialState = initialState,
      publicationRepository = app.publicationRepository,
      readerHolder = app.readerHolder
    )

    lifecycleScope.launch {
      // Both collectors are cancelled when the activity stops and relaunched when it starts again.
      lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        viewModel.events
          .onEach { event ->
            when (event) {
              is AudioBookViewModel.PlaybackEvent.ReadyEvent -> {
                // The view model jumps to the saved locator only when restoreProgression returns
                // true, but updateState runs in both cases.
                val isRestored = restoreProgression(this@AudioBookActivity, event.progression, event.locator)
                if (isRestored) {
                  viewModel.goTo(event.progression.locator)
                }
                viewModel.updateState()
              }
              is AudioBookViewModel.PlaybackEvent.ErrorEvent -> {
                // The when is exhaustive over the two engine error types: engine errors get a
                // fixed string, and source errors convert their cause.
                val message = when (val error = event.error) {
                  is ExoPlayerEngine.Error.Engine -> ErrorMessage.fromResource(R.string.reader_audio_error_engine)
                  is ExoPlayerEngine.Error.Source -> error.cause.toErrorMessage()
                }
                ToastUtils.showError(ErrorHost.ActivityHost(this@AudioBookActivity), event.error, message)
                finish()
              }
            }
          }
          .launchIn(this)

        val player = viewModel.player()
        // combine emits only after all three flows have emitted once, and then on any change,
        // using the latest value of each.
        combine(player.playback, player.currentLocator, player.settings) { playback, locator, settings ->
          Triple(playback, locator, settings)
        }
          .onEach { (playback, locator, settings) ->
            viewModel.onPlaybackReady(playback, settings, locator)
          }
          .launchIn(this)
      }
    }

    viewModel.start()

    setContent {
      AppTheme {
        AudioBookScreen(
          viewModel = viewModel,
          onClose = { finish() },
          onOpenOutline = { openOutline() },
          onTogglePlayback = { viewModel.togglePlayback() }
        )
      }
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // When onCreate finished early, the factory was never set, and reading viewModel here would
    // throw. The view model outlives a configuration change, so the player is kept then.
    if (::viewModelFactory.isInitialized && isFinishing) {
      viewModel.release()
    }
  }

  private fun openOutline() {
    outlineLauncher.launch(OutlineActivity.createIntent(this))
  }

  companion object {
    fun createIntent(context: Context): Intent =
      Intent(context, AudioBookActivity::class.java)
  }
}
