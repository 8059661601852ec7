package com.dorvotro.yuxin.ui.activity;

import app.common.main.net.data.ResponseData;
import app.common.main.net.model.ApiResponse;
import d.h.c.k.a_2;
import d.h.c.k.e_2;

/**
 * 接口请求回调，结果不做处理
 * */
public class SplashCallback extends a_2<ApiResponse<ResponseData>> {

    /**
     * The callback holds the activity, so the activity stays reachable until the request
     * completes.
     */
    public final SplashActivity activity;
    public SplashCallback(SplashActivity splashActivity, e_2 listener) {
        super(listener);
        activity = splashActivity;
    }

    @Override
    public void a(ApiResponse<ResponseData> response) {
    }
}
