/*
 * Builds a file annotation configuration. The shared builder is set up with the annotation note
 * property, and build passes its property map on as it stands, without adding any defaults here.
 */
package com.pspdfkit.internal.annotations.configuration;

import androidx.compose.runtime.internal.StabilityInferred;

import com.pspdfkit.annotations.configuration.AnnotationProperty;
import com.pspdfkit.annotations.configuration.FileAnnotationConfiguration;

import annotations.NonNull;

/**
 * Implementation of the {@link FileAnnotationConfiguration.Builder} API.
 */
@StabilityInferred(parameters = 1)
public final class FileAnnotationConfigurationBuilder
        extends AnnotationConfigurationBuilder<FileAnnotationConfiguration.Builder>
        implements FileAnnotationConfiguration.Builder {

    public static final int $stable = 0;

    public FileAnnotationConfigurationBuilder() {
        super(AnnotationProperty.ANNOTATION_NOTE);
    }

    @NonNull
    @Override
    public FileAnnotationConfiguration build() {
        return new FileAnnotationConfigurationImpl(getProperties());
    }
}
