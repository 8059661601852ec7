/*
 * Encodes text as a Data Matrix symbol drawn into a BitMatrix. encode checks the input and reads
 * the shape, size and margin hints, then runs the high-level encoder, picks symbol dimensions from
 * the codeword count, adds error correction and places the codewords into a bare data grid.
 * buildMatrix frames each data region with its edge and timing modules, and renderMatrix scales
 * that grid to the requested size, centred inside a margin.
 */
package com.huawei.hms.scankit.codec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.qrcode.encoder.ByteMatrix;

import java.util.Map;

/**
 * This object renders a Data Matrix code as a BitMatrix 2D array of greyscale values.
 */
public final class DataMatrixWriter implements Writer {
    /**
     * 根据代码获取BitMatrix
     */
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                            Map<EncodeHintType, ?> hints) {
        // 输入的格式暂时只有DATA_MATRIX
        // A null contents throws NullPointerException on the empty check below.
        // 如果内容为空
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }
        // 如果宽或者高小于0
        if (width < 0 || height < 0) {
            // Zero passes this check; renderMatrix then treats a zero side as too small and
            // returns the symbol at one pixel per module.
            throw new IllegalArgumentException("Requested dimensions can't be negative: " + width + 'x'
                    + height);
        }

        // Try to get force shape & min / max size
        // 默认是正方形
        SymbolShapeHint shape = SymbolShapeHint.FORCE_SQUARE;
        // 最小尺寸是多少
        Dimension minSize = null;
        // 最大尺寸是多少
        Dimension maxSize = null;
        // 如果hints这个map表里面对应的键不为空
        if (hints != null) {
            // 获取请求的形状
            SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
            // 不为空的时候才会赋值
            if (requestedShape != null) {
                shape = requestedShape;
            }
            // 获取最小的size
            Dimension requestedMinSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
            if (requestedMinSize != null) {
                minSize = requestedMinSize;
            }
            // 获取最大的maxsize
            Dimension requestedMaxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
            if (requestedMaxSize != null) {
                maxSize = requestedMaxSize;
            }
        }

        // 默认为4
        int defaultWhiteSpace = 4;
        if (hints != null && hints.containsKey(EncodeHintType.MARGIN)) {
            // The margin hint may be any object whose string form is a decimal integer, such as 2
            // or "2"; any other text throws NumberFormatException.
            defaultWhiteSpace = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
        }
        // Step1. Data encodation
        // 生成的高度编码
        String encodedData = HighLevelEncoder.encodeHighLevel(contents, shape, minSize, maxSize);

        // Dimensions are chosen from the encoded length under the same shape and size limits, and
        // their data width and height size the placement grid below.
        SymbolInfo symbolInfo = SymbolInfo.lookup(encodedData.length(), shape, minSize, maxSize, true);

        // Set case 1. 对Data进行纠错编码
        String encodedErrorCorrect = ErrorCorrection.encodeECC(encodedData, symbolInfo);

        // Set case 2. 布分数据，把码字映射到对应位置上
        DefaultPlacement placement =
                new DefaultPlacement(encodedErrorCorrect, symbolInfo.getDataWidth(), symbolInfo.getDataHeight());
        // place() fills the grid from the error-corrected codewords and must run before
        // buildMatrix reads it through getBit.
        placement.place();
        // note:3. 把数组变成二维码图像
        return buildMatrix(placement, symbolInfo, width, height, defaultWhiteSpace);
    }

    /**
     * Each data region gets an alternating timing row above it, a solid column on its left, an
     * alternating column on its right and a solid row below. Example: an 8x8 data grid in one 8x8
     * region with a 10x10 matrix size gives row 0 for timing, rows 1 to 8 for framed data and row
     * 9 solid.
     */
    public static BitMatrix buildMatrix(DefaultPlacement placement, SymbolInfo symbolInfo, int _defaultWidth,
                                        int _defaultHeight, int _defaultWhiteSpace) {

        int symbolWidth = symbolInfo.getDataWidth();
        int symbolHeight = symbolInfo.getDataHeight();
        // 存放定位及矫正的标志位
        ByteMatrix internalBitMatrix = new ByteMatrix(symbolInfo.getMatrixWidth(), symbolInfo.getMatrixHeight());

        // These track the write position in the output grid, which runs ahead of the data
        // coordinates by the border modules already written.
        int matrixX = 0, matrixY = 0;

        for (int y = 0; y < symbolHeight; y++) {
            // Fill the top timing pattern
            if (y % symbolInfo.regionHeight == 0) {
                matrixX = 0;
                for (int x = 0; x < symbolInfo.getMatrixWidth(); x++) {
                    internalBitMatrix.set(matrixX, matrixY, (x % 2) == 0);
                    matrixX++;
                }
                matrixY++;
            }
            matrixX = 0;
            for (int x = 0; x < symbolWidth; x++) {
                // Fill the left solid edge
                if (x % symbolInfo.regionWidth == 0) {
                    internalBitMatrix.set(matrixX, matrixY, true);
                    matrixX++;
                }

                internalBitMatrix.set(matrixX, matrixY, placement.getBit(x, y));
                matrixX++;

                // After the last data column of a region, an alternating column module is added,
                // dark on even data rows.
                if (x % symbolInfo.regionWidth == symbolInfo.regionWidth - 1) {
                    internalBitMatrix.set(matrixX, matrixY, (y % 2) == 0);
                    matrixX++;
                }
            }
            matrixY++;

            // After the last data row of a region, a fully dark row closes it and completes the
            // solid bottom edge.
            if (y % symbolInfo.regionHeight == symbolInfo.regionHeight - 1) {
                matrixX = 0;
                for (int x = 0; x < symbolInfo.getMatrixWidth(); x++) {
                    internalBitMatrix.set(matrixX, matrixY, true);
                    matrixX++;
                }

                matrixY++;
            }
        }

        return renderMatrix(internalBitMatrix, _defaultWidth, _defaultHeight, _defaultWhiteSpace);
    }

    /**
     * 把ByteMatrix矩阵渲染成BitMatrix<BR/>
     *
     * @param internalBitMatrix 二维码码图
     * @param _defaultWidth  需要生成的图像宽
     * @param _defaultHeight 需要生成图像高
     * @param _defaultQuite  空白边距
     * @return BitMatrix
     */
    public static BitMatrix renderMatrix(ByteMatrix internalBitMatrix, int _defaultWidth, int _defaultHeight,
                                         int _defaultQuite) {
        int symbolWidth = internalBitMatrix.getWidth();
        int symbolHeight = internalBitMatrix.getHeight();

        // The margin counts on both sides, so a 10x10 symbol with margin 4 needs at least 18x18
        // pixels.
        int matrixWidth = symbolWidth + 2 * _defaultQuite;
        int matrixHeight = symbolHeight + 2 * _defaultQuite;

        int maxWidth = Math.max(_defaultWidth, matrixWidth);
        // Raising each requested side to at least its padded size keeps scale at 1 or more.
        // Example: 10x10 symbol, margin 4, request 100x100 gives scale min(100/18, 100/18) = 5.
        int maxHeight = Math.max(_defaultHeight, matrixHeight);
        // 取放大的倍数,maxWidth肯定大于等于matrixWidth, maxHeight大于等于matrixHeight
        // 这样,scale的取值范围为[1,Max]
        int scale = Math.min(maxWidth / matrixWidth, maxHeight / matrixHeight);

        // 获取对应的左上角的偏移,有了这个偏移就可以把bitMatrix移动到中心
        int leftPadding = (maxWidth - (symbolWidth * scale)) / 2;
        // Centring uses the symbol size, not symbol plus margin, so pixels left over from integer
        // scaling widen the margin; in the example (100 - 50) / 2 = 25.
        int topPadding = (maxHeight - (symbolHeight * scale)) / 2;

        BitMatrix bitMatrix;

        // If either requested side is smaller than the symbol with its margin, the output is the
        // symbol at scale 1 with no margin.
        if (_defaultHeight < matrixHeight || _defaultWidth < matrixWidth) {
            // Scale is already 1 here, because the short side's max equals its padded size, so
            // only the padding needs resetting for this symbol-sized bitmap.
            bitMatrix = new BitMatrix(symbolWidth, symbolHeight);
            bitMatrix.clear();
            leftPadding = 0;
            topPadding = 0;
        } else {
            bitMatrix = new BitMatrix(_defaultWidth, _defaultHeight);
            bitMatrix.clear();
        }
        // 这里获取对应的bitMatrix
        int currentY = topPadding;
        for (int inputY = 0; inputY < symbolHeight; inputY++) {
            // Write the contents of this row of the bytematrix
            int currentX = leftPadding;
            for (int inputX = 0; inputX < symbolWidth; inputX++) {
                // Each dark module becomes a scale-by-scale square at the current offset; light
                // modules leave the cleared bitmap untouched.
                if (internalBitMatrix.get(inputX, inputY) == 1) {
                    bitMatrix.setRegion(currentX, currentY, scale, scale);
                }
                currentX += scale;
            }
            currentY += scale;
        }
        return bitMatrix;
    }
}
