// Stand-in for the liveness engine's native libraries (libssid_liveness_jni.so, libllvmliveness.so),
// which cannot load on the JVM. Create refuses every licence, as a licence server would; behind it the
// engine finds the face in the frames it is given (the bright area of the luma plane), judges its
// quality, walks the motions, shows the colours and answers through the detector's notify* upcalls.
package com.sensetime.ssidmobile.sdk.liveness;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import com.huawei.hms.ml.common.utils.NV21ToBitmapConverter1;
import com.sensetime.ssidmobile.sdk.liveness.constants.STDetectorMode;
import com.sensetime.ssidmobile.sdk.liveness.constants.STResultCode;
import com.sensetime.ssidmobile.sdk.liveness.model.Location;
import com.sensetime.ssidmobile.sdk.liveness.model.STResultImage;
import com.sensetime.ssidmobile.sdk.liveness.model.STSignedData;
import com.sensetime.ssidmobile.sdk.liveness.model.config.DetectorConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.QualityConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.SilentConfig;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class SsidLivenessJni {

    private static volatile OnLogsListener logger;
    private static final Map<LivenessDetector, Session> sessions = new WeakHashMap<>();

    private static class Session {
        final Map<Class<?>, Object> configs = new HashMap<>();
        int[] aperture;
        int[] motions = new int[0];
        int motionIndex;
        int[] stageFace;
        long goodSince = -1;
        int colorsShown;
        boolean done;

        <T> T config(Class<T> type, T fallback) {
            Object value = configs.get(type);
            return value == null ? fallback : type.cast(value);
        }
    }

    public static void loadLibrary(String name) {
        // Unlike the native loader, which would load them, this skips the two engine library names
        // without error; any other name still goes to System.loadLibrary, which throws
        // UnsatisfiedLinkError when the library cannot be found.
        if (!"ssid_liveness_jni".equals(name) && !"llvmliveness".equals(name)) {
            System.loadLibrary(name);
        }
    }

    public static void init() {
    }

    public static synchronized void deinit() {
        sessions.clear();
    }

    public static void setLogger(OnLogsListener listener) {
        logger = listener;
    }

    private static void log(int priority, String msg) {
        OnLogsListener listener = logger;
        if (listener != null) {
            listener.onLogs(priority, msg);
        }
    }

    public static int create(LivenessDetector detector, Context context, DetectorConfig config) {
        log(Log.ERROR, "license refused: " + STResultCode.LICENSE_NOT_ACTIVATED);
        return STResultCode.LICENSE_NOT_ACTIVATED;
    }

    private static synchronized Session session(LivenessDetector detector) {
        Session session = sessions.get(detector);
        if (session == null) {
            session = new Session();
            sessions.put(detector, session);
        }
        return session;
    }

    public static synchronized void destroy(LivenessDetector detector) {
        sessions.remove(detector);
    }

    public static synchronized void setApertureRect(LivenessDetector detector, int left, int top, int right, int bottom) {
        session(detector).aperture = new int[]{left, top, right, bottom};
    }

    public static synchronized void setConfig(LivenessDetector detector, Object config) {
        session(detector).configs.put(config.getClass(), config);
    }

    public static synchronized void reset(LivenessDetector detector) {
        Session session = session(detector);
        session.motionIndex = 0;
        session.stageFace = null;
        session.goodSince = -1;
        session.colorsShown = 0;
        session.done = false;
    }

    /**
     * Motions: the given ones in colour mode, else in interactive mode the packed order (4 bits each).
     */
    public static synchronized int combine(LivenessDetector detector, int builder, LivenessDetector.DetectConfig config) {
        int[] motions = config.motions;
        if (detector.mDetectorMode == STDetectorMode.INTERACTIVE) {
            int count = 0;
            while (count < 8 && (builder >>> (4 * count) & 0xF) != 0) {
                count++;
            }
            motions = new int[count];
            for (int i = 0; i < count; i++) {
                motions[i] = builder >>> (4 * i) & 0xF;
            }
        }
        session(detector).motions = motions;
        return 0;
    }

    public static synchronized void switchColor(LivenessDetector detector, int color) {
        session(detector).colorsShown++;
    }

    public static STSignedData signResult(String json) {
        return new STSignedData(json, digest(json.getBytes()));
    }

    public static void onlineCallback(LivenessDetector detector, byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            detector.notifyOnlineSuccessResult();
        } else {
            upcall(detector, "notifyOnlineFailure", new Class<?>[0]);
        }
    }

    public static Location[] track(LivenessDetector detector, byte[] data, int format, int width, int height, int orientation) {
        Session session = session(detector);
        int[] face = findFace(data, width, height);
        if (face == null) {
            upcall(detector, "notifyFaceCount", new Class<?>[]{int.class}, 0);
            return new Location[0];
        }
        Location[] box = {new Location(face[0], face[1]), new Location(face[2], face[3])};
        upcall(detector, "notifyFaceCount", new Class<?>[]{int.class}, 1);
        int status = quality(session.config(QualityConfig.class, new QualityConfig.Builder().build()), face, width, height);
        upcall(detector, "notifyFaceStatus", new Class<?>[]{int.class}, status);

        STResultImage image;
        synchronized (SsidLivenessJni.class) {
            if (status != 0 || session.done) {
                return box;
            }
            if (session.motionIndex < session.motions.length) {
                if (session.stageFace == null) {
                    session.stageFace = face;
                    upcall(detector, "notifyMotionStatus", new Class<?>[]{int.class}, session.motions[session.motionIndex]);
                } else if (moved(session.stageFace, face, width)) {
                    session.motionIndex++;
                    session.stageFace = null;
                }
                return box;
            }
            if (detector.mDetectorMode == STDetectorMode.COLOR && session.colorsShown < detector.mColors.length) {
                return box;
            }
            long now = SystemClock.uptimeMillis();
            if (session.goodSince < 0) {
                session.goodSince = now;
            }
            if (detector.mDetectorMode == STDetectorMode.SILENT
                    && now - session.goodSince < session.config(SilentConfig.class, new SilentConfig.Builder().build()).minDetectMillis) {
                return box;
            }
            session.done = true;
            // The result images are the frame as JPEG, as the engine's are.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new NV21ToBitmapConverter1(null).convert(data, width, height, 0, 0, 0)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
            byte[] jpeg = out.toByteArray();
            image = new STResultImage(jpeg, digest(jpeg), box);
        }

        boolean online = detector.mOnlineDataSource != null;
        detector.notifyOfflineSuccessResult(online, image, image, new STResultImage[]{image});
        if (detector.mDefakeConfig.isDefake) {
            detector.notifyDefakeSuccessResult(online);
        }
        if (online) {
            upcall(detector, "notifyOnline", new Class<?>[]{byte[].class}, (Object) data);
        }
        return box;
    }

    /**
     * The face is the bounding box of the luma plane's bright pixels: {left, top, right, bottom, mean}.
     */
    private static int[] findFace(byte[] data, int width, int height) {
        // Unlike a real face detector, this does no facial analysis: any luma above 16 counts as
        // face, so a frame whose luma plane is all 16 or darker yields no face, and one stray
        // bright pixel in a corner gives a one-pixel box that quality then rejects.
        int left = width, top = height, right = -1, bottom = -1;
        long sum = 0;
        int count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = data[y * width + x] & 0xFF;
                if (luma > 16) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                    sum += luma;
                    count++;
                }
            }
        }
        return count == 0 ? null : new int[]{left, top, right + 1, bottom + 1, (int) (sum / count)};
    }

    /**
     * 0 good, 9 touching the frame edge, 7 too small (far), 14 too dark, 15 too bright.
     */
    private static int quality(QualityConfig config, int[] face, int width, int height) {
        if (face[0] == 0 || face[1] == 0 || face[2] == width || face[3] == height) {
            return 9;
        }
        if (face[2] - face[0] < width / 10) {
            return 7;
        }
        if (face[4] < config.overDarkThreshold * 255) {
            return 14;
        }
        if (face[4] > config.overGlareThreshold * 255) {
            return 15;
        }
        return 0;
    }

    /**
     * A motion shows as the face moving by a tenth of the frame width or its brightness changing.
     */
    private static boolean moved(int[] before, int[] now, int width) {
        return Math.abs(before[0] + before[2] - now[0] - now[2]) / 2 >= width / 10
                || Math.abs(before[1] + before[3] - now[1] - now[3]) / 2 >= width / 10
                || Math.abs(before[4] - now[4]) >= 32;
    }

    private static String digest(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Calls the detector back by name, as the native engine does through JNI.
     */
    private static void upcall(LivenessDetector detector, String name, Class<?>[] types, Object... args) {
        try {
            Method method = LivenessDetector.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(detector, args);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
