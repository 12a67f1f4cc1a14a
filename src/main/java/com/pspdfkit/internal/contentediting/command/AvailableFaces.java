/*
 * Describes a content-editing command that takes no input and returns a list of FaceListEntry
 * values. It pairs a fixed native command identifier with a serializer for the empty Unit input
 * and a deserializer that reads the reply as a list. The four overridden getters expose these
 * values to the ContentEditingCommand base type. All four are set by field initializers and never
 * change, so every instance carries identical values.
 */
package com.pspdfkit.internal.contentediting.command;

import androidx.compose.runtime.internal.StabilityInferred;

import com.pspdfkit.internal.contentediting.ContentEditingCommand;
import com.pspdfkit.internal.contentediting.models.FaceListEntry;
import com.pspdfkit.internal.jni.NativeContentEditingCommand;

import java.util.List;

import kotlin.Unit;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.SerializationStrategy;

import serializers.SerializerFactory;

import annotations.NonNull;

@StabilityInferred(parameters = 0)
public final class AvailableFaces extends ContentEditingCommand<Unit, List<? extends FaceListEntry>> {
    public static final int $stable = 8;

    @NonNull
    private final NativeContentEditingCommand nativeCommand = NativeContentEditingCommand.AVAILABLE_FACES;

    @NonNull
    private final Unit inputParameters = Unit.INSTANCE;

    @NonNull
    private final SerializationStrategy<Unit> inputSerializer = SerializerFactory.serializerOf(getInputParameters());

    @NonNull
    private final DeserializationStrategy<List<FaceListEntry>> resultDeserializer = SerializerFactory.listSerializerOf(FaceListEntry.Companion.serializer());

    @Override // com.pspdfkit.internal.contentediting.ContentEditingCommand
    @NonNull
    public SerializationStrategy<Unit> getInputSerializer() {
        return this.inputSerializer;
    }

    @Override // com.pspdfkit.internal.contentediting.ContentEditingCommand
    @NonNull
    public NativeContentEditingCommand getNativeCommand() {
        return this.nativeCommand;
    }

    @Override // com.pspdfkit.internal.contentediting.ContentEditingCommand
    @NonNull
    public DeserializationStrategy<List<FaceListEntry>> getResultDeserializer() {
        return this.resultDeserializer;
    }

    @Override // com.pspdfkit.internal.contentediting.ContentEditingCommand
    @NonNull
    public Unit getInputParameters() {
        return this.inputParameters;
    }
}
