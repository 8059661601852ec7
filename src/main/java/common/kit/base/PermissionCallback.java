package common.kit.base;

import java.util.List;

/** The answer to a permissions request. */
public interface PermissionCallback {

    /** Some or all were granted; all tells whether every one asked for was. */
    void onGranted(List<String> permissions, boolean all);

    /** Some were refused; never tells whether the user chose not to be asked again. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
