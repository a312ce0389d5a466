/*
 * Robolectric tests of WireParser, a reader of the protocol buffer wire format. Each reader takes
 * a byte array and a start position, returns the position just past what it read, and leaves the
 * value in the shared LegacyHandle h. Tests chain reads by feeding one returned position into the
 * next call. Further tests cover malformed input, the ad unit lookup over a JSON configuration,
 * and requestAndAwait.
 */
package wire;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.regex.PatternSyntaxException;
import message.Message;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WireParserTest {
    private final LegacyHandle h = new LegacyHandle();

    /**
     * Takes ints so that bytes above 127 can be written as 0xAC. The cast keeps the low eight
     * bits, so -1 becomes 0xFF.
     */
    private static byte[] b(int... v) {
        byte[] out = new byte[v.length];
        for (int i = 0; i < v.length; i++) out[i] = (byte) v[i];
        return out;
    }

    @Test
    public void readsEachWireType() throws Exception {
        assertEquals(1, WireParser.readVarint32(b(5), 0, h));
        assertEquals(5, h.intValue);
        // 0xAC has its high bit set, so the varint continues: 0x2C = 44, plus 2 << 7 = 256, gives
        // 300 after two bytes.
        assertEquals(2, WireParser.readVarint32(b(0xAC, 2), 0, h));
        assertEquals(300, h.intValue);
        // Nine 0xFF bytes carry 63 one-bits and the tenth byte, 1, sets bit 63, giving -1L after
        // ten bytes.
        assertEquals(10, WireParser.readVarint64(b(-1, -1, -1, -1, -1, -1, -1, -1, -1, 1), 0, h));
        assertEquals(-1L, h.longValue);
        assertEquals(0x04030201, WireParser.readFixed32(b(1, 2, 3, 4), 0));
        assertEquals(0x0807060504030201L, WireParser.readFixed64(b(1, 2, 3, 4, 5, 6, 7, 8), 0));
        // 0xFF is not valid UTF-8. readString puts U+FFFD in its place, whereas readStringUtf8
        // throws on the same bytes.
        WireParser.readString(b(1, 0xFF), 0, h);
        assertEquals("\uFFFD", h.object);
        assertEquals(3, WireParser.readStringUtf8(b(2, 0xC3, 0xA9), 0, h));
        assertEquals("\u00E9", h.object);
        assertEquals(3, WireParser.readBytes(b(2, 7, 8), 0, h));
        assertArrayEquals(b(7, 8), ((ByteStrings) h.object).toByteArray());

        RepeatedIntList ints = new RepeatedIntList();
        assertEquals(4, WireParser.readPackedInt32(b(3, 1, 0xAC, 2), 0, ints, h));
        // Starting after the first tag, this reads 4, sees tag 8 again and reads 5, then stops at
        // tag 16 of another field and returns that tag's position, 4.
        assertEquals(4, WireParser.readRepeatedInt32(8, b(8, 4, 8, 5, 16, 6), 1, 6, ints, h));
        assertEquals(Arrays.asList(1, 300, 4, 5), ints);

        // varint, fixed64, bytes, group holding a varint, fixed32
        byte[] d = b(8, 0x96, 1, 0x11, 1, 0, 0, 0, 0, 0, 0, 0, 0x1A, 1, 9, 0x23, 8, 1, 0x24, 0x2D, 2, 0, 0, 0);
        UnknownFields u = UnknownFields.create();
        for (int p = 0; p < d.length; ) {
            p = WireParser.readVarint32(d, p, h);
            p = WireParser.readUnknownField(h.intValue, d, p, d.length, u, h);
        }
        // The end-group tag 0x24 is not listed, and the group becomes its own nested
        // UnknownFields. The fixed32 value is kept as an Integer, while varints and fixed64 values
        // are kept as Longs.
        assertEquals(Arrays.asList(8, 0x11, 0x1A, 0x23, 0x2D), u.tags);
        assertEquals(Arrays.asList(150L, 1L), u.values.subList(0, 2));
        assertArrayEquals(b(9), ((ByteStrings) u.values.get(2)).toByteArray());
        assertEquals(Arrays.asList(1L), ((UnknownFields) u.values.get(3)).values);
        assertEquals(2, u.values.get(4));

        // a message is a list of varint fields
        WireSchema schema = new WireSchema() {
            public Object newInstance() {
                return new RepeatedIntList();
            }

            public void mergeFrom(Object m, byte[] data, int p, int end, LegacyHandle x) {
                while (p < end) {
                    // Skips a single tag byte before each varint, so this schema handles only
                    // one-byte tags.
                    p = WireParser.readVarint32(data, p + 1, x);
                    ((RepeatedIntList) m).addInt(x.intValue);
                }
            }

            public void makeImmutable(Object m) {
            }
        };
        RepeatedList messages = new RepeatedList();
        // Length 4 frames the bytes 8, 7, 16, 3 as values 7 and 3. Tag 0x0A then repeats and
        // length 2 frames value 9, ending at position 9.
        assertEquals(9, WireParser.readRepeatedMessage(schema, 0x0A, b(4, 8, 7, 16, 3, 0x0A, 2, 8, 9), 0, 9, messages, h));
        assertEquals(Arrays.asList(Arrays.asList(7, 3), Arrays.asList(9)), messages);

        Message message = new Message();
        WireParser.instance.finish(message);
        assertFalse(message.mutable);
    }

    private void fails(ProtoException want, ThrowingRunnable r) {
        assertEquals(want.getMessage(), assertThrows(ProtoException.class, r).getMessage());
    }

    @Test
    public void rejectsMalformedInput() {
        // FF FF FF FF 0F decodes to 0xFFFFFFFF, which is -1 as an int.
        fails(ProtoException.negativeSize(), () -> WireParser.readString(b(-1, -1, -1, -1, 15), 0, h));
        fails(ProtoException.truncatedMessage(), () -> WireParser.readBytes(b(5, 1), 0, h));
        // 0x0E carries wire type 6 (0x0E & 7), which does not exist. 0x0B opens a group of field 1
        // whose end-group tag never comes before the data ends.
        fails(ProtoException.invalidWireType(),
                () -> WireParser.readUnknownField(0x0E, b(0), 0, 1, UnknownFields.create(), h));
        fails(ProtoException.invalidEndGroup(),
                () -> WireParser.readUnknownField(0x0B, b(8, 1), 0, 2, UnknownFields.create(), h));
        assertThrows(ProtoException.class, () -> WireParser.readStringUtf8(b(1, 0xFF), 0, h));
    }

    @Test
    public void findsEffectiveAdUnitId() throws Exception {
        // org.json accepts the unquoted keys and single quotes. The pattern ( does not compile and
        // is logged as a PatternSyntaxException, and the search goes on. a matches a1 without
        // matching all of it, so the first fitting entry, one, wins over two. ax is excluded there
        // and matches nothing else.
        JSONObject config = new JSONObject("{banner:[{including:['(']},"
                + "{including:['a'],excluding:['ax'],effective_ad_unit_id:'one'},"
                + "{including:['a1'],effective_ad_unit_id:'two'}]}");
        assertEquals("one", WireParser.findEffectiveAdUnitId(config, "a1", "banner"));
        assertEquals("", WireParser.findEffectiveAdUnitId(config, "ax", "banner"));
        assertEquals("", WireParser.findEffectiveAdUnitId(config, "b", "banner"));
        assertEquals("", WireParser.findEffectiveAdUnitId(null, "a1", "banner"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.throwable instanceof PatternSyntaxException));
    }

    @Test
    public void requestAndAwaitReturnsTheAnswer() {
        // state is static, so it is reset before the call, which must leave it at 2.
        RequestListener.state = 0;
        assertEquals(0, WireParser.requestAndAwait(null, 1, 2, "banner", "native", null).status);
        assertEquals(2, RequestListener.state);
    }
}
