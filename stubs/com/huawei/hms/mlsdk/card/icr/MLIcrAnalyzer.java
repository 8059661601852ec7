// Stand-in for HMS ML Kit's ID-card analyzer (com.huawei.hms.mlsdk.card.icr.MLIcrAnalyzer): each frame goes
// through the project's decoder chain (icrsdk.DecodeCallable -> RemoteIcrDecoder -> IcrDecoderImpl).
package com.huawei.hms.mlsdk.card.icr;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.ml.common.card.icr.IcrDetectorOptionsParcel;
import com.huawei.hms.ml.common.card.icr.IcrDetectorParcel;
import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.icrsdk.DecodeCallable;
import com.huawei.icrsdk.RemoteIcrDecoder;

import java.io.IOException;
import java.util.concurrent.Callable;

public class MLIcrAnalyzer {
    /**
     * Names the asset reflection-configuration-icr-cn.json, which names the decoder class.
     */
    public static final String CONFIG_SUFFIX = "icr-cn";

    public MLApplication app = MLApplication.getInstance();
    private final MLIcrAnalyzerSetting setting;

    public MLIcrAnalyzer(MLIcrAnalyzerSetting setting) {
        this.setting = setting;
        RemoteIcrDecoder.getInstance().setConfigSuffix(CONFIG_SUFFIX);
    }

    /**
     * Fails when the decoder gives no result (not set up, or the engine failed).
     */
    public Task<MLIdCard> asyncAnalyseFrame(MLFrame frame) {
        final DecodeCallable callable = new DecodeCallable(this, frame,
                new IcrDetectorOptionsParcel("CN", setting.getSideType(), app.toBundle()));
        return Task.callInBackground(new Callable<MLIdCard>() {
            @Override
            public MLIdCard call() throws Exception {
                MLIdCard card = (MLIdCard) callable.call();
                if (card == null) {
                    throw new IOException("icr decoder gave no result");
                }
                return card;
            }
        });
    }

    public void stop() throws IOException {
        RemoteIcrDecoder.getInstance().releaseDecoder(app.getAppContext());
    }

    public static MLIdCard convert(IcrDetectorParcel parcel) {
        if (parcel == null) {
            return null;
        }
        return new MLIdCard(parcel.name, parcel.sex, parcel.nation, parcel.birthday, parcel.address, parcel.idNum,
                parcel.authority, parcel.validDate, parcel.retCode, parcel.sideType, parcel.cardBitmap);
    }
}
