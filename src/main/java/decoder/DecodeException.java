package decoder;

import com.facebook.imagepipeline.image.EncodedImage;

/**
 * Decode exception. Provides access to the encoded image.
 */
public final class DecodeException extends RuntimeException {

    /**
     * The encoded image that failed to decode, exactly as passed to the constructor.
     */
    public final EncodedImage mEncodedImage;

    public DecodeException(String message, EncodedImage encodedImage) {
        super(message);
        mEncodedImage = encodedImage;
    }

}
