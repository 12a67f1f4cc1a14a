/*
 * Carries an app's identity and build details as public final fields, set once by the constructor
 * and never changed afterwards.
 */
package report.data;

import com.google.firebase.crashlytics.internal.common.DeliveryMechanism;

public class AppData {
    public final String appIdentifier;
    public final String versionCode;
    public final String versionName;
    public final String installUuid;

    public final DeliveryMechanism deliveryMechanism;
    public final String unityVersion;
    public final String buildVersion;
    public final String packageName;
    public final int sourceKind;

    /**
     * Stores each argument as given without checks. Every field except the int sourceKind is a
     * reference and may therefore hold null.
     */
    public AppData(
            String appIdentifier,
            String versionCode,
            String versionName,
            String installUuid,
            DeliveryMechanism deliveryMechanism,
            String unityVersion,
            String buildVersion,
            String packageName,
            int sourceKind) {
        this.appIdentifier = appIdentifier;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.installUuid = installUuid;
        this.deliveryMechanism = deliveryMechanism;
        this.unityVersion = unityVersion;
        this.buildVersion = buildVersion;
        this.packageName = packageName;
        this.sourceKind = sourceKind;
    }
}
