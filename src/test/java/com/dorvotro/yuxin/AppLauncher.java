/*
 * Runs the app's start-up under Robolectric from a plain main method and reports what the first
 * screen shows. main hands the nested Screen test class to JUnitCore, prints each failure's trace
 * and exits with 0 or 1. Screen.show picks the activity to start, builds it through setup and
 * idles the main looper so posted work runs. It then prints the decor view tree with dump and
 * draws it into a bitmap. A showing dialog is printed the same way and painted centred over a
 * dimmed window before the PNG is written.
 */
package com.dorvotro.yuxin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as a user would see it: boots the Application, launches the LAUNCHER activity
 *  (or the activity class given as -Dactivity=...), prints the view tree (class, #id, "text",
 *  [left,top WxH]) and that of a dialog on top, and writes target/screen.png. */
public class AppLauncher {
  /**
   * The exit status is 0 only when JUnit reports that every test passed, so a calling script can
   * check it.
   */
  public static void main(String[] args) {
    Result result = JUnitCore.runClasses(Screen.class);
    result.getFailures().forEach(f -> System.err.println(f.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /**
   * Native graphics mode lets View.draw paint real pixels into the Bitmap. The qualifiers fix the
   * screen at 360x640 dp at xhdpi, which is 720x1280 pixels at density 2.
   */
  @RunWith(RobolectricTestRunner.class)
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public static class Screen {
    @Test
    public void show() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      // An unset or empty activity property means the launcher intent of the app's own package is
      // used. Otherwise the named class is started directly.
      String name = System.getProperty("activity", "");
      Intent launch;
      if (name.isEmpty()) {
        launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
      } else {
        launch = new Intent().setClassName(app, name);
      }
      System.out.println("Application " + app.getClass().getName() + ", launching " + launch.getComponent());
      // The class named by the intent's component is loaded by reflection and narrowed to
      // Activity. asSubclass throws ClassCastException if it is not an Activity.
      Class<? extends Activity> cls =
          Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
      // setup takes the activity through create, start, post-create, resume and visible, so its
      // window is attached before it is measured and drawn below.
      Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // let posted layout passes run
      View root = activity.getWindow().getDecorView();
      System.out.println("Window " + root.getWidth() + "x" + root.getHeight() + ", title: " + activity.getTitle());
      dump(root, "  ");
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      root.draw(canvas);
      // ShadowDialog keeps the last dialog created even after it is dismissed. The isShowing check
      // keeps a closed dialog out of the output.
      Dialog dialog = ShadowDialog.getLatestDialog();
      if (dialog != null && dialog.isShowing()) {
        View top = dialog.getWindow().getDecorView();
        System.out.println("Dialog " + dialog.getClass().getName() + " " + top.getWidth() + "x" + top.getHeight());
        dump(top, "  ");
        // Alpha 128 over black darkens the window's pixels by about half, behind where the dialog
        // is painted.
        canvas.drawARGB(128, 0, 0, 0);
        // Centres the dialog by offset. For example, a 600x400 dialog on a 720x1280 window is
        // drawn at (60, 440).
        canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
        top.draw(canvas);
      }
      // The path is relative to the working directory. The target folder must already exist, or
      // FileOutputStream throws.
      String file = "target/screen.png";
      try (FileOutputStream out = new FileOutputStream(file)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Screenshot: " + file);
    }

    /**
     * Prints one line per visible view, depth-first, with two more spaces of indent per level. A
     * view that is not VISIBLE is skipped together with its whole subtree.
     */
    private static void dump(View v, String indent) {
      if (v.getVisibility() != View.VISIBLE) return;
      // Only positive ids are looked up by name. A view without an id reports NO_ID (-1) and is
      // printed with no id part.
      String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
      String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
      System.out.println(indent + v.getClass().getSimpleName() + id + text + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
      if (v instanceof ViewGroup) {
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
      }
    }
  }
}
