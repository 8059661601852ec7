/*
 * Turns number text into uppercase hex strings, with helpers that pad or cut them to a byte width
 * and reverse their byte order. parseToHex is the entry point: it tries decimal first, then the
 * 0x, 0b and leading-zero octal forms, and finally reads the text as bare hex. Each base has its
 * own converter, which strips stray characters before parsing with BigInteger. toPaddedHex and
 * toLittleEndianHex build on parseToHex, and results carry no leading zeros until padHex adds
 * them.
 */
package app.support;

import java.math.BigInteger;

public class NumberBaseUtils {

    /**
     * 二进制转十六进制
     */
    public static String binaryToHex(String binary) {
        try {
            // 移除可能存在的空格和非二进制字符
            String cleaned = binary.replaceAll("[^01]", "");
            // By this point every character other than 0 and 1 is gone, so "1010 1111" gives "AF"
            // and a minus sign is lost.
            if (cleaned.isEmpty()) {
                throw new IllegalArgumentException("Invalid binary number: " + binary);
            }
            BigInteger bigInt = new BigInteger(cleaned, 2);
            // No padding is added: "0001" gives "1".
            return bigInt.toString(16).toUpperCase();
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid binary number: " + binary);
        }
    }

    /**
     * 十进制转十六进制
     */
    public static String decimalToHex(String decimal) {
        try {
            BigInteger bigInt = new BigInteger(decimal);
            // A negative value keeps its minus sign, so "-255" gives "-FF"; leading zeros are
            // accepted, so "0123" gives "7B".
            return bigInt.toString(16).toUpperCase();
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid decimal number: " + decimal);
        }
    }
    public static String toLittleEndianHex(String input,int byteLength) {
        String hex = parseToHex(input);
        // A negative value is taken as two's complement in byteLength bytes, so no minus sign
        // lands among the byte pairs: "-255" with byteLength 2 becomes "FF01", then "01FF".
        if (hex.startsWith("-")) {
            hex = new BigInteger(hex, 16).mod(BigInteger.ONE.shiftLeft(byteLength * 8)).toString(16).toUpperCase();
        }
        // A positive value is padded or cut to byteLength bytes before reversing: "4660" with 2
        // becomes "1234", then "3412".
        return reverseByteOrder(hex,byteLength);
    }

    /**
     * 十六进制转十六进制（规范化大小写和移除前缀）
     */
    public static String normalizeHex(String hex) {
        try {
            // 移除可能存在的空格和非十六进制字符
            String cleaned = hex.replaceAll("[^0-9A-Fa-f]", "");
            if (cleaned.isEmpty()) {
                throw new IllegalArgumentException("Invalid hex number: " + hex);
            }
            // The stripping above also removes an x and any minus sign, so "0x1F" gives "1F".
            BigInteger bigInt = new BigInteger(cleaned, 16);
            return bigInt.toString(16).toUpperCase();
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid hex number: " + hex);
        }
    }

    /**
     * 字节序反转（小端序转大端序或反之）
     */
    public static String reverseByteOrder(String hex,int byteLength) {
        // 确保是偶数长度
        hex = padHex(hex, byteLength * 2);
        StringBuilder reversed = new StringBuilder();
        // Reads two-character pairs from the end: "ABC" with byteLength 2 is padded to "0ABC" and
        // comes out as "BC0A".
        for (int i = hex.length() - 2; i >= 0; i -= 2) {
            reversed.append(hex.substring(i, i + 2));
        }
        return reversed.toString();
    }

    /**
     * 八进制转十六进制
     */
    public static String octalToHex(String octal) {
        try {
            // Digits 8 and 9 are dropped rather than rejected, so "089" gives "0".
            String cleaned = octal.replaceAll("[^0-7]", "");
            if (cleaned.isEmpty()) {
                throw new IllegalArgumentException("Invalid octal number: " + octal);
            }
            BigInteger bigInt = new BigInteger(cleaned, 8);
            return bigInt.toString(16).toUpperCase();
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid octal number: " + octal);
        }
    }

