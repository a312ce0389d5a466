/*
 * Groups static readers for a protocol-buffer style wire format with a few other helpers: ad-unit
 * rule matching, a blocking request wait and certificate loading. Each reader takes a byte array
 * and an offset, returns the offset just past what it consumed, and leaves the decoded value in a
 * LegacyHandle (intValue, longValue or object). Callers chain reads by passing each returned
 * offset to the next call, and must take the value out of the handle before the next read
 * overwrites it. Length-prefixed readers start with readVarint32; readMessage and
 * readRepeatedMessage hand the bounded range to a WireSchema, and readUnknownField recurses for
 * groups.
 */
package wire;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import app.Holder;
import lombok.SneakyThrows;
import message.Message;
import org.json.JSONArray;
import org.json.JSONObject;
import text.StringDecoder;
import vpn.VpnProfile;

public class WireParser implements Codec, Parser {

    /**
     * Shared instance exposed through the Parser interface.
     */
    public static final Parser instance = new WireParser();

    /**
     * Reads a varint length, then that many bytes as text with the CharsetHolder.UTF_8 charset;
     * the String constructor throws if position plus length runs past the array.
     */
    public static int readString(byte[] data, int offset, LegacyHandle handle) throws ProtoException {
        int position = readVarint32(data, offset, handle);
        int length = handle.intValue;
        if (length < 0) {
            throw ProtoException.negativeSize();
        } else if (length == 0) {
            // A zero length gives the empty string without decoding, and the offset advances only
            // past the length prefix.
            handle.object = "";
            return position;
        } else {
            handle.object = new String(data, position, length, CharsetHolder.UTF_8);
            return position + length;
        }
    }

    public static final ZeroSet defaultValue = new ZeroSet(0);

    // Returns the ad unit id of the first rule under format whose including patterns match and excluding ones don't.
    public static String findEffectiveAdUnitId(
            JSONObject rtbConfig, String originalAdUnitId, String format) {
        // A null config, a format with no array, and no matching rule all give the empty string,
        // so callers test for "" rather than null.
        if (rtbConfig != null) {
            JSONArray allRules = rtbConfig.optJSONArray(format);
            if (allRules != null) {
                for (int i = 0; i < allRules.length(); ++i) {
                    JSONObject currentRule = allRules.optJSONObject(i);
                    // Entries that are not JSON objects are skipped rather than ending the search.
                    if (currentRule == null) {
                        continue;
                    }

                    JSONArray includingArray = currentRule.optJSONArray("including");
                    JSONArray excludingArray = currentRule.optJSONArray("excluding");
                    // A rule with no including array never matches, because matchesAnyRegex
                    // returns false for null; a missing excluding array excludes nothing.
                    if (matchesAnyRegex(includingArray, originalAdUnitId)
                            && !matchesAnyRegex(excludingArray, originalAdUnitId)) {
                        // The first passing rule wins even without an effective_ad_unit_id, in
                        // which case "" is returned and later rules are not tried.
                        return currentRule.optString("effective_ad_unit_id", "");
                    }
                }
            }
        }
        return "";
    }

    /**
     * Returns true as soon as one pattern matches at the start of str; lookingAt does not need the
     * whole string to match, so pattern "ab" matches "abc" but not "cab". A null array or null str
     * gives false.
     */
    public static boolean matchesAnyRegex(JSONArray jsonArr, String str) {
        if (jsonArr != null && str != null) {

            for (int k = 0; k < jsonArr.length(); k++) {
                String regexStr = jsonArr.optString(k);
                try {
                    // Each pattern is compiled again on every call; nothing is cached between
                    // calls.
                    Pattern pattern = Pattern.compile(regexStr);
                    Matcher matchedObj = pattern.matcher(str);
                    if (matchedObj.lookingAt()) return true;

                } catch (PatternSyntaxException e) {
                    // A bad pattern is reported through the adapter map's error context and
                    // skipped, so the remaining patterns are still checked.
                    ErrorContext errorContext = Holder.adapterMap.context;
                    Reporter.forTag(errorContext.tag, errorContext.name)
                            .report(e, "RtbAdapterMap.hasAtleastOneRegexMatch");
                }
            }
        }
        return false;
    }

