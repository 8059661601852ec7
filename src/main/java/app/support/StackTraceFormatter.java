/*
 * A Timber debug tree whose log tags point at the calling source file and line, such as
 * "(MainActivity.java:42)".
 */
package app.support;

import android.os.Build;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public final class StackTraceFormatter extends Timber.DebugTree {
    public static final int MAX_TAG_LENGTH = 23;

    @Override
    public String createStackElementTag(@NotNull StackTraceElement element) {
        final StringBuilder tag = new StringBuilder();
        tag.append("(").append(element.getFileName()).append(":").append(element.getLineNumber()).append(")");
        // Before API level N, tags longer than 23 characters are rejected by the logger, so they
        // are cut to the first 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && tag.length() > MAX_TAG_LENGTH) {
            return tag.substring(0, MAX_TAG_LENGTH);
        }
        return tag.toString();
    }
}
