/*
 * Checks the decoders of the app.text.decode package byte by byte and string by string. A table
 * decoder passes bytes below 128 through and maps the upper 128 through a supplied table.
 * CharTableHolder caches one such decoder. NamedCharsetDecoder falls back to the platform charset
 * when built without a name and substitutes U+FFFD for broken input, while StrictCharsetDecoder
 * reports the same input as a MalformedInputException.
 */
package app.text.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.MalformedInputException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Rules of the app.text.decode decoders.
 */
public class DecoderTest {

    /** A 128-entry table: byte 0x80 + i decodes to U+0410 + i. */
    private static char[] cyrillicTable() {
        // Entry i is 0x0410 + i, so the table runs from 0x0410 at index 0 to 0x048F at index 127,
        // one distinct char per upper byte.
        char[] table = new char[128];
        for (int i = 0; i < table.length; i++) {
            table[i] = (char) (0x0410 + i);
        }
        return table;
    }

    @Test
    public void tableDecoderKeepsBytesBelow128AndLooksUpTheRest() {
        TableDecoder decoder = new TableDecoder(cyrillicTable());
        for (int b = 0; b < 128; b++) {
            // The cast to byte makes values 128..255 negative in the loop below, so this checks
            // that the decoder treats them as unsigned indexes.
            assertEquals(String.valueOf((char) b), decoder.decode2(new byte[] { (byte) b }));
        }
        for (int b = 128; b < 256; b++) {
            assertEquals(String.valueOf((char) (0x0410 + b - 128)), decoder.decode2(new byte[] { (byte) b }));
        }
        // Traced: 0x80 is index 0, giving U+0410, and 0xFF is index 127, giving 0x0410 + 127 =
        // U+048F; the ASCII bytes between them are kept as they are.
        assertEquals("A\u0410z\u048F", decoder.decode2(new byte[] { 'A', (byte) 0x80, 'z', (byte) 0xFF }));
    }

    @Test
    public void tableHolderBuildsOneDecoderAndEntriesOrderByChar() {
        CharTableHolder holder = new CharTableHolder(cyrillicTable());
        TableDecoder decoder = holder.getTable();
        // The holder must hand back the very same instance on a second call, not an equal copy.
        assertSame(decoder, holder.getTable());
        assertEquals('\u0411', decoder.lookupChar((byte) 0x81));

        CharMapEntry entry = new CharMapEntry((byte) 0x80, '\u00e9');
        // toString puts the char first and the byte second, each in lower-case hex without
        // padding.
        assertEquals("0xe9->0x80", entry.toString());
        assertTrue(entry.compareTo(new CharMapEntry((byte) 0x81, '\u00ea')) < 0);
    }

    @Test
    public void namedDecoderUsesPlatformDefaultWithoutAName() throws Exception {
        byte[] data = "h\u00e9llo".getBytes(Charset.defaultCharset());
        assertEquals(new String(data, Charset.defaultCharset()), new NamedCharsetDecoder().decode2(data));
        assertEquals("h\u00e9llo", new NamedCharsetDecoder("ISO-8859-1").decode2(new byte[] { 'h', (byte) 0xE9, 'l', 'l', 'o' }));
    }

    @Test(expected = UnsupportedEncodingException.class)
    public void namedDecoderRejectsAnUnknownName() throws Exception {
        new NamedCharsetDecoder("no-such-charset").decode2(new byte[] { 'a' });
    }

    @Test
    public void strictDecoderReportsMalformedInputThatTheNamedOneReplaces() throws Exception {
        byte[] bad = { 'a', (byte) 0xC3, '(' };
        // 0xC3 is a UTF-8 lead byte that needs a continuation byte in 0x80..0xBF, and '(' is not
        // one; the named decoder replaces only the lead byte and keeps '('.
        assertEquals("a\uFFFD(", new NamedCharsetDecoder("UTF-8").decode2(bad));
        assertEquals("a\u00e9", new StrictCharsetDecoder(StandardCharsets.UTF_8).decode2(new byte[] { 'a', (byte) 0xC3, (byte) 0xA9 }));
        try {
            new StrictCharsetDecoder(StandardCharsets.UTF_8).decode2(bad);
            throw new AssertionError("malformed input was not reported");
        } catch (MalformedInputException expected) {
            // Only the single dangling lead byte is counted as malformed, not the '(' that follows
            // it.
            assertEquals(1, expected.getInputLength());
        }
    }
}
