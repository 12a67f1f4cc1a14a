/*
 * Converts BiometricSignatureData to and from a JSONObject with four keys: pressure points and
 * time points as JSON arrays, the input method as its enum constant name, and the touch radius as
 * a number. serialize and deserialize use the same key names, so serialized data reads back with
 * the same fields, with the radius passing through a double-to-float cast. Both return null for
 * null input, and both log a JSONException before throwing what a_2.a returns for it.
 */
package com.pspdfkit.internal.db.signatures;

import androidx.annotation.q0_2;

import com.pspdfkit.internal.utilities.serialization.JsonSerializationUtils;
import com.pspdfkit.internal.utilities.serialization.JsonSerializer;
import com.pspdfkit.signatures.BiometricSignatureData;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.exceptions.a_2;

import org.json.JSONException;
import org.json.JSONObject;

public class BiometricSignatureDataJsonSerializer implements JsonSerializer<BiometricSignatureData> {

    private final String LOG_TAG = "PSPDF.BioSignDatJsonSer";

    /**
     * These key names are the stored format; renaming one makes data written earlier lose that
     * field on read, because deserialize skips keys that are absent.
     */
    private static final String KEY_PRESSURE_POINTS_LIST = "pressurePoints";
    private static final String KEY_TIME_POINTS_LIST = "timePoints";
    private static final String KEY_INPUT_METHOD = "inputMethod";
    private static final String KEY_TOUCH_RADIUS = "touchRadius";

    @Override
    @q0_2
    public BiometricSignatureData deserialize(@q0_2 JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            BiometricSignatureData.Builder biometricSignatureDataBuilder = new BiometricSignatureData.Builder();
            // Each field is set only when its key is present, so a missing key leaves the
            // builder's own default for that field, and even an empty object builds.
            if (jsonObject.has(KEY_PRESSURE_POINTS_LIST)) {
                biometricSignatureDataBuilder.setPressurePoints(JsonSerializationUtils.toFloatList(jsonObject.getJSONArray(KEY_PRESSURE_POINTS_LIST)));
            }
            if (jsonObject.has(KEY_TIME_POINTS_LIST)) {
                biometricSignatureDataBuilder.setTimePoints(JsonSerializationUtils.toLongList(jsonObject.getJSONArray(KEY_TIME_POINTS_LIST)));
            }
            if (jsonObject.has(KEY_INPUT_METHOD)) {
                // The stored string must match a constant name exactly; otherwise valueOf throws
                // IllegalArgumentException, which the JSONException handler below does not catch.
                biometricSignatureDataBuilder.setInputMethod(BiometricSignatureData.InputMethod.valueOf(jsonObject.getString(KEY_INPUT_METHOD)));
            }
            if (jsonObject.has(KEY_TOUCH_RADIUS)) {
                biometricSignatureDataBuilder.setTouchRadius((float) jsonObject.getDouble(KEY_TOUCH_RADIUS));
            }
            return biometricSignatureDataBuilder.build();
        } catch (JSONException e) {
            PdfLog.e(LOG_TAG, e, "Error while deserializing biometric signature data.");
            throw a_2.a(e);
        }

    }

    @Override
    @q0_2
    public JSONObject serialize(@q0_2 BiometricSignatureData data) {
        if (data == null) {
            return null;
        }

        JSONObject json = new JSONObject();

        try {
            json.put(KEY_PRESSURE_POINTS_LIST, JsonSerializationUtils.toJsonArray(data.getPressurePoints()));
            json.put(KEY_TIME_POINTS_LIST, JsonSerializationUtils.toJsonArray(data.getTimePoints()));
            // A null input method puts a null value, which org.json treats as removing the key, so
            // deserialize then leaves the input method at the builder default.
            json.put(KEY_INPUT_METHOD, data.getInputMethod() != null ? data.getInputMethod().name() : null);
            json.put(KEY_TOUCH_RADIUS, data.getTouchRadius());
        } catch (JSONException e) {
            PdfLog.e(LOG_TAG, e, "Error while serializing biometric signature data.");
            throw a_2.a(e);
        }

        return json;
    }
}
