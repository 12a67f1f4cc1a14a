/*
 * A content provider that starts SDK initialization from its context during onCreate, but only
 * when auto-initialization is enabled for that context. Its data methods do nothing and return 0
 * or null.
 */
package com.pspdfkit.initialization;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.PSPDFKitInitializationUtils;

import io.reactivex.rxjava3.core.Completable;

/**
 * Automatically initializes the SDK on app launch.
 *
 * <p>Initialization only happens if auto-initialization is enabled for the given context.
 */
public class InitializationProvider extends ContentProvider {

  @Override
  public boolean onCreate() {
    Context context = getContext();

    // Without a context nothing can be initialized. Returning true still reports the provider as
    // created.
    if (context == null) {
      return true;
    }

    if (PSPDFKitInitializationUtils.isAutoInitializeEnabled(context)) {
      // Subscribing on the I/O scheduler runs license extraction and initialization off the thread
      // that calls onCreate.
      Completable initializationCompletable = PSPDFKitInitializationUtils.extractLicenseAndInitialize(context).subscribeOn(Modules.getThreading().getIoScheduler(15));
      if (PSPDFKitInitializationUtils.useCustomFonts(context)) {
        // When custom fonts are used, onCreate waits here until initialization finishes, and any
        // initialization error is rethrown from this call.
        initializationCompletable.blockingAwait();
      } else {
        // Otherwise initialization runs without waiting. Because no error callback is given, a
        // failure goes to RxJava's global error handler.
        initializationCompletable.subscribe();
      }
    }

    return true;
  }

  @Override
  public int delete(@NonNull Uri uri, @Nullable String s, @Nullable String[] strings) {
    // Deletes and updates report 0 affected rows, and getType, insert and query return null.
    return 0;
  }

  @Nullable
  @Override
  public String getType(@NonNull Uri uri) {
    return null;
  }

  @Nullable
  @Override
  public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
    return null;
  }

  @Nullable
  @Override
  public Cursor query(
      @NonNull Uri uri,
      @Nullable String[] strings,
      @Nullable String s,
      @Nullable String[] strings1,
      @Nullable String s1) {
    return null;
  }

  @Override
  public int update(
      @NonNull Uri uri,
      @Nullable ContentValues contentValues,
      @Nullable String s,
      @Nullable String[] strings) {
    return 0;
  }
}