    public static ParseResult requestAndAwait(
            Context context,
            int type,
            int adFormatId,
            String adFormatStr,
            String format_type,
            RequestListener listener) {
        // Creates a RequestTask and blocks the calling thread on its results queue for up to 50
        // seconds. The 3004 log runs after every wait, the listener state is set only when a
        // result arrived, and a timeout or interruption is replaced by RequestTask.errorResult().
        RequestTask requestTask =
                new RequestTask(context, type, adFormatId, adFormatStr, format_type, listener);
        ParseResult result;
        try {
            // poll returns null on timeout, which is handled the same way as an interruption
            // below.
            result = requestTask.results.poll(50000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            result = null;
            // An interruption is logged under code 2009 with its exception, ahead of the common
            // 3004 log.
            requestTask.log(2009, requestTask.tag, e);
        }
        requestTask.log(3004, requestTask.tag, null);
        if (result != null) {
            // Status 7 maps to state 3 and every other status to state 2; the static
            // RequestListener.state keeps its previous value when nothing came back.
            int state = 2;
            if (result.status == 7) {
                state = 3;
            }
            RequestListener.state = state;
        }
        if (result == null) {
            result = RequestTask.errorResult();
        }
        return result;
    }

    public WireParser() {
    }

    public static long readFixed64(byte[] data, int offset) {
        // Little-endian: the byte at offset supplies the lowest eight bits. Eight bytes from
        // offset are needed, else ArrayIndexOutOfBoundsException; bytes 01 00 00 00 00 00 00 00
        // give 1.
        return (data[offset] & 255L)
                | ((data[offset + 1] & 255L) << 8)
                | ((data[offset + 2] & 255L) << 16)
                | ((data[offset + 3] & 255L) << 24)
                | ((data[offset + 4] & 255L) << 32)
                | ((data[offset + 5] & 255L) << 40)
                | ((data[offset + 6] & 255L) << 48)
                | ((255L & data[offset + 7]) << 56);
    }

    public static int mixHash(int i) {
        // Multiplies by one constant, rotates left 15 bits, then multiplies by a second constant,
        // keeping only the low 32 bits of each product.
        return (int) (Integer.rotateLeft((int) (i * (-862048943L)), 15) * 461845907L);
    }

    // Continues a varint whose first byte had the high bit set; bytes beyond the fifth are skipped.
    public static int readVarint32Slow(int firstByte, byte[] data, int position, LegacyHandle handle) {
        int end;
        int topBits;
        // Example: bytes AC 02 give firstByte -84, so low = 44; the next byte 2 has no high bit,
        // so the value is (2 << 7) | 44 = 300 after two bytes.
        int low = firstByte & 127;
        byte b = data[position];
        position++;
        if (b >= 0) {
            handle.intValue = (b << 7) | low;
            return position;
        }
        int partial = low | ((b & 127) << 7);
        byte b2 = data[position];
        position++;
        if (b2 >= 0) {
            // A non-negative byte already has its high bit clear, so it is shifted in without
            // masking.
            handle.intValue = partial | (b2 << 14);
            return position;
        }
        int lowBits = partial | ((b2 & 127) << 14);
        byte b3 = data[position];
        position++;
        if (b3 < 0) {
            partial = lowBits | ((b3 & 127) << 21);
            byte b4 = data[position];
            int next = position + 1;
            if (b4 >= 0) {
                // The fifth byte ends the value; only its low four bits survive the shift by 28
                // into a 32-bit int.
                topBits = b4 << 28;
                end = next;
                handle.intValue = topBits | partial;
                return end;
            } else {
                partial |= (b4 & 127) << 28;
                // The loop stops only at a byte without the high bit; if none comes before the
                // array ends, the read throws ArrayIndexOutOfBoundsException.
                while (true) {
                    end = next + 1;
                    if (data[next] < 0) {
                        next = end;
                    } else {
                        handle.intValue = partial;
                        return end;
                    }
                }
            }
        } else {
            // The third byte ended the value here.
            topBits = b3 << 21;
            end = position;
        }
        handle.intValue = topBits | lowBits;
        return end;
    }

    @Override
    public Registry[] registries() {
        // Returns a new one-element array on each call.
        return new Registry[]{new DefaultRegistry()};
    }

    // A bundle holding several certificates is cut at each marker; any other value is read as a file path.
    @SneakyThrows
    public static Certificate[] parseCertificates(String source) {
        // @SneakyThrows lets the checked exceptions from the factory and from opening the file
        // propagate without a throws clause.
        CertificateFactory factory = CertificateFactory.getInstance(StringDecoder.decode("", ""));
        Vector<Certificate> certificates = new Vector<>();
        if (VpnProfile.isBundle(source)) {
            int index = source.indexOf(StringDecoder.decode("", ""));
            do {
                // Math.max covers a first marker that is absent (index -1), so the source is then
                // parsed once from its start.
                int start = Math.max(0, index);
                // Each certificate is parsed from its marker to the end of the source;
                // generateCertificate reads one certificate from the stream, so the later text is
                // left for the next rounds. getBytes uses the platform default charset.
                certificates.add(
                        factory.generateCertificate(
                                new ByteArrayInputStream(
                                        source.substring(start).getBytes())));
                // Searching from start + 1 skips the marker just used; indexOf returns -1 when no
                // marker remains, which ends the loop.
                index = source.indexOf(StringDecoder.decode("", ""), start + 1);
            } while (index > 0);
            return certificates.toArray(new Certificate[certificates.size()]);
        }
        // A source that is not a bundle yields exactly one certificate, read from the file at that
        // path.
        return new Certificate[]{
                factory.generateCertificate(
                        new FileInputStream(source))};
    }

    public static int readFixed32(byte[] data, int offset) {
        // Little-endian 32-bit read; bytes 00 01 00 00 give 256.
        return (255 & data[offset]) | ((data[offset + 1] & 255) << 8) | ((data[offset + 2] & 255) << 16) |
                ((255 & data[offset + 3]) << 24);
    }

    public static int readVarint32(byte[] data, int offset, LegacyHandle handle) {
        // Fast path for single-byte varints (0 to 127); longer ones go to readVarint32Slow with
        // position already past the first byte.
        int position = offset + 1;
        byte b = data[offset];
        if (b >= 0) {
            handle.intValue = b;
            return position;
        }
        return readVarint32Slow(b, data, position, handle);
    }

    public static int readVarint64(byte[] data, int offset, LegacyHandle handle) {
        // Gathers seven bits per byte at shifts 0, 7, 14 and onward until a byte without the high
        // bit; AC 02 gives 44 | (2 << 7) = 300. The loop has no byte limit.
        int position = offset + 1;
        long first = data[offset];
        if (first >= 0) {
            handle.longValue = first;
            return position;
        }
        byte b = data[position];
        position++;
        // The second byte is consumed before the loop at shift 7, and the loop adds 7 for each
        // further byte.
        long value = (first & 127) | ((long) (b & 127) << 7);
        int shift = 7;
        while (b < 0) {
            b = data[position];
            shift += 7;
            value |= (long) (b & 127) << shift;
            position++;
        }
        handle.longValue = value;
        return position;
    }

    public static int readBytes(byte[] data, int offset, LegacyHandle handle) throws ProtoException {
        // The length must fit in the bytes after the prefix, else truncatedMessage is thrown
        // before anything is copied.
        int position = readVarint32(data, offset, handle);
        int length = handle.intValue;
        if (length < 0) {
            throw ProtoException.negativeSize();
        } else if (length > data.length - position) {
            throw ProtoException.truncatedMessage();
        } else if (length == 0) {
            // A zero length uses the shared ByteStrings.EMPTY value instead of copying.
            handle.object = ByteStrings.EMPTY;
            return position;
        } else {
            handle.object = ByteStrings.copyFrom(data, position, length);
            return position + length;
        }
    }

    public static int readPackedInt32(
            byte[] data, int offset, RepeatedList repeatedList, LegacyHandle legacyHandle)
            throws ProtoException {
        // Reads a byte-length prefix, then varints until that many bytes are used, adding each to
        // the list cast to RepeatedIntList; 03 01 AC 02 adds 1 and 300 and returns offset + 4. Any
        // other list type fails the cast with ClassCastException.
        int position = readVarint32(data, offset, legacyHandle);
        RepeatedIntList scalarSet =
                (RepeatedIntList) repeatedList;
        // end marks where the packed payload stops, counted from just past the prefix.
        int end = legacyHandle.intValue + position;
        while (position < end) {
            position =
                    readVarint32(data, position, legacyHandle);
            scalarSet.addInt(legacyHandle.intValue);
        }
        // A varint straddling end leaves position beyond it, which is reported as a truncated
        // message.
        if (position == end) {
            return position;
        }
        throw ProtoException.truncatedMessage();
    }

    public static int readRepeatedInt32(
            int tag,
            byte[] data,
            int offset,
            int endPos,
            RepeatedList repeatedList,
            LegacyHandle legacyHandle) {
        // Handles the unpacked form: a value, then another value for as long as the next varint
        // equals tag. The first value is read at offset, so the caller has already consumed the
        // first tag.
        RepeatedIntList scalarSet =
                (RepeatedIntList) repeatedList;
        int position = readVarint32(data, offset, legacyHandle);
        while (true) {
            scalarSet.addInt(legacyHandle.intValue);
            if (position >= endPos) {
                return position;
            }
            int next =
                    readVarint32(data, position, legacyHandle);
            if (tag != legacyHandle.intValue) {
                // A different tag ends the run; returning position, which is before that tag, lets
                // the caller read it again as the next field.
                return position;
            }
            position =
                    readVarint32(data, next, legacyHandle);
        }
    }

    // Stores a field with an unrecognised tag, switching on the wire type in its low three bits.
    public static int readUnknownField(
            int tag,
            byte[] data,
            int offset,
            int endPos,
            UnknownFields unknownFields,
            LegacyHandle legacyHandle)
            throws ProtoException {
        int position;
        // Field number zero is rejected whatever the wire type.
        if ((tag >>> 3) == 0) {
            throw ProtoException.invalidWireType();
        }
        // Wire types handled: 0 varint, 1 fixed 64-bit, 2 length-delimited, 3 start group, 5 fixed
        // 32-bit; 4, 6 and 7 reach invalidWireType.
        int wireType = tag & 7;
        if (wireType == 0) {
            position = readVarint64(data, offset, legacyHandle);
            unknownFields.addField(tag, legacyHandle.longValue);
            return position;
        } else if (wireType == 1) {
            unknownFields.addField(tag, readFixed64(data, offset));
            return offset + 8;
        } else if (wireType == 2) {
            position = readVarint32(data, offset, legacyHandle);
            int length = legacyHandle.intValue;
            if (length < 0) {
                throw ProtoException.negativeSize();
            } else if (length <= data.length - position) {
                unknownFields.addField(
                        tag,
                        length == 0
                                ? ByteStrings.EMPTY
                                : ByteStrings.copyFrom(data, position, length));
                return position + length;
            } else {
                throw ProtoException.truncatedMessage();
            }
        } else if (wireType != 3) {
            if (wireType == 5) {
                unknownFields.addField(tag, readFixed32(data, offset));
                return offset + 4;
            }
            throw ProtoException.invalidWireType();
        } else {
            // Keeps the field number and sets wire type 4; tag 0x0B (field 1, start group) gives
            // 0x08 | 4 = 0x0C.
            int endGroupTag = ((-8) & tag) | 4;
            int innerTag = 0;
            UnknownFields group =
                    UnknownFields.create();
            // Nested fields, nested groups included, go into a fresh set through recursion until
            // the matching end tag is read.
            while (offset < endPos) {
                offset = readVarint32(data, offset, legacyHandle);
                innerTag = legacyHandle.intValue;
                if (innerTag == endGroupTag) {
                    break;
                }
                offset = readUnknownField(innerTag, data, offset, endPos, group, legacyHandle);
            }
            // Running out of range before the end tag, or overshooting endPos, counts as an
            // invalid group.
            if (offset > endPos || innerTag != endGroupTag) {
                throw ProtoException.invalidEndGroup();
            }
            unknownFields.addField(tag, group);
            return offset;
        }
    }

    public static int readStringUtf8(byte[] data, int offset, LegacyHandle handle) throws ProtoException {
        // Same length handling as readString, but the text is produced by Utf8Decoder.decode from
        // position and length.
        int position = readVarint32(data, offset, handle);
        int length = handle.intValue;
        if (length < 0) {
            throw ProtoException.negativeSize();
        } else if (length == 0) {
            handle.object = "";
            return position;
        } else {
            handle.object = Utf8Decoder.decode(data, position, length);
            return position + length;
        }
    }

    public static int readRepeatedMessage(
            WireSchema schema,
            int fieldNumber,
            byte[] data,
            int startOffset,
            int endOffset,
            RepeatedList repeatedList,
            LegacyHandle handle)
            throws ProtoException {
        // Parses one length-prefixed message, then more while the next varint equals fieldNumber,
        // adding each to repeatedList. fieldNumber is compared with the whole tag varint, so the
        // caller passes the full tag.
        int nextOffset =
                readMessage(schema, data, startOffset, endOffset, handle);
        while (true) {
            repeatedList.add(handle.object);
            if (nextOffset >= endOffset) {
                return nextOffset;
            }
            int afterTag = readVarint32(data, nextOffset, handle);
            if (fieldNumber != handle.intValue) {
                // Returns the offset before the non-matching tag so the caller reads it again.
                return nextOffset;
            }
            nextOffset = readMessage(schema, data, afterTag, endOffset, handle);
        }
    }

    @Override
    public void finish(Object message) {
        ((Message) message).seal();
    }

    public static int readMessage(
            WireSchema schema,
            byte[] data,
            int startOffset,
            int endOffset,
            LegacyHandle handle)
            throws ProtoException {
        int messageLength;
        // Reads the length prefix inline (one byte on the fast path, else readVarint32Slow),
        // checks it fits before endOffset, then builds the message with the schema and stores it
        // in handle.object.
        int offset = startOffset + 1;
        int firstByte = data[startOffset];
        if (firstByte >= 0) {
            messageLength = firstByte;
        } else {
            offset =
                    readVarint32Slow(
                            firstByte, data, offset, handle);
            messageLength = handle.intValue;
        }
        // Checking against endOffset rather than data.length keeps an inner message within the
        // range of its enclosing one.
        if (messageLength < 0 || messageLength > endOffset - offset) {
            throw ProtoException.truncatedMessage();
        }
        Object message = schema.newInstance();
        int messageEnd = offset + messageLength;
        // mergeFrom sees only offset to messageEnd, and reading resumes at messageEnd afterwards.
        schema.mergeFrom(message, data, offset, messageEnd, handle);
        // makeImmutable runs before the message is placed in the handle for the caller.
        schema.makeImmutable(message);
        handle.object = message;
        return messageEnd;
    }

    public WireParser(ConstructorTag tag) {
    }

    public static int readMessageNoLength(
            WireSchema schema,
            byte[] data,
            int startOffset,
            int endOffset,
            int fieldNumber,
            LegacyHandle handle) {
        // For messages without a length prefix: the schema must be a GeneratedWireSchema, and its
        // parseMessage, given fieldNumber, decides where the message ends and returns that offset.
        GeneratedWireSchema generatedSchema =
                (GeneratedWireSchema) schema;
        Object instance = generatedSchema.newInstance();
        int nextOffset =
                generatedSchema.parseMessage(
                        instance, data, startOffset, endOffset, fieldNumber, handle);
        generatedSchema.makeImmutable(instance);
        handle.object = instance;
        return nextOffset;
    }
}
