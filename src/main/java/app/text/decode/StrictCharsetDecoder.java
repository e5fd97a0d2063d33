/*
 * Holds one Charset and decodes whole byte arrays in a single call, with no decoder state kept
 * between calls.
 */
package app.text.decode;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/* Decodes with a Charset and reports malformed or unmappable input as an error */
class StrictCharsetDecoder implements ByteDecoder {
     
	 private final Charset charset;
	  
	  public StrictCharsetDecoder(Charset charset) {
	     this.charset = charset;
	  }
	  
	  public String decode2(byte[] data) throws CharacterCodingException {
	    // A fresh decoder per call keeps threads from sharing CharsetDecoder state; bad input
	    // raises CharacterCodingException instead of a replacement character.
	    return this.charset.newDecoder()
	    .onMalformedInput(CodingErrorAction.REPORT)
	    .onUnmappableCharacter(CodingErrorAction.REPORT)
	    .decode(ByteBuffer.wrap(data))
	    .toString();
	  }
	  
}
