package decoder;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.QualityInfo;

/**
 * Bitmap decoder.
 */
public interface Decoder {
    /**
     * Decodes {@link EncodedImage}.
     */
    com.facebook.imagepipeline.image.CloseableImage decode(final EncodedImage encodedImage,
                             final int length,
                             final QualityInfo qualityInfo,
                             final com.facebook.imagepipeline.common.ImageDecodeOptions options);
}
