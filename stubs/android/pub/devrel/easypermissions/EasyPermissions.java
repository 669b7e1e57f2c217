/*
 * Stand-in for EasyPermissions (the code calls an obfuscated method name that no served package
 * holds): permissions are checked and requested through the framework.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class EasyPermissions
{
    public static boolean hasPermissions(Context context, String... perms)
    {
        for (String perm : perms)
        {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    /** Requests the permissions; the answer comes to the activity's onRequestPermissionsResult. */
    public static void a(Activity activity, int requestCode, String... perms)
    {
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }
}
