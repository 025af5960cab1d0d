package decoder;

import f3.f_2;

/**
 * Decode exception. Provides access to the encoded image.
 */
public final class DecodeException extends RuntimeException {

    /**
     * The encoded image that failed to decode, exactly as passed to the constructor.
     */
    public final f_2 mEncodedImage;

    public DecodeException(String message, f_2 encodedImage) {
        super(message);
        mEncodedImage = encodedImage;
    }

}
