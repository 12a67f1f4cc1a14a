package com.lanredor.android.ui.onboarding

import androidx.compose.runtime.Composable

/** The sign-in step's content: its illustration ([ComposableSingletons.lambda1]). */
@Composable
fun LoginComposable() = ComposableSingletons.lambda1()
