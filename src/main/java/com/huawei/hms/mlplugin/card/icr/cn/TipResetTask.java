/*
 * TimerTask scheduled by CaptureActivity two seconds after a wrong-side error tip. It puts back
 * the normal prompt for the configured card side and unlocks the tip so later errors can show
 * again.
 */
package com.huawei.hms.mlplugin.card.icr.cn;

import java.util.TimerTask;

public class TipResetTask extends TimerTask {
    public final CaptureActivity activity;

    public TipResetTask(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Reads the side from the singleton's current config, so the restored prompt matches front
        // or back capture; both branches restore the same normal tip colour.
        if (MLCnIcrCapture.getInstance().isFront()) {
            CaptureActivity.getViewfinderView(activity).setTipText(activity.getResources().getString(
                    R.string.mlkit_icr_card_front_tips));
            CaptureActivity.getViewfinderView(activity).setTipColor(activity.getResources().getColor(
                    R.color.mlkit_icr_tips_color));
        } else {
            CaptureActivity.getViewfinderView(activity).setTipText(activity.getResources().getString(
                    R.string.mlkit_icr_card_back_tips));
            CaptureActivity.getViewfinderView(activity).setTipColor(activity.getResources().getColor(
                    R.color.mlkit_icr_tips_color));
        }
        // Unlocking last means showErrorTip stays blocked until the normal text and colour are
        // back.
        CaptureActivity.setTipLocked(activity, false);
    }
}
