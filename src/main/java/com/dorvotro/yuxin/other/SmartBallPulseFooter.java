package com.dorvotro.yuxin.other;

import android.content.Context;

import com.scwang.smart.refresh.footer.BallPulseFooter;

/** The lists' load-more footer: pulsing balls. */
public class SmartBallPulseFooter extends BallPulseFooter {

    /**
     * Only the code constructor is provided; it cannot be inflated from XML.
     */
    public SmartBallPulseFooter(Context context) {
        super(context);
    }
}
