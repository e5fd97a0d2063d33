/*
 * Contract for decoding a byte array into a String; implementations may throw charset errors.
 */
package app.text.decode;

import java.io.UnsupportedEncodingException;
import java.nio.charset.CharacterCodingException;

public interface ByteDecoder {
    public abstract String decode2(byte[] data) throws UnsupportedEncodingException, CharacterCodingException;
}
