package app.common.main.net.model;

/** A server reply: its code, message and data. */
public class ApiResponse<T> {

    /**
     * Public mutable fields. T is the type of the reply's data part.
     */
    public int code;
    public String message;
    public T data;
}
