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

    public static final Parser instance = new WireParser();

    public static int readString(byte[] data, int i, LegacyHandle handle) throws ProtoException {
        int position = readVarint32(data, i, handle);
        int length = handle.intValue;
        if (length < 0) {
            throw ProtoException.negativeSize();
        } else if (length == 0) {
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
        String json;
        if (rtbConfig == null) {
            json = "";
        } else {
            json = "";
            JSONArray allRules = rtbConfig.optJSONArray(format);
            if (allRules != null) {
                for (int i = 0; i < allRules.length(); ++i) {
                    JSONObject currentRule = allRules.optJSONObject(i);
                    if (currentRule == null) {
                        continue;
                    }

                    JSONArray includingArray = currentRule.optJSONArray("including");
                    JSONArray excludingArray = currentRule.optJSONArray("excluding");
                    if (matchesAnyRegex(includingArray, originalAdUnitId)
                            && !matchesAnyRegex(excludingArray, originalAdUnitId)) {
                        return currentRule.optString("effective_ad_unit_id", "");
                    }
                }
            }
        }
        return json;
    }

    public static boolean matchesAnyRegex(JSONArray jsonArr, String str) {
        if (jsonArr != null && str != null) {

            for (int k = 0; k < jsonArr.length(); k++) {
                String regexStr = jsonArr.optString(k);
                try {
                    Pattern pattern = Pattern.compile(regexStr);
                    Matcher matchedObj = pattern.matcher(str);
                    if (matchedObj.lookingAt()) return true;

                } catch (PatternSyntaxException e) {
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
        RequestTask requestTask =
                new RequestTask(context, type, adFormatId, adFormatStr, format_type, listener);
        ParseResult result;
        try {
            result = requestTask.results.poll(50000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            result = null;
            requestTask.log(2009, requestTask.tag, e);
        }
        requestTask.log(3004, requestTask.tag, null);
        if (result != null) {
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

    public static long readFixed64(byte[] data, int i) {
        return (data[i] & 255L)
                | ((data[i + 1] & 255L) << 8)
                | ((data[i + 2] & 255L) << 16)
                | ((data[i + 3] & 255L) << 24)
                | ((data[i + 4] & 255L) << 32)
                | ((data[i + 5] & 255L) << 40)
                | ((data[i + 6] & 255L) << 48)
                | ((255L & data[i + 7]) << 56);
    }

    public static int mixHash(int i) {
        return (int) (Integer.rotateLeft((int) (i * (-862048943L)), 15) * 461845907L);
    }

    // Continues a varint whose first byte had the high bit set; bytes beyond the fifth are skipped.
    public static int readVarint32Slow(int firstByte, byte[] data, int position, LegacyHandle handle) {
        int end;
        int topBits;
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
                topBits = b4 << 28;
                end = next;
                handle.intValue = topBits | partial;
                return end;
            } else {
                partial |= (b4 & 127) << 28;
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
            topBits = b3 << 21;
            end = position;
        }
        handle.intValue = topBits | lowBits;
        return end;
    }

    @Override
    public Registry[] registries() {
        return new Registry[]{new DefaultRegistry()};
    }

    // A bundle holding several certificates is cut at each marker; any other value is read as a file path.
    @SneakyThrows
    public static Certificate[] parseCertificates(String domain) {
        CertificateFactory instance = CertificateFactory.getInstance(StringDecoder.decode("", ""));
        Vector<Certificate> certificates = new Vector<>();
        if (VpnProfile.isBundle(domain)) {
            int index = domain.indexOf(StringDecoder.decode("", ""));
            do {
                int start = Math.max(0, index);
                certificates.add(
                        instance.generateCertificate(
                                new ByteArrayInputStream(
                                        domain.substring(start).getBytes())));
                index = domain.indexOf(StringDecoder.decode("", ""), start + 1);
            } while (index > 0);
            return certificates.toArray(new Certificate[certificates.size()]);
        }
        return new Certificate[]{
                instance.generateCertificate(
                        new FileInputStream(domain))};
    }

    public static int readFixed32(byte[] data, int i) {
        return (255 & data[i]) | ((data[i + 1] & 255) << 8) | ((data[i + 2] & 255) << 16) |
                ((255 & data[i + 3]) << 24);
    }

    public static int readVarint32(byte[] data, int i, LegacyHandle handle) {
        int position = i + 1;
        byte b = data[i];
        if (b >= 0) {
            handle.intValue = b;
            return position;
        }
        return readVarint32Slow(b, data, position, handle);
    }

    public static int readVarint64(byte[] data, int i, LegacyHandle handle) {
        int position = i + 1;
        long j = data[i];
        if (j >= 0) {
            handle.longValue = j;
            return position;
        }
        byte b = data[position];
        position++;
        long value = (j & 127) | ((long) (b & 127) << 7);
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

    public static int readBytes(byte[] data, int i, LegacyHandle handle) throws ProtoException {
        int position = readVarint32(data, i, handle);
        int length = handle.intValue;
        if (length < 0) {
            throw ProtoException.negativeSize();
        } else if (length > data.length - position) {
            throw ProtoException.truncatedMessage();
        } else if (length == 0) {
            handle.object = ByteStrings.EMPTY;
            return position;
        } else {
            handle.object = ByteStrings.copyFrom(data, position, length);
            return position + length;
        }
    }

    public static int readPackedInt32(
            byte[] data, int i, RepeatedList repeatedList, LegacyHandle legacyHandle)
            throws ProtoException {
        int position = readVarint32(data, i, legacyHandle);
        RepeatedIntList scalarSet =
                (RepeatedIntList) repeatedList;
        int allocationSize = legacyHandle.intValue + position;
        while (position < allocationSize) {
            position =
                    readVarint32(data, position, legacyHandle);
            scalarSet.addInt(legacyHandle.intValue);
        }
        if (position == allocationSize) {
            return position;
        }
        throw ProtoException.truncatedMessage();
    }

    public static int readRepeatedInt32(
            int i,
            byte[] data,
            int offset,
            int endPos,
            RepeatedList repeatedList,
            LegacyHandle legacyHandle) {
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
            if (i != legacyHandle.intValue) {
                return position;
            }
            position =
                    readVarint32(data, next, legacyHandle);
        }
    }

    // Stores a field with an unrecognised tag, switching on the wire type in its low three bits.
    public static int readUnknownField(
            int i,
            byte[] data,
            int offset,
            int endPos,
            UnknownFields unknownFields,
            LegacyHandle legacyHandle)
            throws ProtoException {
        int position;
        if ((i >>> 3) == 0) {
            throw ProtoException.invalidWireType();
        }
        int wireType = i & 7;
        if (wireType == 0) {
            position = readVarint64(data, offset, legacyHandle);
            unknownFields.addField(i, legacyHandle.longValue);
            return position;
        } else if (wireType == 1) {
            unknownFields.addField(i, readFixed64(data, offset));
            return offset + 8;
        } else if (wireType == 2) {
            position = readVarint32(data, offset, legacyHandle);
            int length = legacyHandle.intValue;
            if (length < 0) {
                throw ProtoException.negativeSize();
            } else if (length <= data.length - position) {
                unknownFields.addField(
                        i,
                        length == 0
                                ? ByteStrings.EMPTY
                                : ByteStrings.copyFrom(data, position, length));
                return position + length;
            } else {
                throw ProtoException.truncatedMessage();
            }
        } else if (wireType != 3) {
            if (wireType == 5) {
                unknownFields.addField(i, readFixed32(data, offset));
                return offset + 4;
            }
            throw ProtoException.invalidWireType();
        } else {
            int endGroupTag = ((-8) & i) | 4;
            int tag = 0;
            UnknownFields createEmptySet =
                    UnknownFields.create();
            while (offset < endPos) {
                offset = readVarint32(data, offset, legacyHandle);
                tag = legacyHandle.intValue;
                if (tag == endGroupTag) {
                    break;
                }
                offset = readUnknownField(tag, data, offset, endPos, createEmptySet, legacyHandle);
            }
            if (offset > endPos || tag != endGroupTag) {
                throw ProtoException.invalidEndGroup();
            }
            unknownFields.addField(i, createEmptySet);
            return offset;
        }
    }

    public static int readStringUtf8(byte[] data, int i, LegacyHandle handle) throws ProtoException {
        int position = readVarint32(data, i, handle);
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
        int nextOffset =
                readMessage(schema, data, startOffset, endOffset, handle);
        while (true) {
            Object messageField = handle.object;
            repeatedList.add(messageField);
            if (nextOffset >= endOffset) {
                return nextOffset;
            }
            int tag = readVarint32(data, nextOffset, handle);
            if (fieldNumber != handle.intValue) {
                return nextOffset;
            }
            nextOffset = readMessage(schema, data, tag, endOffset, handle);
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
        if (messageLength < 0 || messageLength > endOffset - offset) {
            throw ProtoException.truncatedMessage();
        }
        Object newInstance = schema.newInstance();
        int messageEnd = offset + messageLength;
        schema.mergeFrom(newInstance, data, offset, messageEnd, handle);
        schema.makeImmutable(newInstance);
        handle.object = newInstance;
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
