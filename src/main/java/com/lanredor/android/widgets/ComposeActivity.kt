/*
 * Gives subclasses a Compose screen: onCreate sets the content to a Material 3 theme, its colour
 * scheme picked from the system's dark setting, around a Surface that hosts the subclass's
 * ContentView.
 */
package com.lanredor.android.widgets

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/** An activity whose screen is the Compose [ContentView], dark when the app is in night mode. */
abstract class ComposeActivity : AppCompatActivity() {

    @Composable
    abstract fun ContentView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme(colorScheme = if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme()) {
                // Surface paints the scheme's background and sets its content colour, so text in
                // ContentView follows the light or dark scheme.
                Surface {
                    ContentView()
                }
            }
        }
    }
}
