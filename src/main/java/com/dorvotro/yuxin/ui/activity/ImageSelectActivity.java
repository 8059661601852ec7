/*
 * Opens the system image picker, copies the chosen image into the cache through
 * PageMedia.copyToCache, returns the copy's path and finishes.
 */
package com.dorvotro.yuxin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorvotro.yuxin.media.PageMedia;

import java.io.IOException;

/**
 * Picks one picture from the album (the system picker) and returns a copy's file path under
 * {@link PageMedia#EXTRA_PHOTO}.
 */
public final class ImageSelectActivity extends Activity {

    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a recreation the picker is already open and its result
        // still arrives here.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled is set first, so any path that does not reach the OK result, including a failed
        // copy, returns RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // The name carries the current time in milliseconds and always ends in .jpg,
                // whatever type was picked.
                String path = PageMedia.copyToCache(this, data.getData(), "IMG_" + System.currentTimeMillis() + ".jpg");
                setResult(RESULT_OK, new Intent().putExtra(PageMedia.EXTRA_PHOTO, path));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
