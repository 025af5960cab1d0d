/*
 * Entry point of decoding. decode makes sure the encoded image's field c is set, then hands off to
 * a FormatSwitchDecoder, which calls back into decodeStatic or uses bitmapPool. The two decoders
 * reference each other, and this constructor wires them together.
 */
package decoder;

import android.graphics.Bitmap;

import f3.f_2;
import f3.i_2;
import f3.j_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import l1.c0_2;

/**
 * Default implementation of {@link Decoder}.
 */
public final class DefaultDecoder implements Decoder {
    public final FormatSwitchDecoder formatSwitchDecoder;
    public final i3.d_2 bitmapPool;

    public DefaultDecoder(i3.d_2 bitmapPool) {
        this.formatSwitchDecoder = new FormatSwitchDecoder(this);
        this.bitmapPool = bitmapPool;
    }

    @Override
    public f3.c_2 decode(final f_2 encodedImage,
                                    final int length,
                                    final j_2 qualityInfo,
                                    final a3.c_2 options) {
        options.getClass();
        encodedImage.J();
        // When c is null or equals x2.d_2.b, it is recomputed from the image's stream. A null
        // stream leaves it as it is, and an IOException is rethrown unchecked.
        if (encodedImage.c == null || encodedImage.c == x2.d_2.b) {
            InputStream is = encodedImage.j();
            if (is != null)
                try {
                    encodedImage.c = x2.e_2.c(is);
                } catch (IOException ioe) {
                    c0_2.z(ioe);
                    throw new RuntimeException(ioe);
                }
        }
        return formatSwitchDecoder.decode(encodedImage, length, qualityInfo, options);
    }

    public f3.e_2 decodeStatic(final f_2 encodedImage, final a3.c_2 options) {
        Bitmap.Config bitmapConfig = options.c;
        d2.b_2 bitmapReference = bitmapPool.b(encodedImage, bitmapConfig);

        try {
            // A null reference from bitmapPool.b fails here with NullPointerException, yet
            // d2.b_2.e is still applied to it in the finally block.
            Objects.requireNonNull(bitmapReference);
            i_2 qualityInfo = i_2.d;

            encodedImage.J();
            int width = encodedImage.d;
            encodedImage.J();
            int height = encodedImage.e;

            f3.e_2 staticImg =
                    new f3.e_2(bitmapReference, qualityInfo, width, height);
            // The flag is written only when f3.a_2.c lists the key.
            if (f3.a_2.c.contains("is_rounded")) {
                staticImg.a.put("is_rounded", Boolean.FALSE);
            }
            return staticImg;
        } finally {
            d2.b_2.e(bitmapReference);
        }
    }
}
