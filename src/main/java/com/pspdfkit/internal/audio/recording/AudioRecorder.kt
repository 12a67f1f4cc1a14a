package com.pspdfkit.internal.audio.recording

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import com.pspdfkit.internal.permission.PermissionProvider

/**
 * Must match AUDIO_FORMAT_CHANNEL, which is mono.
 */
private const val CHANNEL_COUNT = 1

/**
 * Bits per sample; must match the 16-bit PCM in AUDIO_FORMAT_ENCODING.
 */
private const val SAMPLE_SIZE = 16

private const val AUDIO_FORMAT_ENCODING = AudioFormat.ENCODING_PCM_16BIT

private const val AUDIO_FORMAT_CHANNEL = AudioFormat.CHANNEL_IN_MONO

private const val RECORDING_THREAD_JOIN_MS = 5000L

/**
 * Returns `true` when audio can be recorded (i.e. when the record audio permission is declared in the manifest and a microphone is present).
 */
internal fun canRecordAudio(context: Context): Boolean =
        PermissionProvider.implementation(context).hasPermissionInManifest(Manifest.permission.RECORD_AUDIO) &&
                context.packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)
