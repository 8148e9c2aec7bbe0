package com.cyrabex.qpossdk.utils;

import java.io.UnsupportedEncodingException;

/**
 * A Base64 Encoder/Decoder.
 */
public class Base64 {

    /**
     * Line separator for encoding.
     */
    private static byte[] LINE_SEPARATOR = "\r\n".getBytes();

    /**
     * BASE64 decoding table.
     */
    private static byte[] DECODE_TABLE = new byte[255];


    /**
     * BASE64 encoding table.
     */
    private static byte[] ENCODE_TABLE = new byte[64];


    /**
     * Static initialization of the decoding table.
     */
    static {
        for (int i = 0; i < 255; i++) {
            DECODE_TABLE[i] = (byte) 0xFF;
        }

        for (int i = 90; i >= 65; i--) {
            DECODE_TABLE[i] = (byte) (i - 65);
        }

        for (int i = 122; i >= 97; i--) {
            DECODE_TABLE[i] = (byte) (i - 97 + 26);
        }

        for (int i = 57; i >= 48; i--) {
            DECODE_TABLE[i] = (byte) (i - 48 + 52);
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        // INITIALIZE THE ENCODING TABLE
        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (byte) ('A' + i);
        }

        for (int i = 0, j = 26; i <= 25; i++, j++) {
            ENCODE_TABLE[j] = (byte) ('a' + i);
        }

        for (int i = 0, j = 52; i <= 9; i++, j++) {
            ENCODE_TABLE[j] = (byte) ('0' + i);
        }

        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }


