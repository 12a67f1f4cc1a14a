package transport.logging;

/**
 * Logging helpers for the transport subsystem. Each method builds the prefixed tag and
 * formats the message, but writes nothing.
 */
public final class TransportLogger {
    /**
     * Every tag gets this prefix, so a tag of "Uploader" becomes "TransportRuntime.Uploader".
     */
    private static final String LOG_TAG_PREFIX = "TransportRuntime.";

    /**
     * Static helpers only; the class is never instantiated.
     */
    private TransportLogger() {
    }

    /**
     * Takes a plain message.
     *
     * @param tag The component name.
     * @param msg The message.
     */
    public static void logInfo(String tag, String msg) {
        prefixTag(tag);
    }

    /**
     * Applies a vararg list of arguments to a format string.
     *
     * @param tag        The component name.
     * @param baseString The message format string.
     * @param args       The vararg list of string args.
     */
    public static void logInfoWithVarargs(String tag, String baseString, Object... args) {
        prefixTag(tag);
        // The format still runs, so a pattern that does not match its arguments throws
        // IllegalFormatException even though nothing is written.
        String.format(baseString, args);
    }

    /**
     * Takes a message together with a {@link Throwable}.
     *
     * @param tag        The component name.
     * @param baseString The message.
     * @param e          The {@link Throwable} tied to the message.
     */
    public static void logInfoWithThrowable(
            String tag, String baseString, Throwable e) {
        // The throwable is accepted but not used.
        prefixTag(tag);
    }

    /**
     * Applies a single argument to a format string.
     *
     * @param tag        The component name.
     * @param baseString The message format string.
     * @param arg        The first string arg.
     */
    public static void logInfoWithArg(String tag, String baseString, Object arg) {
        prefixTag(tag);
        // A mismatched pattern still throws here, as in the varargs form.
        String.format(baseString, arg);
    }

    /**
     * Applies two arguments to a format string.
     *
     * @param tag        The component name.
     * @param baseString The message format string.
     * @param arg1       The first string arg.
     * @param arg2       The second string arg.
     */
    public static void logInfoWithArgs(String tag, String baseString, Object arg1, Object arg2) {
        prefixTag(tag);
        String.format(baseString, arg1, arg2);
    }

    /**
     * Takes a plain message.
     *
     * @param tag The component name.
     * @param msg The message.
     */
    public static void logWarning(String tag, String msg) {
        prefixTag(tag);
    }

    /**
     * Applies a single argument to a format string.
     *
     * @param tag        The component name.
     * @param baseString The message format string.
     * @param arg        The first string arg to format.
     */
    public static void logWarningWithArg(String tag, String baseString, Object arg) {
        prefixTag(tag);
        String.format(baseString, arg);
    }

    /**
     * Returns the prefixed tag; every caller in this class discards the result.
     */
    private static String prefixTag(String tag) {
        return LOG_TAG_PREFIX + tag;
    }
}
