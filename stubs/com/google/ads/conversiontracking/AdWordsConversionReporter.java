// Stand-in for the AdWords conversion tracking SDK's
// com.google.ads.conversiontracking.AdWordsConversionReporter. Logs only.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {

    private AdWordsConversionReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId, String label,
                                              String value, boolean isRepeatable) {
        // Only logs the conversion; the real reporter sends a conversion ping to Google.
        Log.i("AdWordsConversion", "conversion " + conversionId + " " + label + " " + value
                + (isRepeatable ? " (repeatable)" : ""));
    }
}
