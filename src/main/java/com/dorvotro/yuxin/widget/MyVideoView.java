/*
 * A VideoView with only the layout constructor, so it can be inflated from XML without added
 * behaviour.
 */
package com.dorvotro.yuxin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/** The splash screen's video. */
public class MyVideoView extends VideoView {

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
