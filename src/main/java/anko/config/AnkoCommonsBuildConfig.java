/*
 * Holds the commons module's release build constants. As compile-time constants they are copied
 * into callers, so changing one means recompiling those callers.
 */
package anko.config;

/**
 * Build constants of the Anko commons module.
 */
public final class AnkoCommonsBuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "org.jetbrains.anko.commons";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 106;
  public static final String versionName = "0.10.8";
}
