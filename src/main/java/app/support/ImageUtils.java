/*
 * Turns photos, bitmaps and raw bytes into Base64 text, and deletes folder trees. A photo path is
 * decoded as RGB_565 and turned upright from its EXIF orientation by getExifRotation and
 * rotateBitmap. scaleBitmap then cuts an image 1400 pixels wide or wider down to 1400, and the
 * result is compressed to JPEG at quality 60 and encoded. compressBitmapToBase64, encodeBitmap and
 * bytesToBase64 run only the later steps of that chain on an image already loaded.
 * readFileToBase64 encodes a file's bytes unchanged.
 */
package app.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageUtils {

    public static String loadFileToBase64(String photoPath) {
        String encodeResult = null;
        ByteArrayOutputStream baos = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel instead of four and drops alpha, which halves
            // memory for large photos.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            Bitmap bm = BitmapFactory.decodeFile(photoPath, options);
            // decodeFile gives null when the file is missing or is not a decodable image.
            if (bm == null) {
                return null;
            }
            int degree = getExifRotation(photoPath);
            // Rotation runs before scaling, so the width limit applies to the upright image: a
            // 3000x2000 photo tagged 90 degrees becomes 2000x3000, then 1400x2100.
            bm = rotateBitmap(bm, degree);

            bm = scaleBitmap(bm, 1400);
            if (bm != null) {
                baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                baos.flush();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still works after
                // it.
                baos.close();

                // Base64.NO_WRAP is passed to Base64.encodeToString on every encode path in this
                // class.
                encodeResult =
                        Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return encodeResult;
    }

    public static String compressBitmapToBase64(Bitmap bm) {
        String encodeResult = null;
        ByteArrayOutputStream baos = null;

        // No EXIF rotation happens here; the bitmap is only scaled and encoded.
        bm = scaleBitmap(bm, 1400);
        if (bm != null) {
            try {
                baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                baos.flush();
                baos.close();

                encodeResult =
                        Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (baos != null) {
                    try {
                        baos.flush();
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return encodeResult;
    }

    /**
     * 读取文件
     */
    public static String readFileToBase64(String photoPath) {

        File file = new File(photoPath);
        FileInputStream fin = null;
        byte[] buf = null;
        try {
            fin = new FileInputStream(file);
            // The whole file goes into one array sized from its length, with no decoding, rotation
            // or recompression.
            buf = new byte[(int) file.length()];
            fin.read(buf);
            fin.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return Base64.encodeToString(buf, Base64.NO_WRAP);
    }

    // 获取图片被旋转的角度
    public static int getExifRotation(String path) {
        ExifInterface exif;
        int degree = 0;
        try {
            exif = new ExifInterface(path);
            // A missing tag counts as ORIENTATION_NORMAL. Mirrored and other values fall through
            // to 0 degrees, and so does an IOException.
            int orientation =
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    // 旋转图片
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        // createBitmap sizes the result to the rotated bounds, so 90 or 270 degrees swaps width
        // and height.
        matrix.postRotate(degree);
        Bitmap result = null;
        try {
            result =
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        result = result != null ? result : bitmap;
        // The source is recycled only when a new bitmap was made. createBitmap can return the
        // source itself, for example at 0 degrees on an immutable bitmap, and recycling it would
        // break the returned bitmap.
        if(bitmap != result) {
            bitmap.recycle();
        }
        return result;
    }

    public static String encodeBitmap(Bitmap bm) {

        String encodeResult = null;
        ByteArrayOutputStream baos = null;

        // Encodes at full size without the 1400 pixel scaling; null input gives a null result.
        if (bm != null) {
            try {
                baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                baos.flush();
                baos.close();

                encodeResult =
                        Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (baos != null) {
                    try {
                        baos.flush();
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return encodeResult;
    }

    /**
     * 根据图片的宽，对图片进行缩放,宽和高保持等比例缩放
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int fixWidth) {
        // Throws if bitmap is null, so the null checks after the scaleBitmap calls never see a null
        // from here.
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();

        // 比宽度小,就不缩放
        if (oldWidth < fixWidth) {
            return bitmap;
        }
        // Example: 2800x2100 gives scale 1400/2800 = 0.5, so 1400x1050; the same factor on both
        // axes keeps the aspect ratio.
        float scaleWidth = ((float) fixWidth) / oldWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        return Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, true);
    }

    public static String bytesToBase64(byte[] data) {

        // Data that is not an image decodes to null, which gives a null result; data itself must
        // not be null.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        String base64 = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                baos.flush();
                baos.close();
                base64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
                if (bitmap != null) {
                    // The decoded bitmap was created in this method, so it is recycled here after
                    // encoding.
                    bitmap.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return base64;
    }

    public static void deleteRecursively(File folder) {
        // Null input, a missing path or a plain file does nothing; a plain file passed in is not
        // deleted.
        if (null != folder && folder.exists() && folder.isDirectory()) {
            // Files are deleted and subfolders recursed into first, so the folder is empty when it
            // is deleted after the loop.
            for (File child : folder.listFiles()) {
                if (child.isFile()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    deleteRecursively(child);
                }
            }
            folder.delete();
        }
    }
}
