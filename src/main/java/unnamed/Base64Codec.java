/*
 * Converts between raw bytes and standard Base64 text, using the A–Z, a–z, 0–9, '+', '/' alphabet
 * with '=' padding. A static initializer fills two lookup tables before any call. ENCODE_TABLE
 * maps each 6-bit value to its character, and DECODE_TABLE maps characters back, with -1 for
 * anything outside the alphabet. Encoding packs every three input bytes into four characters and
 * can break the output into 76-character lines, each ended by LINE_SEPARATOR. Decoding first drops
 * every byte that is neither in the alphabet nor '=', then unpacks groups of four characters.
 */
package unnamed;

public class Base64Codec {

    /**
     * Bytes written after each full 76-character line when chunked output is requested; their
     * length is counted into the output size.
     */
    final static byte[] LINE_SEPARATOR;

    static {
        LINE_SEPARATOR = "\r\n".getBytes();
    }

    public byte[] decodeBytes(byte[] input) {
        return decode(input);
    }

    public byte[] encodeBytes(byte[] input) {
        return encodeWithOptions(input, false);
    }

    private static byte[] DECODE_TABLE = new byte[255];
    private static byte[] ENCODE_TABLE = new byte[64];
    /**
     * Padding '=' counts as valid here even though DECODE_TABLE has no entry for it, so
     * stripNonBase64 keeps padding for decode to detect.
     */
    private static boolean isValidBase64Byte(byte b) {
        if (b == 0x3D) {  //'='
            return true;
        }

        return DECODE_TABLE[b] != -1;
    }

