package app.text.decode;

import java.io.UnsupportedEncodingException;

/* Decodes through the String constructor, using the named charset or the platform default when none is given */
class NamedCharsetDecoder implements ByteDecoder {
     
	 /**
	  * Null selects the platform default charset.
	  */
	 private final String charsetName;
 
	 public NamedCharsetDecoder() {
	     this.charsetName = null;
	 }
	  
	  public NamedCharsetDecoder(String charsetName) {
	     this.charsetName = charsetName;
	  }
	  
	  public String decode2(byte[] data) throws UnsupportedEncodingException {
	  	String charValue;
	    if (this.charsetName == null){
	      charValue = new String(data);
	 	}
	    else {
	       // An unknown name throws UnsupportedEncodingException. Malformed bytes are replaced,
	       // not reported.
	       charValue = new String(data, this.charsetName);
	 	}
	    return charValue;
	  }
}
