package com.lanredor.android.ui.onboarding

import androidx.compose.runtime.Composable

/** The sign-in step's content: its illustration ([ComposableSingletons.signInIllustration]). */
@Composable
fun LoginComposable() = ComposableSingletons.signInIllustration()
