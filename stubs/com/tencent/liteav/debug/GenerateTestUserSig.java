// Stand-in for the TRTC demo's test signature helper (not published; it needs the account's
// secret key, which is not here). Gives an unsigned ticket naming the user, which the TRTC
// stand-in accepts.
package com.tencent.liteav.debug;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class GenerateTestUserSig {

    public static String genTestUserSig(String userId) {
        String ticket = "{\"TLS.identifier\":\"" + userId + "\",\"TLS.time\":" + System.currentTimeMillis() / 1000 + "}";
        return Base64.encodeToString(ticket.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
