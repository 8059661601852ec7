package app.common.main.net.data;

/** The data of a start-up reply. */
public class ResponseData {
}
