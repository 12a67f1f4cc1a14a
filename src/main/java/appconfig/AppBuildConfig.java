/*
 * Holds the app module's release build constants. Each is a compile-time constant that callers
 * inline, and the flavor is given as a plain string.
 */
package appconfig;

/**
 * Build constants of the app module.
 */
public final class AppBuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.lanredor.ebiblio";
  public static final String buildType = "release";
  public static final String flavor = "ebiblio";
  public static final int versionCode = 39;
  public static final String versionName = "1.6.0";
}
