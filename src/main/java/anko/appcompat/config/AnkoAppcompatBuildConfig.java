/*
 * Holds release build constants for a library module as static final primitives and strings.
 * Because they are compile-time constants, any code that reads them gets their values inlined.
 */
package anko.appcompat.config;

/**
 * Build constants of the Anko appcompat coroutines module.
 */
public final class AnkoAppcompatBuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "org.jetbrains.anko.generated.appcompatV7.coroutines";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 106;
  public static final String versionName = "0.10.8";
}
