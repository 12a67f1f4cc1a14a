/*
 * Converts OkHttp responses into the native HTTP response type and maps native error codes and
 * server document states onto the public Instant enums. On the HTTP path, a Response's headers are
 * flattened into a map with lowercase keys, then wrapped with the status code and the caller's
 * body bytes in a NativeHTTPResponse. On the error path, an InstantException is built from the
 * mapped code plus the native message and underlying error. Native values with no public
 * counterpart become UNKNOWN. The methods keep no shared state, so they can be called in any
 * order.
 */
package com.pspdfkit.instant.internal.core;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.instant.document.InstantDocumentState;
import com.pspdfkit.instant.exceptions.InstantErrorCode;
import com.pspdfkit.instant.exceptions.InstantException;
import com.pspdfkit.instant.internal.jni.NativeHTTPResponse;
import com.pspdfkit.instant.internal.jni.NativeInstantError;
import com.pspdfkit.instant.internal.jni.NativeInstantErrorCode;
import com.pspdfkit.instant.internal.jni.NativeServerDocumentLayerState;
import com.pspdfkit.internal.utilities.Preconditions;

import java.util.HashMap;
import java.util.Locale;

import okhttp3.Headers;
import okhttp3.Response;

/**
 * Only static methods, so there is nothing to construct or share.
 */
public class NativeConverters {
    @NonNull
    static HashMap<String, String> convertHttpHeadersToNativeHeaders(@NonNull Headers headers) {
        HashMap<String, String> headersMap = new HashMap<>();
        for (int i = 0; i < headers.size(); i++) {
            // Lowercasing with Locale.US keeps the result independent of the device locale and
            // makes names that differ only in case share one key.
            String key = headers.name(i).toLowerCase(Locale.US);
            String value = headers.value(i);
            // Repeated header names are joined with ", " in header order, so "Set-Cookie: a"
            // followed by "set-cookie: b" gives "set-cookie" -> "a, b". No headers gives an empty
            // map.
            if (headersMap.containsKey(key)) {
                value = headersMap.get(key) + ", " + value;
            }
            headersMap.put(key, value);
        }
        return headersMap;
    }

    @NonNull
    static NativeHTTPResponse convertHttpResponseToNativeHTTPResponse(
        @NonNull Response response,
        @Nullable byte[] response_body) {
        // The body is not read from the Response here. The caller supplies the bytes, which may be
        // null, and they are passed along as given.
        return new NativeHTTPResponse(
            response.code(),
            convertHttpHeadersToNativeHeaders(response.headers()),
            response_body);
    }

