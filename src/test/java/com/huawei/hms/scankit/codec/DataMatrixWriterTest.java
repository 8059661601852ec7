/*
 * Encodes text with the DataMatrixWriter under test and decodes each matrix again with ZXing's
 * DataMatrixReader, so each check covers both the output size and the text surviving the round
 * trip. read draws the matrix as black and white pixels, binarises it and decodes it with the
 * pure-barcode hint. The tests then check the matrix width, the shape measured from its margins,
 * and a requested size smaller than the symbol plus its margin.
 */
package com.huawei.hms.scankit.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;

public class DataMatrixWriterTest {

    private static String read(BitMatrix m) throws Exception {
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // Set modules become opaque black and unset ones opaque white, in the row-major
                // order that RGBLuminanceSource expects.
                pixels[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(m.getWidth(), m.getHeight(), pixels)));
        // PURE_BARCODE tells the reader that the image holds only an unrotated symbol with its
        // margin, so no detector search runs.
        return new DataMatrixReader().decode(image,
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void encodesAtRequestedSizeAndShape() throws Exception {
        BitMatrix square = new DataMatrixWriter().encode("Hello ScanKit 123", BarcodeFormat.DATA_MATRIX, 120, 120, null);
        assertEquals(120, square.getWidth());
        assertEquals("Hello ScanKit 123", read(square));

        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_RECTANGLE);
        BitMatrix rect = new DataMatrixWriter().encode("Hello ScanKit 123", BarcodeFormat.DATA_MATRIX, 200, 100, hints);
        assertEquals("Hello ScanKit 123", read(rect));
        // Scans right along the middle row y=50 to the first dark module, the solid left edge, so
        // left is the left margin in pixels.
        int left = 0;
        while (!rect.get(left, 50)) {
            left++;
        }
        // Scans up column x=100 from the last row to the solid bottom edge, so 99 - bottom is the
        // bottom margin; the assertion below takes the margins on opposite sides as equal.
        int bottom = 99;
        while (!rect.get(100, bottom)) {
            bottom--;
        }
        // Solid left column and bottom row: the symbol is wider than high.
        assertTrue(200 - 2 * left > 100 - 2 * (99 - bottom));
    }

    @Test
    public void sizeInsideTheMarginGivesTheBareSymbol() throws Exception {
        // "A" is a 10x10 symbol, 18x18 with the default margin of 4: 12x12 used to overrun setRegion.
        BitMatrix m = new DataMatrixWriter().encode("A", BarcodeFormat.DATA_MATRIX, 12, 12, null);
        // The result is the bare 10x10 symbol, not 12x12, so the margin is dropped when symbol
        // plus margin does not fit.
        assertEquals(10, m.getWidth());
        assertEquals("A", read(m));
    }
}
