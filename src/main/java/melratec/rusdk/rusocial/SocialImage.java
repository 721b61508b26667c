/*
 * Decodes compressed image bytes into raw ARGB_8888 pixels, optionally rescaled so the longer side
 * equals maxSize, and returns the pixels together with their width and height.
 */
package melratec.rusdk.rusocial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.nio.ByteBuffer;

public class SocialImage {
    public byte[] data;
    public int iW;
    public int iH;
    SocialImage(byte[] d, int w, int h ) {
        data = d;
        iW = w;
        iH = h;
    }

    /**
     * Draws bm scaled into a new bitmap of the given size and config with bitmap filtering. bm is
     * recycled here, so callers must not use it afterwards.
     */
    private static Bitmap convertImage( Bitmap bm, Bitmap.Config newType, int newWidth, int newHeight ) {
        Bitmap bmNew = Bitmap.createBitmap(newWidth, newHeight, newType);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bmNew);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bm, null, new Rect(0, 0, newWidth, newHeight), paint);
        bm.recycle();
        return bmNew;
    }

    public static SocialImage decodeImage(byte[] data, int maxSize) {
        SocialImage image = null;
        // Yields null when the bytes cannot be decoded. A null array throws on data.length.
        Bitmap imageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if ( imageBitmap != null ) {
            int imageWidth = imageBitmap.getWidth();
            int imageHeight = imageBitmap.getHeight();
            if ( imageWidth > 0 && imageHeight > 0 ) {
                // The longer side becomes maxSize and the other side keeps the aspect ratio:
                // 800x600 with maxSize 256 gives 256x192. Smaller images are enlarged the same
                // way. A maxSize of 0 or less keeps the decoded size.
                if ( maxSize > 0 ) {
                    if ( imageWidth > imageHeight ) {
                        float ratio = (float)imageHeight / imageWidth;
                        imageWidth = maxSize;
                        imageHeight = (int)(ratio * imageWidth);
                    } else {
                        float ratio = (float)imageWidth / imageHeight;
                        imageHeight = maxSize;
                        imageWidth = (int)(ratio * imageHeight);
                    }

                    // Guards extreme aspect ratios: 1000x1 with maxSize 100 gives 0.1, which
                    // truncates to 0 and is clamped to 1.
                    if (imageWidth <= 0)
                        imageWidth = 1;
                    if (imageHeight <= 0 )
                        imageHeight = 1;
                }

                Bitmap convertedImageBitmap = convertImage(imageBitmap, Bitmap.Config.ARGB_8888, imageWidth, imageHeight);
                // ARGB_8888 uses 4 bytes per pixel, so the buffer holds the pixel rows as they are
                // laid out in the bitmap.
                ByteBuffer buffer = ByteBuffer.allocate(convertedImageBitmap.getByteCount());
                convertedImageBitmap.copyPixelsToBuffer(buffer);
                image = new SocialImage(buffer.array(), imageWidth, imageHeight);
            }
        }
        return image;
    }
}
