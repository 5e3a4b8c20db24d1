/*
 * Checks whether this app's version meets an issue's minimum application version, showing an error
 * and returning false when it does not; an issue without a minimum always passes.
 */
package com.telsator.digimagkiosk.util;

import android.content.Context;

import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagsolution.R;
import com.telsator.settings.DigiMagKioskSettings;
import com.telsator.sharedlibrary.AppUtils;

public final class IssueVersionChecker {

    public static boolean isAppVersionSupported(Context context, Issue issue) {
        if (issue.getMinApplicationVersion() != null) {
            // Dotted versions compare part by part: "1.10" is higher than "1.9".
            if (compareVersions(DigiMagKioskSettings.DigiMag_ApplicationVersion, issue.getMinApplicationVersion()) < 0) {
                AppUtils appUtils = new AppUtils(context);
                appUtils.showError(context.getString(R.string.error_app_version_too_low));
                return false;
            }
        }
        return true;
    }

    /**
     * Compares numeric dotted parts left to right, with missing parts counting as 0, and returns
     * the first difference; for example, "2.1" against "2.1.3" gives 0 - 3 = -3. Each part must
     * parse as an int, or parseInt throws.
     */
    private static int compareVersions(String a, String b) {
        final String[] x = a.split("\\.");
        final String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            final int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
