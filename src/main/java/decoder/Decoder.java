package decoder;

import f3.f_2;
import f3.j_2;

/**
 * Bitmap decoder.
 */
public interface Decoder {
    /**
     * Decodes {@link f_2}.
     */
    f3.c_2 decode(final f_2 encodedImage,
                             final int length,
                             final j_2 qualityInfo,
                             final a3.c_2 options);
}
