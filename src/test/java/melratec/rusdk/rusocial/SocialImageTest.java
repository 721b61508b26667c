/*
 * Tests that SocialImage.decodeImage turns PNG bytes into a scaled pixel array: a solid magenta
 * PNG is decoded and its width, height, byte count and first pixel are checked. The decoder must
 * keep the aspect ratio, skip scaling when the limit is 0, and return null for bytes that are not
 * an image.
 */
package melratec.rusdk.rusocial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialImageTest {
    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Magenta's bytes read the same in a device's RGBA order and the host's BGRA order.
        bitmap.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void assertImage(SocialImage image, int width, int height) {
        // Four bytes per pixel, so an image of width w and height h must hold exactly w * h * 4
        // bytes.
        assertEquals(Arrays.asList(width, height, width * height * 4), Arrays.asList(image.iW, image.iH, image.data.length));
        // The first pixel's bytes read 255, 0, 255, 255.
        assertArrayEquals(new byte[] { -1, 0, -1, -1 }, Arrays.copyOf(image.data, 4));
    }

    @Test
    public void decodesScaledArgbPixels() {
        // The longer side is scaled to the limit and the ratio is kept, so 80x40 with limit 16
        // gives 16x8, 40x80 gives 8x16, and a limit of 0 leaves 80x40.
        assertImage(SocialImage.decodeImage(png(80, 40), 16), 16, 8);
        assertImage(SocialImage.decodeImage(png(40, 80), 16), 8, 16);
        assertImage(SocialImage.decodeImage(png(80, 40), 0), 80, 40);
        assertNull(SocialImage.decodeImage(new byte[] { 1, 2, 3 }, 16));
    }
}
