/*
 * Converts integer text in decimal, 0x hex, 0b binary or leading-zero octal into little-endian hex
 * strings of a chosen or minimal byte length. Each path parses with parseBigInteger and may check
 * a typed range with checkRange. toFixedBytes then builds big-endian two's-complement bytes of the
 * target length, and bytesToHex reverses and prints them. Parse failures surface as
 * IllegalArgumentException, while detectFormat and printConversion only label and print.
 */
package app.support;

import java.math.BigInteger;

public class IntegerFormatUtils {

    public static String toHexString(String input,int byteLength) {
        if (input == null || input.trim().isEmpty()) {
            throw new IllegalArgumentException("输入字符串不能为空");
        }

        BigInteger value = parseBigInteger(input.trim());
        // A byteLength of -1 asks for the smallest width that keeps the sign: for "0x1234" that is
        // 2 bytes, giving "3412". Any other value must be zero or more, and a smaller width drops
        // high bytes, so "0x123456" with 2 gives "5634".
        int targetByteLength = (byteLength == -1)
                ? minimalByteLength(value)
                : byteLength;

        return toPaddedHexString(value, targetByteLength);
    }
    public static String toPaddedHexString(BigInteger value, int byteLength) {
        byte[] bytes = toFixedBytes(value, byteLength);
        return bytesToHex(bytes);
    }
    public static BigInteger parseBigInteger(String input) {
        input = input.trim();
        // Only the prefix picks the base. A leading minus sign sends the text to the decimal
        // branch, so "-010" is -10 and "-0x10" is rejected.
        try {
            // 判断进制
            if (input.startsWith("0x") || input.startsWith("0X")) {
                return new BigInteger(input.substring(2), 16);
            } else if (input.startsWith("0b") || input.startsWith("0B")) {
                return new BigInteger(input.substring(2), 2);
            } else if (input.startsWith("0") && input.length() > 1) {
                // "010" reads as octal 8, while a lone "0" falls through to decimal.
                return new BigInteger(input, 8);
            } else {
                return new BigInteger(input);
            }
        } catch (NumberFormatException e) {
            // An empty string also lands here, since BigInteger rejects zero-length text; a null
            // input throws from trim before the try is reached.
            throw new IllegalArgumentException("无效的数字格式: " + input);
        }
    }
    public static String toHex(String input) {
        return toHexString(input, -1);
    }

    /**
     * Int16转Hex
     */
    public static String toInt16Hex(String input) {
        BigInteger value = parseBigInteger(input);
        // Bounds are inclusive, so "-32768" passes; its bytes 80 00 are reversed to give "0080".
        checkRange(value, Short.MIN_VALUE, Short.MAX_VALUE, "Int16");
        return toPaddedHexString(value, 2);
    }

    /**
     * Int32转Hex
     */
    public static String toInt32Hex(String input) {
        BigInteger value = parseBigInteger(input);
        checkRange(value, Integer.MIN_VALUE, Integer.MAX_VALUE, "Int32");
        return toPaddedHexString(value, 4);
    }

    /**
     * Int8转Hex
     */
    public static String toInt8Hex(String input) {
        BigInteger value = parseBigInteger(input);
        checkRange(value, Byte.MIN_VALUE, Byte.MAX_VALUE, "Int8");
        return toPaddedHexString(value, 1);
    }

    /**
     * Uint16转Hex
     */
    public static String toUint16Hex(String input) {
        BigInteger value = parseBigInteger(input);
        // 65535 passes, but toByteArray yields three bytes, 00 FF FF, because of the sign byte;
        // toFixedBytes keeps the last two, giving "FFFF".
        checkRange(value, 0, 65535, "Uint16");
        return toPaddedHexString(value, 2);
    }

    /**
     * Uint32转Hex
     */
    public static String toUint32Hex(String input) {
        BigInteger value = parseBigInteger(input);
        // The upper bound is passed as a long because it exceeds Integer.MAX_VALUE.
        checkRange(value, 0, 4294967295L, "Uint32");
        return toPaddedHexString(value, 4);
    }

    /**
     * Uint8转Hex
     */
    public static String toUint8Hex(String input) {
        BigInteger value = parseBigInteger(input);
        checkRange(value, 0, 255, "Uint8");
        return toPaddedHexString(value, 1);
    }

