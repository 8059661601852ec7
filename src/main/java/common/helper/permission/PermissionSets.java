/*
 * Fixed groups of permission names, to pass together to Permissions.permission.
 */
package common.helper.permission;

import android.Manifest;

/** Permissions asked for together. */
public final class PermissionSets {

    public static final class Group {

        /**
         * Reading and writing shared storage, asked for as a pair.
         */
        public static final String[] STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
