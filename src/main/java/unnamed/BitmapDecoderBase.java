package unnamed;

/**
 * Base of the bitmap decoders; SampledBitmapDecoder uses only its own static methods.
 */
public abstract class BitmapDecoderBase {
}
