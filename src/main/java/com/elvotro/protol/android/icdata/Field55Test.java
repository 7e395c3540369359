/*
 * Parses a hex string of BER-TLV data into a list of TlvData entries, each holding a hex tag,
 * length and value. parseFiled55Data walks the bytes with a single index: getTag reads one or two
 * tag bytes, getLen reads the short or long length form, and getValue copies the value. Before
 * each read it checks that enough bytes remain. It stops at the first truncated entry or negative
 * length instead of throwing, and returns the entries parsed so far.
 */
package com.elvotro.protol.android.icdata;

import com.elvotro.android.ftf.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Field55Test {

    /**
     * Line break used to split printHex output into rows of 16 bytes.
     */
    private static final String LINE_SP = System.getProperty("line.separator");

    // sample field 55 TLV data; the trailing tag 71 (length 0xC8) is padded with zero bytes up to 236 bytes
    public static final byte[] BYTES = Arrays.copyOf(new byte[]{
            (byte)0x9f, (byte)0x10, (byte)0x08, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
            (byte)0x9a, (byte)0x03, (byte)0x11, (byte)0x12, (byte)0x08, (byte)0x9c, (byte)0x01, (byte)0x00, (byte)0x9f, (byte)0x02, (byte)0x06, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x10, (byte)0x00, (byte)0x00, (byte)0x5f,
            (byte)0x2a, (byte)0x02, (byte)0x01, (byte)0x11, (byte)0x71, (byte)0x81, (byte)0xc8
    }, 236);

    public static byte[] getTag(int currentIndex, byte[] bytes55) {
        byte tag = bytes55[currentIndex];
        // Low five bits all set mark a two-byte tag, so 9F 02 gives two bytes and 9A gives one; at
        // most two bytes are ever read.
        if ((0x1f & tag) == 31) {
            return new byte[]{bytes55[currentIndex], bytes55[currentIndex + 1]};
        } else {
            return new byte[]{bytes55[currentIndex]};
        }
    }

    public static byte[] getLen(int currentIndex, byte[] bytes55) {
        byte _len = bytes55[currentIndex];
        byte[] len = null;
        // With the high bit clear, the byte itself is the length. Otherwise its low seven bits
        // count the length bytes that follow, and the array keeps the first byte too, so 82 01 2C
        // yields three bytes.
        if ((0x80 & _len) == 0) {
            len = new byte[]{bytes55[currentIndex]};
        } else {
            len = new byte[(0x7f & _len) + 1];
            System.arraycopy(bytes55, currentIndex, len, 0, (0x7f & _len) + 1);
        }

        return len;
    }

    public static List<TlvData> parseFiled55Data(String field55Data) {
        byte[] bytes55 = Util.hexStringToByteArray(field55Data);
        int currentIndex = 0;
        List<TlvData> list = new ArrayList<TlvData>();
        while (currentIndex < bytes55.length) {
            int tagSize = (0x1f & bytes55[currentIndex]) == 31 ? 2 : 1;
            // Stops when no byte is left for the length after the tag, as with a lone trailing
            // tag.
            if (tagSize >= bytes55.length - currentIndex) {
                break;
            }
            byte[] tag = getTag(currentIndex, bytes55);
            currentIndex += tag.length;
            byte lenByte = bytes55[currentIndex];
            // The length size is computed ahead of the read so getLen never reads past the end.
            int lenSize = (0x80 & lenByte) == 0 ? 1 : (0x7f & lenByte) + 1;
            if (lenSize > bytes55.length - currentIndex) {
                break;
            }
            byte[] len = getLen(currentIndex, bytes55);
            currentIndex += len.length;
            int valueLen = 0;
            // Long-form bytes after the first are combined big-endian: 82 01 2C gives 0x012C =
            // 300. Four or more length bytes can overflow into a negative value, which the check
            // below rejects.
            if (len.length == 1) {
                valueLen = len[0];
            } else {
                for (int i = 1; i < len.length; i++) {
                    valueLen = (valueLen << 8) | (len[i] & 0xff);
                }
            }
            if (valueLen < 0 || valueLen > bytes55.length - currentIndex) {
                break;
            }
            byte[] value = getValue(currentIndex, bytes55, valueLen);
            currentIndex += value.length;
            // All three parts are stored as hex strings, and len keeps the raw length bytes, not
            // the decoded number.
            TlvData tlvData = new TlvData(Util.BinToHex(tag, 0, tag.length), Util.BinToHex(len, 0, len.length), Util.BinToHex(value, 0, value.length));
            list.add(tlvData);
        }
        return list;
    }

    public static byte[] getValue(int currentIndex, byte[] bytes55, int valueLen) {
        // Callers must ensure valueLen bytes remain; parseFiled55Data checks this before calling.
        byte[] value = new byte[valueLen];
        System.arraycopy(bytes55, currentIndex, value, 0, valueLen);
        return value;
    }

    private static void printHex(byte[] bytes) {
        String info = "";
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            // Maps a signed byte to 0 to 255, so -1 becomes 255, before hex formatting with a
            // leading zero pad.
            int d = b < 0 ? b + 256 : b;
            String x = Integer.toHexString(d);
            if (x.length() == 1) {
                x = "0" + x;
            }
            info += x;
            info += " ";
            if ((i + 1) % 16 == 0) {
                info += LINE_SP;
            }
        }
    }
}
