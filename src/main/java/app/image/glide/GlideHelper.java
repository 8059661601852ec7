/*
 * Wraps Glide's static API so callers reach the image loader through one class: each method passes
 * its arguments unchanged to the matching Glide call and returns its result. The getRequestManager
 * overloads choose the lifecycle scope that Glide's with() binds requests to, and init, tearDown
 * and enableHardwareBitmaps reach Glide's global singleton setup.
 */
package app.image.glide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

/**
 * 图片加载库的静态入口，全部委托给库本身
 */
public final class GlideHelper
{

    /**
     * Forwards to the two-argument Glide.getPhotoCacheDir, so name selects a subdirectory of
     * Glide's cache; the result may be null.
     */
    @Nullable
    public static File getCacheDir(@NonNull Context context, @NonNull String name) {
        return Glide.getPhotoCacheDir(context, name);
    }

    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    /**
     * Requests made through a context-scoped manager are not tied to any single Activity or
     * Fragment lifecycle.
     */
    @NonNull
    public static RequestManager getRequestManagerFromContext(@NonNull Context context) {
        return Glide.with(context);
    }

    @NonNull
    public static Glide getGlide(@NonNull Context context) {
        return Glide.get(context);
    }

    /**
     * The lint suppression lets this test-only Glide hook be called from non-test code without
     * warnings; tearDown drops Glide's singleton so a later get or init builds it again.
     */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDown() {
        Glide.tearDown();
    }

    @SuppressLint("VisibleForTests")
    @Deprecated
    @VisibleForTesting
    public static void init(Glide glide) {
        Glide.init(glide);
    }



    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void init(@NonNull Context context, @NonNull GlideBuilder builder) {
        Glide.init(context, builder);
    }


    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void enableHardwareBitmaps() {
        Glide.enableHardwareBitmaps();
    }

    /**
     * @param activity Can't be null.
     */
    @NonNull
    public static RequestManager getRequestManager(@NonNull Activity activity) {
        return Glide.with(activity);
    }

    /**
     * @param activity Can't be null.
     */
    @NonNull
    public static RequestManager getRequestManager(@NonNull FragmentActivity activity) {
        return Glide.with(activity);
    }

    /**
     * @param fragment Can't be null.
     */
    @NonNull
    public static RequestManager getRequestManager(@NonNull Fragment fragment) {
        return Glide.with(fragment);
    }

    /**
     * Takes the platform android.app.Fragment rather than the AndroidX one and forwards to Glide's
     * equally deprecated with() overload.
     */
    @Deprecated
    @NonNull
    public static RequestManager getRequestManager(@NonNull android.app.Fragment fragment) {
        return Glide.with(fragment);
    }

    /**
     * @param view Can't be null.
     */
    @NonNull
    public static RequestManager getRequestManager(@NonNull View view) {
        return Glide.with(view);
    }
}
