package com.telsator.digimagkiosk.util;

import android.content.Context;

import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagsolution.R;
import com.telsator.settings.DigiMagKioskSettings;
import com.telsator.sharedlibrary.AppUtils;

public final class IssueVersionChecker {

    /**
     * Returns true when the issue has no minimum version; a minimum string that isn't numeric
     * throws NumberFormatException.
     */
    public static boolean isAppVersionSupported(Context context, Issue issue) {
        if (issue.getMinApplicationVersion() != null) {
            double d = Double.parseDouble(issue.getMinApplicationVersion());
            // Versions compare as doubles, so "1.10" parses to 1.1 and counts as lower than "1.9".
            if (DigiMagKioskSettings.DigiMag_ApplicationVersion < d) {
                AppUtils appUtils = new AppUtils(context);
                appUtils.showError(context.getString(R.string.error_app_version_too_low));
                return false;
            }
        }
        return true;
    }
}
