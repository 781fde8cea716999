// Stand-in for the Play services availability check. Google Play services is an app on the
// device, which no machine here has: this answers from the package manager alone, and its error
// dialog is a plain AlertDialog that says what is wrong.
package playservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PlayServicesAvailability {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    static final String PACKAGE = "com.google.android.gms";

    public static final PlayServicesAvailability instance = new PlayServicesAvailability();

    private PlayServicesAvailability() {
    }

    /** 0 when the Play services app is installed at minVersion or newer, else why not. */
    public int isPlayServicesAvailable(Context context, int minVersion) {
        final PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
        return info.versionCode < minVersion ? SERVICE_VERSION_UPDATE_REQUIRED : SUCCESS;
    }

    /** A dialog that says what is wrong, or null for a code that has none. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode,
                                 DialogInterface.OnCancelListener cancelListener) {
        final String message;
        if (errorCode == SERVICE_MISSING) {
            message = "This app needs Google Play services, which is not installed.";
        } else if (errorCode == SERVICE_VERSION_UPDATE_REQUIRED) {
            message = "This app needs an update of Google Play services.";
        } else {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setOnCancelListener(cancelListener)
                .create();
    }
}
