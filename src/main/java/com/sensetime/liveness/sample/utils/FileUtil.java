package com.sensetime.liveness.sample.utils;

import android.content.Context;

import com.sensetime.liveness.sample.module.ResultActivity;
import com.sensetime.ssidmobile.sdk.liveness.model.STResultImage;
import com.sensetime.ssidmobile.sdk.liveness.model.STSignedData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the engine's licence and model assets, and saves a run's images and signed data. Results
 * go under the app's own files folder, at the screens' folder path below it.
 */
public class FileUtil {

    /**
     * Set only by copyAssetsToFile, which must run before saveResult for results to land under the
     * files folder.
     */
    public static File sFilesDir;

    /** The licence asset's text, or null when the app ships none. */
    public static String getLicenseContent(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return new String(read(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** The file's text, or null when it cannot be read. */
    public static String getFileContent(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return new String(read(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies the asset into the folder and returns the copy's path, or null when there is no such asset. */
    public static String copyAssetsToFile(Context context, String assetName, String dirPath) {
        sFilesDir = context.getFilesDir();
        File target = new File(dirPath, assetName);
        try (InputStream in = context.getAssets().open(assetName)) {
            // The asset name may hold subfolders; they are made under the folder. A failed write
            // returns null.
            target.getParentFile().mkdirs();
            write(target, read(in));
            return target.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the images and signed data into a new folder and lists the image files in the result. */
    public static ResultActivity.Result saveResult(STResultImage image, STResultImage cropImage, STResultImage[] extraImages,
                                                   STSignedData sign, String parentPath) {
        ResultActivity.Result result = new ResultActivity.Result();
        // Each run gets a folder named by the time in milliseconds, so two saves in the same
        // millisecond share one folder.
        File dir = new File(sFilesDir, parentPath + File.separator + System.currentTimeMillis());
        dir.mkdirs();
        result.filePath = dir.getAbsolutePath();
        int count = extraImages == null ? 0 : extraImages.length;
        // Index -2 is the full image, -1 the crop, 0 and up the extras. Names add 2: image_0 full,
        // image_1 crop, extra 0 is image_2. A missing image leaves a gap in the numbering.
        for (int i = -2; i < count; i++) {
            STResultImage item = i == -2 ? image : i == -1 ? cropImage : extraImages[i];
            if (item == null || item.jpeg == null) continue;
            File file = new File(dir, "image_" + (i + 2) + ".jpg");
            try {
                write(file, item.jpeg);
                result.addBitmapFilePath(file.getAbsolutePath());
            } catch (IOException e) {
                // A failed image is left out of the result's list; the others are still written.
                e.printStackTrace();
            }
        }
        if (sign != null) {
            try {
                // The data line, then the signature line.
                write(new File(dir, "signed.txt"), (sign.data + "\n" + sign.sign).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void write(File file, byte[] data) throws IOException {
        // An existing file of that name is overwritten.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