    static {
        int index;
        // Every slot starts at -1 so non-alphabet bytes stand out; the loops below overwrite only
        // the 64 alphabet characters, e.g. 'C' becomes 2, 'c' 28 and '3' 55.
        for (index = 0; index < 255; index++) {
            DECODE_TABLE[index] = -1;
        }
        for (index = 'Z'; index >= 'A'; index--) {
            DECODE_TABLE[index] = (byte) (index - 'A');
        }
        for (index = 'z'; index >= 'a'; index--) {
            DECODE_TABLE[index] = (byte) (index - 'a' + 26);
        }
        for (index = '9'; index >= '0'; index--) {
            DECODE_TABLE[index] = (byte) (index - '0' + 52);
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        // populate the ENCODE_TABLE so we can convert from the number to the character
        for (index = 0; index <= 25; index++) {
            ENCODE_TABLE[index] = (byte) ('A' + index);
        }
        // i restarts at zero for each range, so index 26 yields 'a' and index 52 yields '0'.
        int i = 0;
        for (index = 26; index <= 51; index++, i++) {
            ENCODE_TABLE[index] = (byte) ('a' + i);
        }
        i = 0;
        for (index = 52; index <= 61; index++, i++) {
            ENCODE_TABLE[index] = (byte) ('0' + i);
        }
        ENCODE_TABLE[62] = (byte) '+';
        ENCODE_TABLE[63] = (byte) '/';
    }

    public static byte[] encode(byte[] in) {
        return encodeWithOptions(in, false);
    }

    public static byte[] encodeWithOptions(byte[] in, boolean isChunked) {

        // Four characters per full 3-byte group plus four for any partial group, e.g. 5 input
        // bytes give 4 + 4 = 8 characters.
        int oDataLen = (in.length * 8 / 24) * 4 + ((in.length * 8) % 24 != 0 ? 4 : 0);
        // One separator per started 76-character line: 57 bytes make exactly 76 characters, so one
        // CR LF is added for 78 in total.
        int chunksCount = isChunked
                ? (LINE_SEPARATOR.length == 0 ? 0 : (int) Math.ceil(oDataLen / 76.0f)) : 0;
        oDataLen += chunksCount * LINE_SEPARATOR.length;

        byte[] out = new byte[oDataLen];
        // nextSafeChunk is the output offset where the next separator goes, and chunksPos counts
        // separators already written.
        int opos = 0, nextSafeChunk = 76, ip = 0, chunksPos = 0;
        int blockCount = (in.length * 8) / 24;
        int leftoverBits = (in.length * 8) % 24;

        // encode the main blocks
        for (int i = 0; i < blockCount; i++) {
            byte d1 = in[ip++];
            byte d2 = in[ip++];
            byte d3 = in[ip++];

            byte d4 = (byte) (d2 & 0xF);
            byte d5 = (byte) (d1 & 0x3);
            // Shifting a negative byte sign-extends, so for values of 0x80 and above the XOR
            // clears the copied sign bits: 0xFF >> 2 is -1, and -1 ^ 0xC0 cast to byte is 0x3F,
            // the top six bits; e2 and e3 do the same for the top four and two bits.
            byte e1 = ((d1 & ~0x7F) == 0) ? (byte) (d1 >> 2) : (byte) ((d1 >> 2) ^ 0xC0);
            byte e2 = ((d2 & ~0x7F) == 0) ? (byte) (d2 >> 4) : (byte) ((d2 >> 4) ^ 0xF0);
            byte e3 = ((d3 & ~0x7F) == 0) ? (byte) (d3 >> 6) : (byte) ((d3 >> 6) ^ 0xFC);

            // Each character takes six bits: "Man" (0x4D 0x61 0x6E) gives 19, 16|6 = 22, 4|1 = 5
            // and 0x6E & 0x3F = 46, i.e. "TWFu".
            out[opos++] = ENCODE_TABLE[e1];
            out[opos++] = ENCODE_TABLE[e2 | (d5 << 4)];
            out[opos++] = ENCODE_TABLE[e3 | (d4 << 2)];
            out[opos++] = ENCODE_TABLE[d3 & 0x3F];

            // Groups are four characters and 76 is a multiple of four, so opos lands exactly on
            // each boundary.
            if (isChunked && opos == nextSafeChunk) {
                System.arraycopy(LINE_SEPARATOR, 0, out, opos, LINE_SEPARATOR.length);
                opos += LINE_SEPARATOR.length;
                chunksPos++;
                // After the first separator the next one goes at 76 * 2 + 2 = 154.
                nextSafeChunk = 76 * (chunksPos + 1) + chunksPos * LINE_SEPARATOR.length;
            }
        }

        // process the end for the leftover bits
        if (leftoverBits == 8) {
            // one byte left
            byte d1 = in[ip++];
            // One leftover byte gives its top six bits, then its low two bits shifted up, then two
            // '=' characters.
            byte d5 = (byte) (d1 & 0x3);
            byte e1 = ((d1 & ~0x7F) == 0) ? (byte) (d1 >> 2) : (byte) ((d1 >> 2) ^ 0xC0);

            out[opos++] = ENCODE_TABLE[e1];
            out[opos++] = ENCODE_TABLE[d5 << 4];
            out[opos++] = '=';
            out[opos++] = '=';
        } else if (leftoverBits == 16) {
            // two bytes left

            byte d1 = in[ip++];
            byte d2 = in[ip++];
            // Two leftover bytes give three data characters, the last holding the second byte's
            // low nibble shifted up by two, and one '='.
            byte d4 = (byte) (d2 & 0xF);
            byte d5 = (byte) (d1 & 0x3);
            byte e1 = ((d1 & ~0x7F) == 0) ? (byte) (d1 >> 2) : (byte) ((d1 >> 2) ^ 0xC0);
            byte e2 = ((d2 & ~0x7F) == 0) ? (byte) (d2 >> 4) : (byte) ((d2 >> 4) ^ 0xF0);

            out[opos++] = ENCODE_TABLE[e1];
            out[opos++] = ENCODE_TABLE[e2 | (d5 << 4)];
            out[opos++] = ENCODE_TABLE[d4 << 2];
            out[opos++] = '=';
        }

        // A final line shorter than 76 characters got no separator in the loop, so one fills the
        // slots reserved at the end; e.g. 3 input bytes give four characters plus CR LF in a
        // 6-byte array.
        if (isChunked && chunksPos < chunksCount) {
            System.arraycopy(LINE_SEPARATOR, 0, out, oDataLen - LINE_SEPARATOR.length, LINE_SEPARATOR.length);
        }

        return out;
    }

    public static byte[] decode(byte[] data) {
        byte[] bytes;
        byte b1, b2, b3, b4;

        // Separators and other non-alphabet bytes are removed first because the arithmetic below
        // assumes groups of four.
        data = stripNonBase64(data);

        int dataLen = data.length;
        if (dataLen == 0) {
            bytes = new byte[0];
        } else {

            int blocksCount = dataLen / 4;
            int tmpLen = dataLen;
            // Trailing '=' are excluded from the count; input made only of '=' returns an empty
            // array.
            while (0x3D == data[tmpLen - 1]) {
                if (--tmpLen == 0) {
                    return new byte[0];
                }
            }
            // Each group yields one byte fewer than its non-padding characters: "TWFu" gives 4 - 1
            // = 3 bytes, "TQ==" gives 2 - 1 = 1.
            int oDataLen = tmpLen - blocksCount;
            bytes = new byte[oDataLen];
            int d = 0;
            int data_index = 0;
            for (int i = 0; i < blocksCount; i++) {
                data_index = i * 4;
                b3 = data[data_index + 2];
                b4 = data[data_index + 3];

                b1 = DECODE_TABLE[data[data_index]];
                b2 = DECODE_TABLE[data[data_index + 1]];

                // A '=' in third place means the group holds one real byte; a '=' only in fourth
                // place means two.
                if (b3 == 0x3D || b4 == 0x3D) {
                    if (b3 == 0x3D) {
                        // The byte cast drops whatever b1 << 2 pushes past eight bits, leaving six
                        // bits from b1 and two from b2.
                        bytes[d++] = (byte) ((b1 << 2) | (b2 >> 4));
                    } else if (b4 == 0x3D) {
                        b3 = DECODE_TABLE[b3];
                        bytes[d++] = (byte) ((b1 << 2) | (b2 >> 4));
                        bytes[d++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                    }
                } else {
                    b3 = DECODE_TABLE[b3];
                    b4 = DECODE_TABLE[b4];
                    bytes[d++] = (byte) ((b1 << 2) | (b2 >> 4));
                    bytes[d++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                    // The cast keeps only b3's low two bits, moved to the top of the byte, joined
                    // with b4's six bits.
                    bytes[d++] = (byte) (b4 | (b3 << 6));
                }

                // Moves the write position to the start of the next group's three bytes.
                d = (i + 1) * 3;
            }
        }

        return bytes;
    }

    static byte[] stripNonBase64(byte[] data) {
        byte[] newData = new byte[data.length];
        int bytesCount = 0;

        for (int i = 0; i < data.length; i++) {
            if (isValidBase64Byte(data[i])) {
                newData[bytesCount++] = data[i];
            }
        }
        byte[] strippedData = new byte[bytesCount];
        System.arraycopy(newData, 0, strippedData, 0, bytesCount);

        return strippedData;
    }
}
