package shared.core.base;

/** Request codes of screens started for a result. */
public final class RequestCodes {

    /** The third-party web page. */
    public static final int THIRD_WEB = 11005;

    /** The face check (scanFaceCallback asks PermissionHelper with this code). */
    public static final int FACE_CHECK = 166;
}