    @SuppressLint("Assert")
    public static InstantErrorCode convertNativeErrorCodeToInstantErrorCode(@Nullable NativeInstantErrorCode errorCode) {
        // The null check has to come before the switch, because switching on a null enum throws
        // NullPointerException.
        if (errorCode == null || errorCode == NativeInstantErrorCode.UNKNOWN) {
            return InstantErrorCode.UNKNOWN;
        }
        switch (errorCode) {
            case USER_CANCELLED:
                return InstantErrorCode.USER_CANCELLED;
            case AUTHENTICATION_FAILED:
                return InstantErrorCode.AUTHENTICATION_FAILED;
            // The caller sees UNKNOWN for this code. The native code itself is lost.
            case ALREADY_AUTHENTICATING:
                // Has no public counterpart.
                return InstantErrorCode.UNKNOWN;
            case ALREADY_SYNCING:
                return InstantErrorCode.ALREADY_SYNCING;
            case REQUEST_FAILED:
                return InstantErrorCode.REQUEST_FAILED;
            case OLD_CLIENT:
                return InstantErrorCode.OLD_CLIENT;
            case OLD_SERVER:
                return InstantErrorCode.OLD_SERVER;
            case INVALID_REQUEST:
                return InstantErrorCode.INVALID_REQUEST;
            case PAYLOAD_SIZE_LIMIT_EXCEEDED:
                return InstantErrorCode.PAYLOAD_SIZE_LIMIT_EXCEEDED;
            case INVALID_SERVER_DATA:
                return InstantErrorCode.INVALID_SERVER_DATA;
            case WRITE_FAILED:
                return InstantErrorCode.WRITE_FAILED;
            case READ_FAILED:
                return InstantErrorCode.READ_FAILED;
            case DATABASE_ERROR:
                return InstantErrorCode.DATABASE_ERROR;
            case DATABASE_NEEDS_CONTENT_MIGRATION:
            // Both migration codes share this branch. If throwIfDebug returns, the caller gets
            // UNKNOWN.
            case DATABASE_IS_PERFORMING_CONTENT_MIGRATION:
                // Android side neither needs nor supports content migrations - yet.
                Preconditions.throwIfDebug(new IllegalArgumentException("Android neither needs nor supports content migrations - yet."));
                return InstantErrorCode.UNKNOWN;
            case SERVER_UUID_PENDING:
                return InstantErrorCode.SERVER_UUID_PENDING;
            case INVALID_JWT:
                return InstantErrorCode.INVALID_JWT;
            case USER_MISMATCH:
                return InstantErrorCode.USER_MISMATCH;
            case ATTACHMENT_NOT_LOADED:
                return InstantErrorCode.ATTACHMENT_NOT_LOADED;
            case NO_SUCH_ATTACHMENT:
                return InstantErrorCode.NO_SUCH_ATTACHMENT;
            case ATTACHMENT_TRANSFER_IN_PROGRESS:
                return InstantErrorCode.ATTACHMENT_TRANSFER_IN_PROGRESS;
            case ATTACHMENT_ALREADY_TRANSFERRED:
                return InstantErrorCode.ATTACHMENT_ALREADY_TRANSFERRED;
            case NO_SUCH_ATTACHMENT_TRANSFER:
                return InstantErrorCode.NO_SUCH_ATTACHMENT_TRANSFER;
            case UNMANAGED_ANNOTATION:
                return InstantErrorCode.UNMANAGED_ANNOTATION;
            case INVALID_CUSTOM_DATA:
                return InstantErrorCode.INVALID_CUSTOM_DATA;
            case INVALID_JSON_STRUCTURE:
                return InstantErrorCode.INVALID_JSON_STRUCTURE;
            // Any native constant without its own case lands here and is reported as UNKNOWN once
            // throwIfDebug returns.
            default:
                Preconditions.throwIfDebug(new IllegalArgumentException("Not implemented conversion for NativeInstantErrorCode: " + errorCode));
                return InstantErrorCode.UNKNOWN;
        }
    }

    @NonNull
    public static InstantException convertNativeInstantErrorToInstantException(@NonNull NativeInstantError error) {
        // The code goes through the mapping above. The message and underlying error are passed on
        // unchanged.
        return new InstantException(
            convertNativeErrorCodeToInstantErrorCode(error.getCode()),
            error.getMessage(),
            error.getUnderlyingError()
        );
    }

    @NonNull
    public static InstantDocumentState convertNativeServerDocumentStateToInstantDocumentState(@NonNull NativeServerDocumentLayerState serverDocumentState) {
        // No null check here, so a null argument would throw NullPointerException at the switch.
        switch (serverDocumentState) {
            case NEEDS_RECORD_CONTENT_MIGRATION:
            case MIGRATING_RECORD_CONTENT:
                // Android side neither needs nor supports content migrations - yet.
                Preconditions.throwIfDebug(new IllegalArgumentException("Android neither needs nor supports content migrations - yet."));
                return InstantDocumentState.UNKNOWN;
            // Database-migration states keep their names. Only record-content migration is
            // unsupported.
            case NEEDS_RESET_FOR_DATABASE_MIGRATION:
                return InstantDocumentState.NEEDS_RESET_FOR_DATABASE_MIGRATION;
            case RESETTING_FOR_DATABASE_MIGRATION:
                return InstantDocumentState.RESETTING_FOR_DATABASE_MIGRATION;
            case CLEAN:
                return InstantDocumentState.CLEAN;
            case PENDING_CHANGES:
                // From here the public names differ from the native ones: pending becomes DIRTY,
                // pushing becomes SENDING_CHANGES and fetching becomes RECEIVING_CHANGES.
                return InstantDocumentState.DIRTY;
            case PUSHING_CHANGES:
                return InstantDocumentState.SENDING_CHANGES;
            case FETCHING_CHANGES:
                return InstantDocumentState.RECEIVING_CHANGES;
            case INVALID:
                return InstantDocumentState.INVALID;
        }

        // The switch has no default. Any native state without a case falls through to here and
        // becomes UNKNOWN, with no throwIfDebug call.
        return InstantDocumentState.UNKNOWN;
    }


}
