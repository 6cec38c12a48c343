package vn.com.mimenix.clipvn.util;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import vn.com.mimenix.clipvn.R;

/**
 * Display helpers (numbers, masked email and phone), input checks and build checks.
 */
public class Utils {

    /**
     * The number rounded to a whole number with thousands grouped by commas, e.g. 10000 gives
     * "10,000".
     */
    public static String doubleToStringNoDecimal(double number) {
        DecimalFormat format = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(number);
    }

    /**
     * The number with thousands grouped by commas, e.g. 50000 gives "50,000".
     */
    public static String formatNumber(int number) {
        return doubleToStringNoDecimal(number);
    }

    /**
     * An email with the middle of its name hidden, e.g. "nguyenvan@gmail.com" gives
     * "ngu******@gmail.com". Text without '@' is masked the same way as a whole.
     */
    public static String showEmail(String email) {
        if (email == null || email.isEmpty()) {
            return "";
        }
        int at = email.indexOf('@');
        String name = at >= 0 ? email.substring(0, at) : email;
        String domain = at >= 0 ? email.substring(at) : "";
        int shown = Math.min(3, name.length() > 1 ? name.length() / 2 : name.length());
        StringBuilder masked = new StringBuilder(name.substring(0, shown));
        for (int i = shown; i < name.length(); i++) {
            masked.append('*');
        }
        return masked.append(domain).toString();
    }

    /**
     * The number with all but its first and last visible characters hidden, e.g.
     * ("0912345678", 3) gives "091****678". Text of 2 * visible characters or fewer is returned
     * as it is.
     */
    public static String showPhoneNumber(String number, int visible) {
        if (number == null) {
            return "";
        }
        if (number.length() <= 2 * visible) {
            return number;
        }
        StringBuilder masked = new StringBuilder(number.substring(0, visible));
        for (int i = visible; i < number.length() - visible; i++) {
            masked.append('*');
        }
        return masked.append(number.substring(number.length() - visible)).toString();
    }

    /**
     * True when the text holds a special character, i.e. anything but letters (accented ones
     * included), digits and spaces.
     */
    public static boolean validatePass(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isLetterOrDigit(c) && !Character.isSpaceChar(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True in the Clip build: the service_ott setting is 1 (ServiceOTT.CLIP).
     */
    public static boolean isClip(Context context) {
        return context.getResources().getInteger(R.integer.service_ott) == 1;
    }

    public static String getDeviceId(Context context) {
        return VegaUtil.getDeviceId(context);
    }
}