    /**
     * Returns whether or not the <code>b</code> is base64 byte.
     */
    private static boolean isBase64Byte(byte b) {
        if (b == '=') {
            return true;
        } else if (b < 0 || DECODE_TABLE[b] == -1) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Test method for this class.
     */
    public static void main(String[] args) {
        byte bt[];
        byte xjb[] = "MTE2LjQ2Mzg0NzU1MDg0".getBytes();

        bt = Base64.decode(xjb);

        String temp = new String(bt);
        System.out.println(temp);
    }


    /**
     * Returns true whether or not the byte array is base64 byte pattern.
     *
     * <p>
     * All char in <code>bytes</code> is the base64 character. " \n", "\r", "\t" and " " is ignored.
     *
     * @return condition
     * @param bytes target
     */
    public static boolean isArrayByteBase64(byte[] bytes) {

        {
            byte[] arrayOctet = bytes;
            byte bt;
            byte temp[] = new byte[bytes.length];
            int index = 0;
            for (int i = 0; i < arrayOctet.length; i++) {
                bt = arrayOctet[i];
                switch (bt) {
                case ' ':
                case '\r':
                case '\t':
                case '\n':
                    break;
                default:
                    temp[index++] = arrayOctet[i];
                }
            }
            arrayOctet = new byte[index];
            System.arraycopy(temp, 0, arrayOctet, 0, index);
            bytes = arrayOctet;
        }

        if (bytes.length == 0) {
            return true;
        }

        for (int i = 0; i < bytes.length; i++) {
            if (isBase64Byte(bytes[i]) == false) {
                return false;
            }
        }

        return true;
    }


    /**
     * Encodes binary data using the base64 algorithm but does not chunk the output.
     *
     * @return base64 byte array.
     * @param binaryData binary data
     */
    public static byte[] encodeBase64(byte[] binaryData) {
        return encodeBase64(binaryData, false);
    }


    /**
     * Encodes binary data using the base64 algorithm and chunks the encoded output into 76
     * characters long enclosed <code>LINE_SEPARATOR</code>s.
     *
     * @return base64 byte array.
     * @param binaryData binary data
     */
    public static byte[] encodeBase64Chunked(byte[] binaryData) {
        return encodeBase64(binaryData, true);
    }


    /**
     * Encodes binary data using the base64 algorithm but does not chunk the output.
     */
    public static byte[] encode(byte[] binaryData) {
        return encodeBase64(binaryData, false);
    }


    /**
     * Decodes Base64 data into octects.
     *
     * @return Array containing decoded data.
     * @param base64Data Byte array containing Base64 data
     */
    public static byte[] decode(byte[] base64Data) {
        return decodeBase64(base64Data);
    }


    /**
     * Encodes binary data using the base64 algorithm, optionally chunking the output into 76 character
     * blocks.
     *
     * @return Base64-encoded data.
     * @param pArray Binary data to base64 encode.
     * @param chunked if ture then chunk the output into 76 character blocks
     */
    public static byte[] encodeBase64(byte[] pArray, boolean chunked) {
        int bitLen = pArray.length << 3;
        int pLen = bitLen % 24; // bits left after the full 24-bit groups
        int nbrTriplets = bitLen / 24;
        int oLen;

        if (pLen != 0) {
            oLen = (nbrTriplets + 1) << 2;
        } else {
            oLen = nbrTriplets << 2;
        }

        int nbrChunks = 0;

        if (chunked) {
            nbrChunks = (LINE_SEPARATOR.length == 0 ? 0 : (int) Math.ceil((float) oLen / 76));
            oLen += nbrChunks * LINE_SEPARATOR.length;
        }

        byte[] out = new byte[oLen];
        int i;
        int chunk = 0;
        int lineBreakOffset = 76;
        int chunkedCount = 0;

        for (i = 0; i < nbrTriplets; i++) {
            int index = i * 3;
            byte first = pArray[index];
            byte second = pArray[index + 1];
            byte third = pArray[index + 2];

            byte secondLow = (byte) (second & 0xF);
            byte firstLow = (byte) (first & 0x3);
            byte firstHigh;
            byte secondHigh;
            byte thirdHigh;

            if ((first & (byte) 0x80) == (byte) 0) {
                firstHigh = (byte) (first >> 2);
            } else {
                firstHigh = (byte) ((first >> 2) ^ 0xC0);
            }

            if ((second & (byte) 0x80) == (byte) 0) {
                secondHigh = (byte) (second >> 4);
            } else {
                secondHigh = (byte) ((second >> 4) ^ 0xF0);
            }

            if ((third & (byte) 0x80) == (byte) 0) {
                thirdHigh = (byte) (third >> 6);
            } else {
                thirdHigh = (byte) ((third >> 6) ^ 0xFC);
            }

            out[chunk + 0] = ENCODE_TABLE[firstHigh];
            out[chunk + 1] = ENCODE_TABLE[secondHigh | (firstLow << 4)];
            out[chunk + 2] = ENCODE_TABLE[(secondLow << 2) | thirdHigh];
            out[chunk + 3] = ENCODE_TABLE[third & 0x3F];
            chunk += 4;

            if (chunked && (chunk == lineBreakOffset)) {
                chunkedCount++;
                lineBreakOffset = 76 * (chunkedCount + 1) + chunkedCount * LINE_SEPARATOR.length;
                System.arraycopy(LINE_SEPARATOR, 0, out, chunk, LINE_SEPARATOR.length);
                chunk += LINE_SEPARATOR.length;
            }
        }

        int tail = i * 3;
        if (pLen == 8) {
            byte first = pArray[tail];
            byte firstLow = (byte) (first & 0x3);
            byte firstHigh;

            if ((first & (byte) 0x80) == (byte) 0) {
                firstHigh = (byte) (first >> 2);
            } else {
                firstHigh = (byte) ((first >> 2) ^ 0xC0);
            }

            out[chunk] = ENCODE_TABLE[firstHigh];
            out[chunk + 1] = ENCODE_TABLE[firstLow << 4];
            out[chunk + 2] = (byte) '=';
            out[chunk + 3] = (byte) '=';
        } else if (pLen == 16) {
            byte first = pArray[tail];
            byte second = pArray[tail + 1];

            byte secondLow = (byte) (second & 0xF);
            byte firstLow = (byte) (first & 0x3);
            byte firstHigh;
            byte secondHigh;

            if ((first & (byte) 0x80) == (byte) 0) {
                firstHigh = (byte) (first >> 2);
            } else {
                firstHigh = (byte) ((first >> 2) ^ 0xC0);
            }

            if ((second & (byte) 0x80) == (byte) 0) {
                secondHigh = (byte) (second >> 4);
            } else {
                secondHigh = (byte) ((second >> 4) ^ 0xF0);
            }

            out[chunk] = ENCODE_TABLE[firstHigh];
            out[chunk + 1] = ENCODE_TABLE[secondHigh | (firstLow << 4)];
            out[chunk + 2] = ENCODE_TABLE[secondLow << 2];
            out[chunk + 3] = '=';
        }

        if (chunked && (chunkedCount < nbrChunks)) {
            System.arraycopy(LINE_SEPARATOR, 0, out, out.length - LINE_SEPARATOR.length,
                LINE_SEPARATOR.length);
        }

        return out;
    }


    /**
     * Decodes Base64 data into octets.
     *
     * @return Array containing decoded data.
     * @param pArray A byte array containing Base64 character data
     */
    public static byte[] decodeBase64(byte[] pArray) {

        // BETTER TO MAKE A COPY THEN TO ALTER THE PARM
        {
            byte[] arrayOctet = pArray;
            byte bt;
            byte temp[] = new byte[pArray.length];
            int index = 0;
            for (int i = 0; i < arrayOctet.length; i++) {
                bt = arrayOctet[i];

                if (isBase64Byte(bt)) {
                    temp[index++] = arrayOctet[i];
                }
            }
            arrayOctet = new byte[index];
            System.arraycopy(temp, 0, arrayOctet, 0, index);
            pArray = arrayOctet;
        }

        if (pArray.length == 0) {
            return new byte[0];
        }

        int numberQuadruple = (pArray.length / 4);
        int encodedIndex = 0;

        // CALCULATE ANY CHARS THAT SHOULD NOT BE CONSIDERED
        // I.E., ARE BEYOND THE '=' CHARS
        int lastData = pArray.length;

        while (pArray[lastData - 1] == '=') {
            if (--lastData == 0) {
                return new byte[0];
            }
        }

        byte[] out = new byte[lastData - numberQuadruple];

        for (int i = 0; i < numberQuadruple; i++) {
            int dataIndex = i << 2; // MULTIPLY BY 4

            byte third = pArray[dataIndex + 2];
            byte fourth = pArray[dataIndex + 3];
            byte value1 = DECODE_TABLE[pArray[dataIndex]];
            byte value2 = DECODE_TABLE[pArray[dataIndex + 1]];

            if ((third == '=') || (fourth == '=')) // CHECK FOR PAD CHARS
            {
                if (third == '=') {
                    out[encodedIndex] = (byte) ((value1 << 2) | (value2 >> 4));
                } else if (fourth == '=') // ONLY THE LAST ONE!
                {
                    // GET 3RD BYTE
                    byte value3 = DECODE_TABLE[third];
                    out[encodedIndex] = (byte) ((value1 << 2) | (value2 >> 4));
                    out[encodedIndex + 1] = (byte) (((value2 & 0xF) << 4) | ((value3 >> 2) & 0xF));
                }
            } else {
                // PAD CHARS NOT FOUND SO 3 QUAD
                byte value3 = DECODE_TABLE[third];
                byte value4 = DECODE_TABLE[fourth];
                out[encodedIndex] = (byte) ((value1 << 2) | (value2 >> 4));
                out[encodedIndex + 1] = (byte) (((value2 & 0xF) << 4) | ((value3 >> 2) & 0xF));
                out[encodedIndex + 2] = (byte) ((value3 << 6) | value4);
            }
            encodedIndex += 3;
        }

        return out;
    }


    public static String decode(String binaryData) throws UnsupportedEncodingException {
        // 防止字符串太下无法substring
        if (binaryData.length() < 40) {
            return "";
        }

        try {
            binaryData = new String(Base64.decode(binaryData.getBytes("UTF-8")));
            // 去除开头的40个字符后再解码一次
            binaryData = binaryData.substring(40, binaryData.length());
            binaryData = new String(Base64.decode(binaryData.getBytes("UTF-8")));
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return "";
        }

        return binaryData;
    }

}
