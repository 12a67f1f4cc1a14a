/*
 * Provides the thread services that the native layer calls back into. It creates named threads
 * that run a native thread function, and reports whether the caller is on Android's main thread.
 */
package com.pspdfkit.internal.core;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.jni.NativePlatformThreads;
import com.pspdfkit.internal.jni.NativeThreadFunc;
import com.pspdfkit.internal.jni.NativeThreadPriority;

public class JavaPlatformThreads extends NativePlatformThreads {
    @Override
    public void createThread(@NonNull String name, @NonNull final NativeThreadFunc nativeThreadFunc, @NonNull NativeThreadPriority nativeThreadPriority) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public final void run() {
                nativeThreadFunc.runThread();
            }
        }, name);
        // As daemon threads, these do not keep the JVM alive while native work is still running.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public Boolean isMainThread() {
        // Looper.myLooper() is null on a thread without a looper, which never equals the main
        // looper, so such threads report false.
        return Boolean.valueOf(Looper.myLooper() == Looper.getMainLooper());
    }
}
