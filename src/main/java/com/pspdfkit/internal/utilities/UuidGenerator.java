package com.pspdfkit.internal.utilities;

import annotations.NonNull;

// Used to generate UUIDs for the SDK.
public interface UuidGenerator {

    /**
     * Implementations must return a non-null identifier on every call.
     */
    @NonNull
    String generateUuid();

}
