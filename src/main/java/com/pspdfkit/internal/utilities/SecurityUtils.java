package com.pspdfkit.internal.utilities;

import android.os.Build;

import com.pspdfkit.utils.PdfLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SecurityUtils {

    private static final String LOG_TAG = "PSPDF.SecurityUtils";

    /**
     * Check whether device is already protected against stagefright exploit by checking the OS security patch date.
     *
     * @return True if device OS is patched to stagefright exploit, false otherwise.
     */
    public static boolean isDeviceStagefrightPatched() {
        final String stagefrightPatchTimeStamp = "2016-02-01";

        // An equal date counts as patched, so a device exactly on the threshold date returns true.
        if (isFirstDateComingAfterSecondDate(Build.VERSION.SECURITY_PATCH, stagefrightPatchTimeStamp)) {
            return true;
        }

        return false;
    }

    /**
     * Compares two dates and determine whether the first given date comes after the second one.
     *
     * @param firstDate First date for comparison.
     * @param secondDate Second date for comparison.
     *
     * @return true if first date comes after the second or is equal to it, false otherwise.
     */
    /* package */ static boolean isFirstDateComingAfterSecondDate(final String firstDate, final String secondDate) {
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        GregorianCalendar dateToTest = new GregorianCalendar();
        try {
            // On a parse failure the first date is treated as not coming after the second one.
            dateToTest.setTime(simpleDateFormat.parse(firstDate));
        } catch (ParseException e) {
            PdfLog.e(LOG_TAG, e, "Unable to parse date: " + firstDate);
            return false;
        }

        Calendar patchedDate = new GregorianCalendar();
        try {
            patchedDate.setTime(simpleDateFormat.parse(secondDate));
        } catch (ParseException e) {
            PdfLog.e(LOG_TAG, e, "Unable to parse date: " + secondDate);
        }

        // Both calendars are built the same way, with the same format and defaults, so only the
        // parsed instants decide the result.
        return dateToTest.after(patchedDate) || dateToTest.equals(patchedDate);
    }

}
