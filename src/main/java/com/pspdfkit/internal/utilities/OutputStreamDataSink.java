package com.pspdfkit.internal.utilities;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.jni.NativeDataSink;

import java.io.IOException;
import java.io.OutputStream;

/** {@link NativeDataSink} implementation which writes to supplied {@link OutputStream}. */
public class OutputStreamDataSink extends NativeDataSink {

    @NonNull private final OutputStream outputStream;

    /**
     * Creates instance of writing data sink to OutputStream.
     * @param outputStream Target {@link OutputStream}.
     */
    public OutputStreamDataSink(@NonNull OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    @Override
    public boolean writeData(@NonNull byte[] data) {
        // Write failures surface only as false, and the IOException is dropped.
        try {
            outputStream.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean finish() {
        // This closes the caller's stream, so the stream cannot be written to after finish.
        try {
            outputStream.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
