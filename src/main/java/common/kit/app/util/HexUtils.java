package common.kit.app.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Hex strings and bytes of the care devices' command frames. */
public final class HexUtils {

    /** "d1" -> {0xd1}; two hex digits a byte. */
    public static byte[] parseHex(String hex) {
        // Odd length: the last digit is dropped. A non-hex digit throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // "ff" parses to 255 and casts to byte -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** 22 -> "16": the value in hex, padded to whole bytes. */
    public static String intToHex(int value) {
        // 10 -> "a" -> "0a". Negative values give eight digits: -1 -> "ffffffff".
        return even(Integer.toHexString(value));
    }

    /** A number as four bytes of hex, the device's time and duration fields. */
    public static String fromLong(long value) {
        // Keeps the low 32 bits: 0x100000001 -> "00000001".
        return String.format("%08x", value & 0xffffffffL);
    }

    /** The UTF-8 bytes of a text in hex. */
    public static String fromText(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            // The mask keeps bytes from 0x80 up to two digits.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public static byte[] toBytes(String hex) {
        return parseHex(even(hex));
    }

    /**
     * The frame built in a zero-filled buffer, cut after its last byte that is set: the stop-care
     * frame sets no length byte, so the cut cannot go by the length.
     */
    public static byte[] packFrame(byte[] frame) {
        int end = frame.length;
        // At least one byte is kept: an all-zero buffer becomes a single zero byte. Trailing zero
        // data bytes are cut too.
        while (end > 1 && frame[end - 1] == 0) {
            end--;
        }
        return Arrays.copyOf(frame, end);
    }

    /** "D1 16 ..." for the log. */
    public static String describe(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(text.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xff));
        }
        return text.toString();
    }

    private static String even(String hex) {
        return hex.length() % 2 == 0 ? hex : "0" + hex;
    }
}
