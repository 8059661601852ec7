package app.core.main.support.http;

/** A request the server answered with a failure; its message is shown to the user. */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

    /**
     * The same text as getMessage. Callers show it to the user as it is.
     */
    public String getResultMessage() {
        return getMessage();
    }
}
