/*
 * Picks a decode path by comparing the encoded image's field c with x2 constants. One branch
 * builds the image itself from defaultDecoder.bitmapPool.a with the given length and quality info.
 * The rest go to DefaultDecoder.decodeStatic or throw DecodeException, which carries the encoded
 * image for the caller.
 */
package decoder;

import android.graphics.ColorSpace;

import f3.f_2;
import f3.j_2;

import java.util.Objects;

/**
 * Image decoder proxy that switches decoder based on image format.
 */
public final class FormatSwitchDecoder implements Decoder {

    public final DefaultDecoder defaultDecoder;

    public FormatSwitchDecoder(DefaultDecoder defaultDecoder) {
        this.defaultDecoder = defaultDecoder;
    }

    @Override
    public f3.c_2 decode(final f_2 encodedImage,
                                    final int length,
                                    final j_2 qualityInfo,
                                    final a3.c_2 options) {
        encodedImage.J();
        x2.d_2 imageFormat = encodedImage.c;

        ColorSpace colorSpace;
        if (Boolean.FALSE) {
            options.getClass();
            encodedImage.J();
            colorSpace = encodedImage.k;
        } else {
            options.getClass();
            colorSpace = null;
        }

        // Unlike decodeStatic, this path passes on length and the caller's qualityInfo, and
        // applies d2.b_2.e to the reference in finally whether or not construction succeeds.
        if (imageFormat == x2.b_2.a) {
            d2.b_2 bitmapReference =
                    defaultDecoder.bitmapPool.a(encodedImage, options.c, length,
                            colorSpace);
            try {
                Objects.requireNonNull(bitmapReference);
                encodedImage.J();
                int width = encodedImage.d;
                encodedImage.J();
                int height = encodedImage.e;

                f3.a_2 dynamicImage =
                        new f3.e_2(bitmapReference, qualityInfo, width, height);
                if (f3.a_2.c.contains("is_rounded")) {
                    dynamicImage.a.put("is_rounded", Boolean.FALSE);
                }
                return dynamicImage;
            } finally {
                d2.b_2.e(bitmapReference);
            }
        } else if (imageFormat == x2.b_2.c) {
            // For x2.b_2.c, both f and g must differ from -1; otherwise the image is rejected with
            // DecodeException.
            encodedImage.J();
            if (encodedImage.f != -1) {
                encodedImage.J();
                if (encodedImage.g != -1)
                    return defaultDecoder.decodeStatic(encodedImage, options);
            }
            throw new DecodeException("image width or height is incorrect", encodedImage);
        } else if (imageFormat == x2.b_2.j) {
            return defaultDecoder.decodeStatic(encodedImage, options);
        } else if (imageFormat == x2.d_2.b) {
            throw new DecodeException("unknown image format", encodedImage);
        }

        return defaultDecoder.decodeStatic(encodedImage, options);
    }
}
