/*
 * Collects permission names through a fluent builder; request checks them on the main thread and
 * calls back at once when every one is already granted. Otherwise it registers a one-shot launcher
 * under a unique key and asks only for the missing ones. On the reply it splits all the asked
 * permissions into granted and denied before calling back. The activity must be a
 * ComponentActivity, since request casts it to one.
 */
package common.helper.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import common.kit.base.PermissionCallback;

/**
 * A runtime-permissions request: Permissions.with(activity).permission(...).request(callback).
 * Permissions already granted answer at once; the others are asked for on the main thread.
 */
public final class Permissions {

    /**
     * Gives each registration a distinct key, so overlapping requests do not replace each other's
     * launcher in the registry.
     */
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final Activity activity;
    /**
     * A LinkedHashSet drops duplicates and keeps the order of first addition, so the callback
     * lists come back in the order the permissions were added.
     */
    private final Set<String> permissions = new LinkedHashSet<>();

    private Permissions(Activity activity) {
        this.activity = activity;
    }

    public static Permissions with(Activity activity) {
        return new Permissions(activity);
    }

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Permissions permission(String... names) {
        permissions.addAll(Arrays.asList(names));
        return this;
    }

    public void request(PermissionCallback callback) {
        // The check, the launch and the callback for the already-granted case all run on the UI
        // thread.
        activity.runOnUiThread(() -> {
            // Copies the set, so later permission calls on this builder do not change this
            // request.
            List<String> asked = new ArrayList<>(permissions);
            List<String> missing = new ArrayList<>();
            for (String permission : asked) {
                if (!isGranted(activity, permission)) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                callback.onGranted(asked, true);
                return;
            }
            // A one-element array lets the result lambda reach the launcher, which is assigned
            // only after register returns.
            ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
            launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(
                    "permissions#" + NEXT_KEY.incrementAndGet(),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> {
                        // Unregistering on the reply frees the registry entry, so each launcher
                        // serves a single request.
                        launcher[0].unregister();
                        answer(asked, result, callback);
                    });
            launcher[0].launch(missing.toArray(new String[0]));
        });
    }

    private void answer(List<String> asked, Map<String, Boolean> result, PermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : asked) {
            // Checks the actual grant state as well as the result map, because the map holds only
            // the launched ones; permissions granted earlier are absent from it.
            if (isGranted(activity, permission) || Boolean.TRUE.equals(result.get(permission))) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        // Both callbacks can fire for one request, onGranted first: asking for A and B and getting
        // only A gives onGranted([A], false), then onDenied([B], ...).
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            boolean never = false;
            for (String permission : denied) {
                // After a refusal, a false rationale flag is taken as "don't ask again"; one such
                // permission is enough to set never.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    never = true;
                }
            }
            callback.onDenied(denied, never);
        }
    }
}
