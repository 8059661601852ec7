/*
 * Builds single bit rows from ZXing's one-dimensional writers and passes them to
 * MultiFormatUpcEanReader.decodeRow, checking the format and text it reports. row puts the encoded
 * bars after 40 empty modules, optionally with a stray 101 pattern near the start. assertDecoded
 * gives the same hints map to the constructor and to decodeRow. The tests cover each of the four
 * formats, the POSSIBLE_FORMATS hint that keeps a UPC-A code as EAN-13, and rows that must end in
 * NotFoundException.
 */
package com.huawei.hms.scankit.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.UPCEWriter;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class MultiFormatUpcEanReaderTest {

    /** The bars after a 40-module quiet zone, with a lone guard-like "101" before them when asked. */
    private static BitArray row(boolean[] code, boolean strayGuard) {
        // The length code.length + 60 leaves 40 blank modules before the bars and 20 after them.
        BitArray row = new BitArray(code.length + 60);
        if (strayGuard) {
            // Bits 3 and 5 set with bit 4 clear form the 101 pattern, far ahead of the real bars
            // at 40.
            row.set(3);
            row.set(5);
        }
        for (int i = 0; i < code.length; i++) {
            if (code[i]) {
                row.set(40 + i);
            }
        }
        return row;
    }

    private static void assertDecoded(BitArray row, Map<DecodeHintType, ?> hints, BarcodeFormat format, String text)
            throws NotFoundException {
        Result result = new MultiFormatUpcEanReader(hints).decodeRow(0, row, hints);
        assertEquals(format, result.getBarcodeFormat());
        assertEquals(text, result.getText());
    }

    @Test
    public void decodesEachFormat() throws NotFoundException {
        // The stray guard is used only here; the full 13 digits still decode, so the early 101 is
        // not taken as the start of the code.
        assertDecoded(row(new EAN13Writer().encode("5901234123457"), true), null, BarcodeFormat.EAN_13, "5901234123457");
        // A UPC-A code has the bars of an EAN-13 code with a leading 0.
        assertDecoded(row(new EAN13Writer().encode("0036000291452"), false), null, BarcodeFormat.UPC_A, "036000291452");
        assertDecoded(row(new EAN8Writer().encode("96385074"), false), null, BarcodeFormat.EAN_8, "96385074");
        assertDecoded(row(new UPCEWriter().encode("01234565"), false), null, BarcodeFormat.UPC_E, "01234565");
    }

    @Test
    public void upcAStaysEan13WhenOnlyEan13IsAsked() throws NotFoundException {
        Map<DecodeHintType, ?> hints = Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS,
                Collections.singletonList(BarcodeFormat.EAN_13));
        // With only EAN_13 allowed, the leading 0 stays in the text and the format is not turned
        // into UPC-A.
        assertDecoded(row(new EAN13Writer().encode("0036000291452"), false), hints, BarcodeFormat.EAN_13, "0036000291452");
    }

    @Test
    public void rowWithoutCodeIsNotFound() {
        boolean[] broken = new EAN13Writer().encode("5901234123457");
        // Index 50 lies just past the left guard and six left digits plus the middle guard (3 +
        // 6*7 + 5), so inverting it corrupts the first right-hand digit.
        broken[50] = !broken[50];
        // An all-clear row of 150 modules has no bars at all.
        assertThrows(NotFoundException.class, () -> new MultiFormatUpcEanReader(null).decodeRow(0, new BitArray(150), null));
        assertThrows(NotFoundException.class, () -> new MultiFormatUpcEanReader(null).decodeRow(0, row(broken, false), null));
    }
}
