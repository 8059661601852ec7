/*
 * Static helpers that keep the logged-in user's session in the shared AppPrefs storage. saveLogin
 * stores userid and worktoken, and every later lookup reads userid first to build per-user keys.
 * "waitnoSet" + userid holds the user's set of waiting numbers, and waitingNo + userid +
 * "recordStatus" holds each number's recording flag. clearSession drops the login entries only
 * when the given token matches the stored worktoken or is empty.
 */
package app.session;

import android.text.TextUtils;

import app.core.prefs.AppPrefs;

import java.util.HashSet;
import java.util.Set;

public class UserSession {

    public static void saveLogin(String userid, String worktoken) {
        AppPrefs.getInstance().getStorage().putString("userid", userid);
        AppPrefs.getInstance().getStorage().putString("worktoken", worktoken);
    }

    public static void saveWebStUrl(String webStUrl) {
        AppPrefs.getInstance().getStorage().putString("webStUrl", webStUrl);
    }

    public static boolean isLoggedIn() {
        String userid = AppPrefs.getInstance().getStorage().getString("userid", "");
        return !TextUtils.isEmpty(userid);
    }

    public static boolean hasRecording() {
        String userid = AppPrefs.getInstance().getStorage().getString("userid", "");
        Set<String> waitingNoSet = AppPrefs.getInstance().getStorage().
                getStringSet("waitnoSet" + userid, new HashSet<String>());
        // The loop stops at the first waiting number whose flag is true, so an empty set or
        // all-false flags return false.
        Boolean hasRecording = false;
        for (String waitingNo: waitingNoSet) {
            hasRecording = AppPrefs.getInstance().getStorage().getBoolean(waitingNo+userid+"recordStatus", false);
            if (hasRecording) {
                break;
            }
        }

        return hasRecording;
    }

    public static boolean hasWaitingNo(){
        String userid = AppPrefs.getInstance().getStorage().getString("userid", "");
        Set<String> waitingNoSet = AppPrefs.getInstance().getStorage().
                getStringSet("waitnoSet"+userid, new HashSet<String>());
        // With no stored set, the empty default is returned, so the result is false.
        if(waitingNoSet!=null && waitingNoSet.size() > 0)
            return true;
        else
            return false;
    }

    public static String getShortUserId() {
        String userid = AppPrefs.getInstance().getStorage().getString("userid", "");
        if(!userid.isEmpty()){
            String display;
            // Ids of 15 or more characters show only indices 6 to 13, eight characters. For a
            // 15-character id these are the 7th through 14th. Shorter ids are shown whole.
            if (userid.length() >= 15) {
                display = userid.substring(6, 14);
            } else {
                display = userid;
            }

            return display;
        }
        return "";
    }

    public static void clearSession(String token) {
        String workToken = AppPrefs.getInstance().getStorage().getString("worktoken", "");
        // An empty token forces the clear whatever worktoken is stored.
        if (token.equals(workToken) || token.equals("")) {
            String userid = AppPrefs.getInstance().getStorage().getString("userid", "");
            Set<String> waitingNoSet = AppPrefs.getInstance().getStorage().getStringSet("waitnoSet" + userid, new HashSet<String>());
            if(waitingNoSet!=null && waitingNoSet.size() > 0)
                for (String waitingNo: waitingNoSet) {
                    AppPrefs.getInstance().getStorage().remove(waitingNo);
                }

            // The set key is removed after its members, because userid is still needed to name it.
            AppPrefs.getInstance().getStorage().remove("waitnoSet" + userid);
            AppPrefs.getInstance().getStorage().remove("userid");
            AppPrefs.getInstance().getStorage().remove("worktoken");
        } else {
            String msg = workToken + "--------" + token;
        }
    }

    public static String getUserId() {
        // Returns an empty string when no login has been saved or after clearSession.
        return AppPrefs.getInstance().getStorage().getString("userid", "");
    }
}
