/*
 * Checks ImageUtils.loadFileToBase64 with Robolectric's native graphics, so real JPEG encoding,
 * EXIF handling and decoding all run. A portrait photo tagged as rotated 90 degrees must come back
 * upright and scaled down. A file that is not an image must give null.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rotatedPhotoIsTurnedUprightThenCappedAt1400Wide() throws Exception {
        File photo = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The photo is 1000 wide by 2000 high. After a 90-degree turn it is 2000 by 1000.
            Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // Writes the orientation tag into the file on disk, where the helper reads it from the
        // path.
        exif.saveAttributes();

        byte[] jpeg = Base64.decode(ImageUtils.loadFileToBase64(photo.getPath()), Base64.NO_WRAP);

        Bitmap result = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // 2000 by 1000 scaled to a width of 1400 keeps the 2:1 ratio, giving 1400 by 700.
        assertEquals(1400, result.getWidth());
        assertEquals(700, result.getHeight());
    }

    @Test
    public void fileThatIsNoImageGivesNull() throws Exception {
        // The file has a .jpg name but text content, so the extension alone cannot make it count
        // as an image.
        File text = folder.newFile("note.jpg");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not an image".getBytes());
        }
        assertNull(ImageUtils.loadFileToBase64(text.getPath()));
    }
}
