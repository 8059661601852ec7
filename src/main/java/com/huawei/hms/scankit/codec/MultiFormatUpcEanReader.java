package com.huawei.hms.scankit.codec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.BitArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Description 解码类
 *
 */
public final class MultiFormatUpcEanReader extends OneDReader {

    public final RowDecoder[] readers;

    public MultiFormatUpcEanReader(Map<DecodeHintType, ?> hints) {
        // Compute this location once and reuse it on multiple implementations
        // 一次性传递进来的map表的表
        Collection<BarcodeFormat> possibleFormats =
                hints == null ? null : (Collection<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);

        List<RowDecoder> readers = new ArrayList<RowDecoder>();
        if (possibleFormats != null) {
            // EAN-13 and UPC-A are exclusive here: when EAN_13 is requested, no UPC-A reader is
            // added, because decodeRow turns a qualifying EAN-13 result into UPC-A.
            if (possibleFormats.contains(BarcodeFormat.EAN_13)) {
                readers.add(new EAN13Reader());
            } else if (possibleFormats.contains(BarcodeFormat.UPC_A)) {
                readers.add(new UPCAReader());
            }
            if (possibleFormats.contains(BarcodeFormat.EAN_8)) {
                readers.add(new EAN8Reader());
            }
            if (possibleFormats.contains(BarcodeFormat.UPC_E)) {
                readers.add(new UPCEReader());
            }
        }
        // Reached with null hints or with none of the four formats requested; all three readers
        // are then used.
        if (readers.isEmpty()) {
            readers.add(new EAN13Reader());
            // UPC-A is covered by EAN-13
            readers.add(new EAN8Reader());
            readers.add(new UPCEReader());
        }
        // 将readers列表转换为数组保存
        this.readers = readers.toArray(new RowDecoder[readers.size()]);
    }

    /**
     * Every pattern row is tried with every reader in array order, and the first reader that
     * succeeds wins.
     */
    @Override
    public Result decodeRow(int rowNumber, BitArray row, Map<DecodeHintType, ?> hints) throws NotFoundException {
        boolean ean13MayBeUPCA; //EAN13可以转换为UPCA
        boolean canReturnUPCA; //UPCA是否可以返回
        // 获取每行图像的样式
        for (int[] rowPattern : RowDecoder.getPatternRows(row)) {
            // 获取对应的解码器, decode the row 解码这行数据
            for (RowDecoder reader : readers) {
                try {
                    // 获取对应的result
                    Result result = reader.decodeRow(rowNumber, row, rowPattern, hints);

                    // Special case: a 12-digit code encoded in UPC-A is identical to a "0"
                    // followed by those 12 digits encoded as EAN-13. Each normally has a checksum
                    // and we arrive here only after the checksum of the EAN-13 code
                    // has validated as correct (and the leading 0 has been stripped).
                    // If we're parsing UPC-A, then we should return UPC-A as the format.
                    ean13MayBeUPCA = result.getBarcodeFormat() == BarcodeFormat.EAN_13
                            && result.getText().charAt(0) == '0';

                    // A missing hint map or format list allows UPC-A output.
                    Collection<BarcodeFormat> possibleFormats = hints == null ? null : (Collection<BarcodeFormat>) hints
                            .get(DecodeHintType.POSSIBLE_FORMATS);
                    canReturnUPCA = possibleFormats == null || possibleFormats.contains(BarcodeFormat.UPC_A);

                    // The EAN-13 text "0" followed by 12 digits is returned as those 12 digits
                    // with the format UPC_A.
                    if (ean13MayBeUPCA && canReturnUPCA) {
                        // ean13 已经被转换为了UPCA的码
                        return new Result(result.getText().substring(1), result.getRawBytes(),
                                result.getResultPoints(), BarcodeFormat.UPC_A);
                    }
                    return result;
                } catch (NotFoundException re) {
                    // continue
                }
            }
        }
        // Each reader failure is swallowed, so this is thrown only after every row and reader has
        // failed.
        throw NotFoundException.getNotFoundInstance();
    }
}
