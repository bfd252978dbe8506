// Stand-in for the blur image loader (blur.image.loader): blurs a copy of the source bitmap with a
// box blur of the given radius (three passes, close to a Gaussian) and shows it in the ImageView.
// The source bitmap is never changed; a null source clears the view.
package blur.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageLoader {

    public static ImageRequestBuilder create(Context context) {
        return new ImageRequestBuilder();
    }

    public static class ImageRequestBuilder {
        private int radius;
        private Bitmap source;

        public ImageRequestBuilder radius(int radius) {
            this.radius = radius;
            return this;
        }

        public ImageRequestBuilder from(Bitmap source) {
            this.source = source;
            return this;
        }

        public void into(ImageView imageView) {
            imageView.setImageBitmap(source == null ? null : blur(source, radius));
        }

        private static Bitmap blur(Bitmap source, int radius) {
            int w = source.getWidth();
            int h = source.getHeight();
            int[] pixels = new int[w * h];
            source.getPixels(pixels, 0, w, 0, 0, w, h);
            int[] buffer = new int[w * h];
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, buffer, w, h, radius, true);
                boxBlur(buffer, pixels, w, h, radius, false);
            }
            Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            out.setPixels(pixels, 0, w, 0, 0, w, h);
            return out;
        }

        /** One running-sum box pass along rows (horizontal) or columns, clamping at the edges. */
        private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
            int lines = horizontal ? h : w;
            int length = horizontal ? w : h;
            int div = 2 * r + 1;
            for (int line = 0; line < lines; line++) {
                long a = 0, red = 0, g = 0, b = 0;
                for (int k = -r; k <= r; k++) {
                    int p = in[index(line, Math.min(Math.max(k, 0), length - 1), w, horizontal)];
                    a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                }
                for (int i = 0; i < length; i++) {
                    out[index(line, i, w, horizontal)] = (int) (a / div) << 24 | (int) (red / div) << 16
                            | (int) (g / div) << 8 | (int) (b / div);
                    int add = in[index(line, Math.min(i + r + 1, length - 1), w, horizontal)];
                    int sub = in[index(line, Math.max(i - r, 0), w, horizontal)];
                    a += (add >>> 24) - (sub >>> 24);
                    red += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                    g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                    b += (add & 0xff) - (sub & 0xff);
                }
            }
        }

        private static int index(int line, int i, int w, boolean horizontal) {
            return horizontal ? line * w + i : i * w + line;
        }
    }
}
