/*
 * Shows the outcome of a liveness check, and defines Result, the Parcelable that carries that
 * outcome between activities. A check screen builds a Result and calls start, which puts it into
 * the Intent under EXTRA_RESULT. onCreate reads it back and maps its result code to a success or
 * failure icon, text colour and message. Result's writeToParcel and readFromParcel must list
 * fields in the same order, because the parcel holds values positionally.
 */
package com.sensetime.liveness.sample.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.sensetime.liveness.sample.R;
import com.sensetime.liveness.sample.base.BaseActivity;
import com.sensetime.ssidmobile.sdk.liveness.constants.STResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 识别结果Activity
 */
public class ResultActivity extends BaseActivity {

    /**
     * Key under which start stores the Result and onCreate reads it back.
     */
    public static String EXTRA_RESULT = "EXTRA_RESULT";

    public static void start(Context context, Result info) {
        Intent starter = new Intent(context, ResultActivity.class);
        starter.putExtra(EXTRA_RESULT, info);
        context.startActivity(starter);
    }

    /**
     * Sets the fail icon and pink text. The message is the only part that differs between failure
     * codes.
     */
    private void showFailMessage(@StringRes int messageId, Result result) {
        final AppCompatImageView ivResultIcon = findViewById(R.id.resultIcon);
        ivResultIcon.setImageResource(R.drawable.icon_result_fail);

        final TextView tvResultMessage = findViewById(R.id.resultMessage);
        tvResultMessage.setTextColor(getResources().getColor(R.color.darkPink));
        tvResultMessage.setText(getString(messageId));
    }

    /**
     * Sets the success icon with black message text.
     */
    private void showSuccessMessage(@StringRes int messageId, Result result) {
        final AppCompatImageView ivResultIcon = findViewById(R.id.resultIcon);
        ivResultIcon.setImageResource(R.drawable.icon_result_success);

        final TextView tvResultMessage = findViewById(R.id.resultMessage);
        tvResultMessage.setTextColor(getResources().getColor(R.color.black));
        tvResultMessage.setText(getString(messageId));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        // The only exit from this screen finishes the activity and returns to whatever is below it
        // in the task.
        findViewById(R.id.goHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This is read without a null check, so every launch of this screen is expected to go
        // through start with a Result.
        Result resultInfo = getIntent().getParcelableExtra(EXTRA_RESULT);//ResultInfo保存了所有传输需要的参数

        // Only STResultCode.OK is shown as success. Each listed failure code has its own message,
        // and any code not matched falls through to the cancel message.
        int resultCode = resultInfo.resultCode;
        if (resultCode == STResultCode.OK)
            showSuccessMessage(R.string.resultSuccess, resultInfo);
        else if (resultCode == STResultCode.LIVENESS_HACK)
            showFailMessage(R.string.resultFail, resultInfo);
        else if (resultCode == STResultCode.LIVENESS_TIME_OUT)
            showFailMessage(R.string.resultFailTimeOut, resultInfo);
        else if (resultCode == STResultCode.LOAD_LICENSE_OTHER_ERROR)
            showFailMessage(R.string.resultFailLicense, resultInfo);
        else if (resultCode == STResultCode.LICENSE_NO_MATCH_CAPABILITY)
            showFailMessage(R.string.resultFailLicenseDisable, resultInfo);
        else if (resultCode == STResultCode.TRACKING_LOST)
            showFailMessage(R.string.resultFailLost, resultInfo);
        else if (resultCode == STResultCode.ONLINE_TIME_OUT)
            showFailMessage(R.string.resultFailOnlineTimeOut, resultInfo);
        else if (resultCode == STResultCode.DEFAKE_HACK)
            showFailMessage(R.string.resultFailDefake, resultInfo);
        else if (resultCode == STResultCode.DEFAKE_FRAMES_NOT_ENOUGH)
            showFailMessage(R.string.resultFailDefakeFrames, resultInfo);
        else if (resultCode == STResultCode.COLOR_HACK)
            showFailMessage(R.string.resultFailColor, resultInfo);
        else if (resultCode == STResultCode.COLOR_TIME_OUT)
            showFailMessage(R.string.resultFailColorTimeOut, resultInfo);
        else if (resultCode == STResultCode.LICENSE_NO_MATCH_CAPABILITY)
            showFailMessage(R.string.resultFailLicenseDisable, resultInfo);
        else
            showFailMessage(R.string.resultCancel, resultInfo);
    }

    /**
     * Data passed from a check to the result screen: code, message, saved image paths, face rects,
     * a verify score and a file path. Fields are public so FileUtil.saveResult and the check
     * screens can fill them directly.
     */
    public static class Result implements Parcelable {

        public int resultCode;//检测结果返回码
        public String resultMessage;//检测结果描述

        /**
         * Starts empty so addBitmapFilePath can append without a null check. readFromParcel
         * replaces this list with one rebuilt from the parcel.
         */
        public List<String> bitmapFilePaths = new ArrayList<>();//保存的图片路径集合
        public List<Rect> faceRects = new ArrayList<>();
        public float verify = 0;
        public String filePath;

        public Result() {
        }

        public void addBitmapFilePath(String filePath) {
            bitmapFilePaths.add(filePath);
        }

        /**
         * Used by CREATOR to rebuild a Result from a parcel. It delegates to readFromParcel so the
         * read order is defined in one place.
         */
        public Result(Parcel in) {
            readFromParcel(in);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is int, string, string list, Rect list, float, string. readFromParcel
            // reads in exactly this order, and changing one side without the other shifts every
            // later field.
            dest.writeInt(resultCode);
            dest.writeString(resultMessage);
            dest.writeStringList(bitmapFilePaths);
            dest.writeTypedList(faceRects);
            dest.writeFloat(verify);
            dest.writeString(filePath);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public void readFromParcel(Parcel source) {
            resultCode = source.readInt();
            resultMessage = source.readString();
            bitmapFilePaths = source.createStringArrayList();
            // Rect.CREATOR rebuilds each Rect written by writeTypedList.
            faceRects = source.createTypedArrayList(Rect.CREATOR);
            verify = source.readFloat();
            filePath = source.readString();
        }

        @Override
        public String toString() {
            // Only the code and message appear here. Paths, rects and the score are left out.
            return "code=" + resultCode + "\nmessage=" + resultMessage;
        }

        /**
         * Required by Parcelable so getParcelableExtra can rebuild a Result from the Intent.
         */
        public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel source) {
                return new Result(source);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };
    }
}
