package com.dorvotro.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The corner tag that names the build type. */
public class SlantedTextView extends AppCompatTextView {

    /**
     * Only the XML inflation constructor is provided.
     */
    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
