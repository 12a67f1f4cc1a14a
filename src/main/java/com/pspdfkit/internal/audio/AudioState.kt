/*
 * Holds a sound annotation for the audio player as a ParceledAnnotation, together with recording
 * and resumed flags and a playback offset, so that the state can be passed through a Parcel. The
 * public constructor wraps a live annotation. writeToParcel and the private parcel constructor
 * round-trip the four fields in the same order, and CREATOR hands that constructor to the
 * framework. getAnnotationAsync resolves the annotation again against a document.
 */
package com.pspdfkit.internal.audio

import android.os.Parcel
import android.os.Parcelable
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.internal.annotations.ParceledAnnotation
import com.pspdfkit.internal.model.InternalPdfDocument
import io.reactivex.rxjava3.core.x_2

/**
 * Holds the backing sound annotation of the audio player together with its current
 * playback position and state.
 */
internal class AudioState : Parcelable {

    private val annotation: ParceledAnnotation
    val isResumed: Boolean
    val isRecording: Boolean

    /**
     * Playback position in milliseconds.
     */
    val offsetMs: Int

    constructor(annotation: SoundAnnotation, isRecording: Boolean = false,
        isResumed: Boolean = false, offsetMs: Int = 0) {
        this.annotation = ParceledAnnotation(annotation)
        this.isResumed = isResumed
        this.isRecording = isRecording
        this.offsetMs = offsetMs
    }

    /**
     * The annotation is looked up through the wrapper's getAnnotation with the given document. The
     * lambda that follows tests that the result's type is SOUND.
     */
    fun getAnnotationAsync(document: InternalPdfDocument): x_2<SoundAnnotation> =
        annotation.getAnnotation(document)
            .r0 { it.type == AnnotationType.SOUND }
            .o(SoundAnnotation::class.java)

    override fun describeContents(): Int = 0

    /**
     * The write order must match the reads in the private constructor. Each boolean is stored as
     * one byte, 1 for true and 0 for false.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(annotation, 0)
        dest.writeByte((if (isResumed) 1 else 0).toByte())
        dest.writeByte((if (isRecording) 1 else 0).toByte())
        dest.writeInt(offsetMs)
    }

    private constructor(parcel: Parcel) {
        // The !! throws a NullPointerException if the parcel holds null at this position.
        annotation = parcel.readParcelable(ParceledAnnotation::class.java.classLoader, ParceledAnnotation::class.java)!!
        isResumed = parcel.readByte().toInt() != 0
        isRecording = parcel.readByte().toInt() != 0
        offsetMs = parcel.readInt()
    }

    companion object CREATOR : Parcelable.Creator<AudioState> {
        override fun createFromParcel(parcel: Parcel): AudioState {
            return AudioState(parcel)
        }

        override fun newArray(size: Int): Array<AudioState?> {
            return arrayOfNulls(size)
        }
    }
}
