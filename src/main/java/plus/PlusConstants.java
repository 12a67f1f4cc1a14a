/*
 * Publishes three SDK-annotated constants: an action string, an extras key string and an integer
 * filter kind.
 */
package plus;

import annotation.SdkApi;

@SdkApi
public interface PlusConstants {
    @SdkApi
    public static final String MANAGE_APPS_ACTION = "com.google.android.gms.plus.action.MANAGE_APPS";
    @SdkApi
    public static final String PRESELECTED_FILTER_EXTRA = "com.google.android.gms.extras.PRESELECTED_FILTER";
    @SdkApi
    public static final int PRESELECTED_FILTER_KIND = 2;
}
