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

import d.c.a.c_2;
import d.c.a.d_2;

import java.io.File;

/**
 * 图片加载库的静态入口，全部委托给库本身
 */
public final class GlideHelper
{

    @Nullable
    public static File getCacheDir(@NonNull Context context, @NonNull String name) {
        return c_2.a(context, name);
    }

    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context) {
        return c_2.c(context);
    }

    @NonNull
    public static RequestManager getRequestManagerFromContext(@NonNull Context context) {
        return (RequestManager) c_2.e(context);
    }

    @NonNull
    public static c_2 getGlide(@NonNull Context context) {
        return c_2.a(context);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDown() {
        c_2.k();
    }

    @SuppressLint("VisibleForTests")
    @Deprecated
    @VisibleForTesting
    public static void init(c_2 glide) {
        c_2.a(glide);
    }



    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void init(@NonNull Context context, @NonNull d_2 builder) {
        c_2.a(context, builder);
    }


    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void resetForTest() {
        c_2.j();
    }

    /**
     * @param activity Can't be null.
     */
    @NonNull
    public static RequestManager getRequestManager(@NonNull Activity activity) {
        return (RequestManager) c_2.a(activity);
    }

    /**
     * @param activity Can't be null.
     */
    @NonNull
    public static RequestManager getRequestManager(@NonNull FragmentActivity activity) {
        return (RequestManager) c_2.a(activity);
    }

    /**
     * @param fragment Can't be null.
     */
    @NonNull
    public static RequestManager getRequestManager(@NonNull Fragment fragment) {
        return (RequestManager) c_2.a(fragment);
    }

    @Deprecated
    @NonNull
    public static RequestManager getRequestManager(@NonNull android.app.Fragment fragment) {
        return (RequestManager) c_2.a(fragment);
    }

    /**
     * @param view Can't be null.
     */
    @NonNull
    public static RequestManager getRequestManager(@NonNull View view) {
        return (RequestManager) c_2.a(view);
    }
}