    /**
     * 自动检测输入格式并转换
     */
    public static String parseToHex(String input) {
        if (input == null || input.trim().isEmpty()) {
            throw new IllegalArgumentException("Input string cannot be null or empty");
        }

        input = input.trim(); // 去除前后空格

        // 优先尝试解析为十进制（避免0123被识别为十六进制）
        try {
            // This accepts any optionally signed run of decimal digits, so the octal branch below
            // never sees an all-digit input; "017" gives "11" here.
            return decimalToHex(input); // 直接调用十进制转换方法
        } catch (IllegalArgumentException e) {
            // 继续检测其他格式
        }

        // The converters throw IllegalArgumentException themselves, which passes through the catch
        // below untouched. The final bare-hex step accepts any text with at least one hex digit
        // left after stripping, so "-0x10" gives "10" and "g1" gives "1".
        try {
            // 检测十六进制（0x/0X）
            if (input.startsWith("0x") || input.startsWith("0X")) {
                return normalizeHex(input.substring(2)); // 直接调用十六进制转换方法
            }

            // 检测二进制（0b/0B）
            if (input.startsWith("0b") || input.startsWith("0B")) {
                return binaryToHex(input.substring(2)); // 直接调用二进制转换方法
            }

            // 检测八进制（以0开头）
            if (input.startsWith("0") && input.length() > 1 && !input.matches(".*[A-Fa-f].*")) {
                // octalToHex strips digits 8, 9 and other characters before parsing. Input with
                // hex letters, such as "0A1F", is hex instead and gives "A1F" below.
                return octalToHex(input); // 直接调用八进制转换方法
            }

            // 尝试解析为纯十六进制（无前缀）
            return normalizeHex(input);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid number format: " + input);
        }
    }

    /**
     * 检测字符串的格式类型
     */
    public static String detectFormat(String input) {
        // Unlike the parser, this does not recognize a leading minus, so "-5" is "Unknown"; "0123"
        // is labelled octal, though parseToHex reads it as decimal.
        if (input == null || input.trim().isEmpty()) {
            return "Unknown";
        }

        input = input.trim();

        if (input.startsWith("0x") || input.startsWith("0X")) {
            return "Hexadecimal";
        } else if (input.startsWith("0b") || input.startsWith("0B")) {
            return "Binary";
        } else if (input.startsWith("0") && input.length() > 1) {
            return "Octal";
        } else if (input.matches("[0-9]+")) {
            return "Decimal";
        } else if (input.matches("[0-9A-Fa-f]+")) {
            return "Hexadecimal (no prefix)";
        } else {
            return "Unknown";
        }
    }

    /**
     * 按指定字节长度补全或截取
     */
    public static String toPaddedHex(String input, int byteLength) {
        String hex = parseToHex(input);
        // The result is big-endian, for example "255" with 2 bytes gives "00FF".
        return padHexBytes(hex, byteLength);
    }

    /**
     * 验证输入是否为有效数字
     */
    public static boolean isValidNumber(String input) {
        try {
            // Any exception, including the one for null or blank input, maps to false.
            parseToHex(input);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 辅助方法：将十六进制字符串补全或截取到指定长度
     */
    public static String padHex(String hex, int targetLength) {
        // Cutting keeps the rightmost, lowest-order digits, so "12345" cut to 4 gives "2345".
        // Padding formats the string right-aligned in a field of targetLength characters and turns
        // the spaces into zeros.
        if (hex.length() > targetLength) {
            // 若长度超过目标值，截取末尾（保留低有效位）
            return hex.substring(hex.length() - targetLength);
        } else if (hex.length() < targetLength) {
            // 若长度不足，左侧补0
            return String.format("%" + targetLength + "s", hex).replace(' ', '0');
        }
        return hex; // 长度已满足，直接返回
    }

    /**
     * 辅助方法：按字节补全长度（每个字节占2字符）
     */
    public static String padHexBytes(String hex, int byteLength) {
        int targetLength = byteLength * 2; // 每个字节对应2个十六进制字符
        return padHex(hex, targetLength);
    }

    /**
     * 打印转换结果（辅助方法）
     */
    public static void printConversion(String input, String output, String direction) {
        System.out.println(direction + ":");
        System.out.println("输入: " + input);
        System.out.println("输出: " + output);
        System.out.println("格式: " + detectFormat(input));
        // Shows both the character count and the byte count, at two characters per byte.
        System.out.println("长度: " + output.length() + " 字符 (" + (output.length() / 2) + " 字节)");
        System.out.println();
    }
}
