// Stand-in for HMS ScanKit's UPC/EAN row decoder: hands each row on to a zxing UPC/EAN reader.
package com.huawei.hms.scankit.codec;

import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.UPCEANReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class RowDecoder {
    private final UPCEANReader reader;

    RowDecoder(UPCEANReader reader) {
        this.reader = reader;
    }

    /**
     * Every start guard (bar, space, bar of one width) in the row that has a quiet zone of at least its
     * own width before it, left to right, each as {start, end}.
     */
    public static Iterable<int[]> getPatternRows(BitArray bits) {
        int size = bits.getSize();
        List<int[]> patterns = new ArrayList<int[]>();
        int start = bits.getNextSet(0);
        while (start < size) {
            int space = bits.getNextUnset(start);
            int next = bits.getNextSet(space);
            int end = bits.getNextUnset(next);
            if (next >= size) {
                break;
            }
            int quietStart = start - (end - start);
            if (isGuard(space - start, next - space, end - next) && quietStart >= 0
                    && bits.isRange(quietStart, start, false)) {
                patterns.add(new int[]{start, end});
            }
            start = next;
        }
        return patterns;
    }

    private static boolean isGuard(int bar, int space, int bar2) {
        float unit = (bar + space + bar2) / 3f;
        float tolerance = 0.7f * unit;
        return Math.abs(bar - unit) <= tolerance && Math.abs(space - unit) <= tolerance
                && Math.abs(bar2 - unit) <= tolerance;
    }

    // The hints hold only POSSIBLE_FORMATS, which zxing's row decoders do not read.
    public Result decodeRow(int rowNumber, BitArray row, int[] startGuardRange, Map<DecodeHintType, ?> hints)
            throws NotFoundException {
        try {
            return reader.decodeRow(rowNumber, row, startGuardRange, null);
        } catch (ReaderException e) {
            throw NotFoundException.getNotFoundInstance();
        }
    }
}
