package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class HexConversionTest {

    @Test
    public void integerFormatIsLittleEndianTwosComplementWithRangeChecks() {
        // Bytes come out least significant first: 0x1234 becomes "3412".
        assertEquals("3412", IntegerFormatUtils.toInt16Hex("0x1234"));
        assertEquals("FFFF", IntegerFormatUtils.toInt16Hex("-1"));
        assertEquals("FF", IntegerFormatUtils.toUint8Hex("0b11111111"));
        assertEquals("80FF", IntegerFormatUtils.toHex("-128"));
        // a positive value with its top bit set keeps a sign byte, so it differs from -1
        assertEquals("FF00", IntegerFormatUtils.toHex("255"));
        assertEquals("FF", IntegerFormatUtils.toHex("-1"));
        assertEquals("7F", IntegerFormatUtils.toHex("127"));
        assertThrows(IllegalArgumentException.class, () -> IntegerFormatUtils.toInt8Hex("-129"));
        assertThrows(IllegalArgumentException.class, () -> IntegerFormatUtils.toUint32Hex("4294967296"));
        // a leading zero means octal here, so 9 is no digit
        assertThrows(IllegalArgumentException.class, () -> IntegerFormatUtils.toHex("09"));
    }

    @Test
    public void numberBaseReadsDecimalFirstAndPadsOrCutsBytes() {
        // Decimal is tried first, so "0123" is 123 = 0x7B, not octal.
        assertEquals("7B", NumberBaseUtils.parseToHex("0123"));
        // a leading zero with hex letters is hex, not octal with the letters dropped
        assertEquals("A1F", NumberBaseUtils.parseToHex("0A1F"));
        assertEquals("9AF", NumberBaseUtils.parseToHex("09af"));
        // 1234 = 0x04D2, padded to three bytes and written low byte first: D2 04 00.
        assertEquals("D20400", NumberBaseUtils.toLittleEndianHex("1234", 3));
        // High bytes beyond the width are cut: 0x561234 kept to two bytes gives 34 12.
        assertEquals("3412", NumberBaseUtils.toLittleEndianHex("0x561234", 2));
        // -255 in two bytes is 0xFF01, written low byte first as 01 FF.
        assertEquals("01FF", NumberBaseUtils.toLittleEndianHex("-255", 2));
        assertThrows(IllegalArgumentException.class, () -> NumberBaseUtils.parseToHex("xyz"));
    }
}
