package shared.core.base;

/** Request codes of screens started for a result. */
public final class RequestCodes {

    /** The third-party web page. */
    public static final int THIRD_WEB = 11005;
}
