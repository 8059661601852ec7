/*
 * Plain mutable record of text, state, start and end times, and count.
 */
package app.session;

public class AdInfo {
    public String text = "";
    public int state = 1;
    public long startTime = 0;
    public long endTime = 0;
    public int count = 1;
}