    /**
     * 字节序反转（大端序 ↔ 小端序）
     */
    public static byte[] reverseBytes(byte[] bytes) {
        // Returns a new array and leaves the input unchanged.
        byte[] reversed = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            reversed[i] = bytes[bytes.length - 1 - i];
        }
        return reversed;
    }

    /**
     * 验证输入是否为有效整数
     */
    public static boolean isValidInteger(String input) {
        try {
            parseBigInteger(input);
            return true;
        } catch (Exception e) {
            // Catching Exception also turns a null input, which throws from trim, into false.
            return false;
        }
    }

    // ========== 内部辅助方法 ==========

    /**
     * 获取BigInteger的固定长度字节数组（大端序）
     */
    public static byte[] toFixedBytes(BigInteger value, int byteLength) {
        // toByteArray gives the shortest big-endian two's-complement form, which may carry one
        // extra sign byte.
        byte[] bytes = value.toByteArray();

        // 处理符号扩展和长度调整
        if (bytes.length > byteLength) {
            // 截取低字节（保留最后byteLength个字节）
            byte[] result = new byte[byteLength];
            // For values that passed a range check this only drops that sign byte; otherwise
            // high-order bytes are lost without error.
            System.arraycopy(bytes, bytes.length - byteLength, result, 0, byteLength);
            return result;
        } else if (bytes.length < byteLength) {
            // 补前导零（负数补0xFF，正数补0x00）
            byte[] result = new byte[byteLength];
            int padding = byteLength - bytes.length;
            // Sign extension: -1 in 2 bytes becomes FF FF rather than 00 FF, so the
            // two's-complement value is kept.
            byte padValue = (byte) (value.signum() < 0 ? 0xFF : 0x00);
            for (int i = 0; i < padding; i++) {
                result[i] = padValue;
            }
            System.arraycopy(bytes, 0, result, padding, bytes.length);
            return result;
        }
        // When the lengths are equal, BigInteger's array is returned as is.
        return bytes;
    }

    /**
     * 字节数组转十六进制字符串（小端序）
     */
    public static String bytesToHex(byte[] bytes) {
        byte[] reversed = reverseBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : reversed) {
            // Masking with 0xFF stops a negative byte from widening into a signed int, so each
            // byte prints as exactly two uppercase digits.
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * 计算BigInteger所需的最小字节长度
     */
    public static int minimalByteLength(BigInteger value) {
        // Zero takes one byte and prints as "00".
        if (value.equals(BigInteger.ZERO)) return 1;
        int bits = value.bitLength();
        // Rounds the bit count up to whole bytes: 256 has bitLength 9 and needs 2 bytes, printed
        // "0001".
        int byteLength = (bits + 7) / 8;
        // 负数需要额外一位符号位
        if (value.signum() < 0 || bits % 8 == 0) {
            // bitLength excludes the sign bit, so one byte is added for negatives. For example,
            // -128 has bitLength 7 and gets 2 bytes, giving "80FF". By the same rule -1 gets 1
            // byte. A positive value whose top bit fills its last byte also gets a sign byte:
            // 255 gives "FF00", not the "FF" of -1.
            byteLength++;
        }
        return Math.max(1, byteLength);
    }

    /**
     * 检查值是否在指定范围内
     */
    public static void checkRange(BigInteger value, long min, long max, String typeName) {
        BigInteger minBig = BigInteger.valueOf(min);
        BigInteger maxBig = BigInteger.valueOf(max);

        // Comparing as BigInteger handles inputs far outside the long range without overflow.
        if (value.compareTo(minBig) < 0 || value.compareTo(maxBig) > 0) {
            throw new IllegalArgumentException(
                    typeName + " 值必须在 " + min + " 到 " + max + " 之间"
            );
        }
    }

    /**
     * 检测字符串的进制格式
     */
    public static String detectFormat(String input) {
        if (input == null) return "Null";

        // Only labels the text, and the label may disagree with parseBigInteger, which reads
        // unprefixed text as decimal: "FF" is labelled hex without prefix but does not parse.
        input = input.trim();

        if (input.startsWith("0x") || input.startsWith("0X")) {
            return "16进制";
        } else if (input.startsWith("0b") || input.startsWith("0B")) {
            return "2进制";
        } else if (input.startsWith("0") && input.length() > 1) {
            // Any text that starts with zero and is longer than one character is labelled octal,
            // even "09", which parseBigInteger then rejects.
            return "8进制";
        } else if (input.matches("-?[0-9]+")) {
            return "10进制";
        } else if (input.matches("-?[0-9A-Fa-f]+")) {
            return "16进制(无前缀)";
        } else {
            return "未知格式";
        }
    }

    /**
     * 打印转换结果
     */
    public static void printConversion(String input, String hexResult, String methodName) {
        System.out.println(methodName + ":");
        System.out.println("输入: " + input);
        System.out.println("格式: " + detectFormat(input));
        System.out.println("小端序16进制: " + hexResult);
        // Each byte is two hex characters, so half the string length is the byte count.
        System.out.println("长度: " + (hexResult.length() / 2) + " 字节");

        System.out.println();
    }
}
