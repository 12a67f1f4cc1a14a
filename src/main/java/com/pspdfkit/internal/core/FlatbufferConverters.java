/*
 * Static helpers convert between FlatBuffers types and Java or Android values in both directions.
 * The to... readers take an fbs object and return a platform value. The toFbs... writers add data
 * to a FlatBufferBuilder and return what the create call gives back, or, for enums, the raw
 * ordinal or bit mask. Most helpers return null for null input. Enums travel as ordinals and enum
 * sets as bit masks over ordinals, so both sides must share the same constant order. Measurement
 * precision travels as a type and value pair, and the decoders throw on pairs they do not know.
 */
package com.pspdfkit.internal.core;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.measurements.MeasurementPrecision;
import com.pspdfkit.annotations.measurements.Scale;
import com.pspdfkit.internal.datastructures.Quadrilateral;
import com.pspdfkit.internal.fbs.Color;
import com.pspdfkit.internal.fbs.JsonObject;
import com.pspdfkit.internal.fbs.MeasurementScale;
import com.pspdfkit.internal.fbs.Rect;
import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder;
import com.pspdfkit.utils.EdgeInsets;
import com.pspdfkit.utils.PdfLog;

import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FlatbufferConverters {

    private static final String LOG_TAG = "PSPDF.FlatbuffConverter";

    /**
     * Decimal precision: the value is the number of decimal places, from 0 to 4; for example 2
     * maps to TWO_DP. Any other value throws.
     */
    private static MeasurementPrecision getFbsDecimalPrecision(com.pspdfkit.internal.fbs.MeasurementPrecision measurementPrecision) {
        int precision = measurementPrecision.precision();
        if (precision == 0) {
            return MeasurementPrecision.WHOLE;
        }
        if (precision == 1) {
            return MeasurementPrecision.ONE_DP;
        }
        if (precision == 2) {
            return MeasurementPrecision.TWO_DP;
        }
        if (precision == 3) {
            return MeasurementPrecision.THREE_DP;
        }
        if (precision == 4) {
            return MeasurementPrecision.FOUR_DP;
        }
        throw new IllegalArgumentException("Received invalid decimal measurement precision " + measurementPrecision);
    }

    /**
     * Fractional precision: the value is the denominator of the inch fraction, one of 1, 2, 4, 8
     * or 16; for example 8 maps to EIGHTHS_INCH. Zero and all other values throw.
     */
    private static MeasurementPrecision getFbsFractionalPrecision(com.pspdfkit.internal.fbs.MeasurementPrecision measurementPrecision) {
        int precision = measurementPrecision.precision();
        if (precision == 1) {
            return MeasurementPrecision.WHOLE_INCH;
        }
        if (precision == 2) {
            return MeasurementPrecision.HALVES_INCH;
        }
        if (precision == 4) {
            return MeasurementPrecision.QUARTERS_INCH;
        }
        if (precision == 8) {
            return MeasurementPrecision.EIGHTHS_INCH;
        }
        if (precision == 16) {
            return MeasurementPrecision.SIXTEENTHS_INCH;
        }
        throw new IllegalArgumentException("Received invalid fraction measurement precision " + measurementPrecision);
    }

    @Nullable
    public static Integer toColor(@Nullable Color color) {
        if (color != null) {
            // The aarrggbb value is narrowed to int, which keeps its low 32 bits as an
            // Android-style ARGB color int.
            return Integer.valueOf((int) color.aarrggbb());
        }
        return null;
    }

    @Nullable
    public static Date toDate(@Nullable com.pspdfkit.internal.fbs.Date date) {
        if (date == null) {
            return null;
        }
        // The stored time is in whole seconds, and Date expects milliseconds; for example 1
        // becomes 1000 ms.
        return new Date(date.unixtime() * 1000L);
    }

    @Nullable
    public static EdgeInsets toEdgeInset(com.pspdfkit.internal.fbs.EdgeInsets edgeInsets) {
        if (edgeInsets != null) {
            return new EdgeInsets(edgeInsets.top(), edgeInsets.left(), edgeInsets.bottom(), edgeInsets.right());
        }
        return null;
    }

    @NonNull
    public static <T extends Enum<T>> T toEnum(int index, Class<T> cls) {
        // Indexes the constants in declaration order; an index outside 0 to count-1 throws
        // ArrayIndexOutOfBoundsException.
        return cls.getEnumConstants()[index];
    }

    /** Each set bit in {@code flags} selects the enum constant with that ordinal. */
    @Nullable
    public static <T extends Enum<T>> EnumSet<T> toEnumSet(long flags, Class<T> cls, @Nullable T defaultValue) {
        // Example: flags 5 (binary 101) with three constants selects the first and third.
        EnumSet<T> enumSet = EnumSet.noneOf(cls);
        for (int index = 0; index < cls.getEnumConstants().length; index++) {
            if ((flags & (1 << index)) != 0) {
                enumSet.add(cls.getEnumConstants()[index]);
            }
        }
        // With no matching bit, the default is used if one is given. So the result is null only
        // when flags select nothing and there is no default.
        if (defaultValue != null && enumSet.isEmpty()) {
            enumSet.add(defaultValue);
        }
        if (enumSet.isEmpty()) {
            return null;
        }
        return enumSet;
    }

    @Nullable
    public static Integer toFbsColorOffset(@Nullable Integer num, @NonNull FlatBufferBuilder flatBufferBuilder) {
        if (num != null) {
            // Writes the color into the builder; the returned Integer is the value createColor
            // returns, not the color itself.
            return Integer.valueOf(Color.createColor(flatBufferBuilder, num.intValue()));
        }
        return null;
    }

    @Nullable
    public static Integer toFbsDateOffset(@Nullable Date date, @NonNull FlatBufferBuilder flatBufferBuilder) {
        if (date != null) {
            // Integer division drops the sub-second part. For example, 1500 ms is stored as 1 s
            // and reads back through toDate as 1000 ms.
            return Integer.valueOf(com.pspdfkit.internal.fbs.Date.createDate(flatBufferBuilder, date.getTime() / 1000));
        }
        return null;
    }

    @Nullable
    public static <T extends Enum<T>> Short toFbsEnumOffset(@Nullable T value) {
        if (value != null) {
            // Returns the ordinal itself, not a builder offset; toEnum reverses it.
            return Short.valueOf((short) value.ordinal());
        }
        return null;
    }

    @Nullable
    public static <T extends Enum<T>> Long toFbsEnumSetOffset(@Nullable EnumSet<T> enumSet) {
        if (enumSet == null) {
            return null;
        }
        // An empty set encodes as 0, which toEnumSet decodes to its default or to null, never to
        // an empty set.
        if (enumSet.isEmpty()) {
            return 0L;
        }
        long flags = 0;
        Iterator<T> iterator = enumSet.iterator();
        while (iterator.hasNext()) {
            // Each constant sets the bit at its ordinal; ordinals 0 and 2 give binary 101 = 5.
            // This is the inverse of toEnumSet.
            flags |= 1 << iterator.next().ordinal();
        }
        return Long.valueOf(flags);
    }

    @Nullable
    public static Integer toFbsFloatOffset(@Nullable Float value, @NonNull FlatBufferBuilder flatBufferBuilder) {
        if (value != null) {
            return Integer.valueOf(com.pspdfkit.internal.fbs.Float.createFloat(flatBufferBuilder, value.floatValue()));
        }
        return null;
    }

    @Nullable
    public static Integer toFbsPrecisionOffset(@Nullable MeasurementPrecision measurementPrecision, @NonNull FlatBufferBuilder flatBufferBuilder) {
        int precisionValue;
        if (measurementPrecision == null) {
            return null;
        }
        // 0 marks decimal precision, 1 marks fractional (inch) precision.
        short precisionType = 0;
        // Produces the pair that toMeasurementPrecision reads back: the number of decimal places
        // for the DP constants, and the inch denominator for the fractional ones.
        switch (measurementPrecision) {
            case ONE_DP:
                precisionValue = 1;
                break;
            case TWO_DP:
                precisionValue = 2;
                break;
            case THREE_DP:
                precisionValue = 3;
                break;
            case FOUR_DP:
                precisionValue = 4;
                break;
            case WHOLE_INCH:
                precisionValue = 1;
                precisionType = 1;
                break;
            case HALVES_INCH:
                precisionValue = 2;
                precisionType = 1;
                break;
            case QUARTERS_INCH:
                precisionValue = 4;
                precisionType = 1;
                break;
            case EIGHTHS_INCH:
                precisionValue = 8;
                precisionType = 1;
                break;
            case SIXTEENTHS_INCH:
                precisionValue = 16;
                precisionType = 1;
                break;
            default:
                // WHOLE has no case and lands here as decimal with value 0, which
                // getFbsDecimalPrecision maps back to WHOLE.
                precisionValue = 0;
                break;
        }
        return Integer.valueOf(com.pspdfkit.internal.fbs.MeasurementPrecision.createMeasurementPrecision(flatBufferBuilder, precisionValue, precisionType));
    }

    @Nullable
    public static Integer toFbsRectOffset(@Nullable RectF rectF, @NonNull FlatBufferBuilder flatBufferBuilder) {
        if (rectF != null) {
            return Integer.valueOf(Rect.createRect(flatBufferBuilder, rectF.left, rectF.bottom, rectF.right, rectF.top));
        }
        return null;
    }

    @Nullable
    public static Integer toFbsScaleOffset(@Nullable Scale scale, @NonNull FlatBufferBuilder flatBufferBuilder) {
        if (scale == null) {
            return null;
        }
        // Units are stored as ordinals. unitFrom and unitTo must be non-null, since shortValue()
        // on a null result throws NullPointerException.
        return Integer.valueOf(MeasurementScale.createMeasurementScale(flatBufferBuilder, toFbsEnumOffset(scale.unitFrom).shortValue(), toFbsEnumOffset(scale.unitTo).shortValue(), scale.valueFrom, scale.valueTo));
    }

    @Nullable
    public static Float toFloat(@Nullable com.pspdfkit.internal.fbs.Float value) {
        if (value != null) {
            return Float.valueOf(value.value());
        }
        return null;
    }

    @Nullable
    public static JSONObject toJSONObject(@Nullable JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        String strValue = jsonObject.value();
        // A present object with no string value also yields null.
        if (strValue == null) {
            return null;
        }
        try {
            return new JSONObject(strValue);
        } catch (JSONException e) {
            PdfLog.d(LOG_TAG, e, "Can't parse custom data json: %s", strValue);
            return null;
        }
    }

    @Nullable
    public static MeasurementPrecision toMeasurementPrecision(@Nullable com.pspdfkit.internal.fbs.MeasurementPrecision measurementPrecision) {
        if (measurementPrecision == null) {
            return null;
        }
        // Any type other than 0 or 1 throws IllegalArgumentException, as do unknown values inside
        // the two helpers.
        short precisionType = measurementPrecision.precisionType();
        if (precisionType == 0) {
            return getFbsDecimalPrecision(measurementPrecision);
        }
        if (precisionType == 1) {
            return getFbsFractionalPrecision(measurementPrecision);
        }
        throw new IllegalArgumentException("Received invalid measurement precision type" + measurementPrecision);
    }

    @Nullable
    public static Scale toMeasurementScale(@Nullable MeasurementScale measurementScale) {
        if (measurementScale == null) {
            return null;
        }
        // Units are decoded by ordinal with toEnum, mirroring toFbsScaleOffset, so an out-of-range
        // unit index throws.
        return new Scale(measurementScale.from(), (Scale.UnitFrom) toEnum(measurementScale.unitFrom(), Scale.UnitFrom.class), measurementScale.to(), (Scale.UnitTo) toEnum(measurementScale.unitTo(), Scale.UnitTo.class));
    }

    @Nullable
    public static Quadrilateral toQuadrilateral(@Nullable com.pspdfkit.internal.fbs.Quadrilateral quadrilateral) {
        if (quadrilateral == null) {
            return null;
        }
        return new Quadrilateral(quadrilateral.topLeftX(), quadrilateral.topLeftY(), quadrilateral.topRightX(), quadrilateral.topRightY(), quadrilateral.bottomLeftX(), quadrilateral.bottomLeftY(), quadrilateral.bottomRightX(), quadrilateral.bottomRightY());
    }

    @Nullable
    public static RectF toRect(@Nullable Rect rect) {
        if (rect != null) {
            return new RectF(rect.left(), rect.top(), rect.right(), rect.bottom());
        }
        return null;
    }

    /**
     * Non-null overload: returns the value's ordinal, or the fallback's ordinal when the value is
     * null.
     */
    public static <T extends Enum<T>> short toFbsEnumOffset(@Nullable T value, @NonNull T fallback) {
        return (short) (value != null ? value.ordinal() : fallback.ordinal());
    }
}
