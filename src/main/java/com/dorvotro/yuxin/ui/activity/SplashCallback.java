/*
 * HTTP callback for ApiResponse<ResponseData> requests; it keeps the splash activity, hands the
 * listener to HttpCallback, and ignores success responses.
 */
package com.dorvotro.yuxin.ui.activity;

import app.common.main.net.data.ResponseData;
import app.common.main.net.model.ApiResponse;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.HttpListener;

/**
 * 接口请求回调，结果不做处理
 * */
public class SplashCallback extends HttpCallback<ApiResponse<ResponseData>> {

    public final SplashActivity activity;
    public SplashCallback(SplashActivity splashActivity, HttpListener listener) {
        super(listener);
        activity = splashActivity;
    }

    @Override
    public void onHttpSuccess(ApiResponse<ResponseData> response) {
    }
}
