/*
 * Converts between bytes and Base64 text. encode packs every 3 input bytes into 4 alphabet
 * characters. decode reverses this and returns null on malformed input.
 */
package codec;

import java.io.UnsupportedEncodingException;

public final class Base64 {

    /**
     * Indexed by a 6-bit value from 0 to 63 to get the output character byte.
     */
    public static final byte BASE64_ALPHABET[] = new byte[]{65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81,
            82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111,
            112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};

    public static byte[] decode(String in) {
        int len = in.length();

        // Strip trailing padding and whitespace
        while (len > 0) {
            char checkByte = in.charAt(len - 1);
            if (checkByte != '=' && checkByte != '\n'
                    && checkByte != '\r' && checkByte != ' '
                    && checkByte != '\t')
                break;
            len--;
        }
        // Upper bound on output size, computed in long so large lengths cannot overflow. For
        // example, 8 characters give 8*6/8 = 6 bytes.
        byte bOutput[] = new byte[(int) (len * 6L / 8L)];
        int ixInput = 0;
        int ixOutput = 0;
        int inbuf = 0;
        int inbufSize = 0;
        while (ixInput < len) {
            int ch = in.charAt(ixInput++);
            // The letter ranges map to 0..25 and 26..51 (for example 'a' is 97 - 71 = 26), digits
            // to 52..61, '+' to 62 and '/' to 63.
            if (ch >= 65 && ch <= 90)
                ch -= 65;
            else if (ch >= 97 && ch <= 122)
                ch -= 71;
            else if (ch >= 48 && ch <= 57)
                ch += 4;
            else if (ch == '+')
                ch = 62;
            else if (ch == '/')
                ch = 63;
            else if (ch == '\n' || ch == '\r'
                    || ch == ' ' || ch == '\t')
                continue;
            else {
                // Any other character, including '=' inside the text, makes the whole input
                // invalid.
                return null;
            }

            // Each character adds 6 bits. Every fourth character completes 24 bits, which are
            // written as 3 bytes. Older bits pushed past the low 24 are ignored by the byte casts.
            inbuf = (inbuf << 6) | ((byte) ch);
            inbufSize++;
            if (inbufSize % 4 == 0) {
                bOutput[ixOutput++] = (byte) (inbuf >> 16);
                bOutput[ixOutput++] = (byte) (inbuf >> 8);
                bOutput[ixOutput++] = (byte) inbuf;
            }
        }
        // process remaining 6-bit pieces
        switch (inbufSize % 4) {
            // A single leftover character holds only 6 bits, not enough for a byte, so the input
            // is rejected.
            case 1:
                return null;
            case 2:
                // Two leftover characters give 12 bits. Shifting by 12 aligns them to a 24-bit
                // group, and one byte is emitted.
                inbuf = inbuf << 12;
                bOutput[ixOutput++] = (byte) (inbuf >> 16);
                break;

            case 3:
                // Three leftover characters give 18 bits, shifted by 6 into two bytes. For
                // example, "TWE=" strips to 3 characters and yields 2 bytes.
                inbuf = inbuf << 6;
                bOutput[ixOutput++] = (byte) (inbuf >> 16);
                bOutput[ixOutput++] = (byte) (inbuf >> 8);
                break;
        }
        byte fullDecode[] = bOutput;
        // Skipped whitespace can leave fewer bytes than the estimate, so the array is trimmed to
        // the bytes actually written. An empty string yields an empty array.
        if (ixOutput != bOutput.length) {
            bOutput = new byte[ixOutput];
            System.arraycopy(fullDecode, 0, bOutput, 0, ixOutput);
        }

        return bOutput;
    }

    public static String encode(byte[] array) {
        // Over-allocates for some lengths; for example, 3 bytes reserve 6 slots but use 4. Only ox
        // characters go into the string.
        byte enc[] = new byte[((4 * (array.length + 2)) / 3)];
        // ix is the length covered by whole 3-byte groups; for example, 7 bytes give 6. The 1 or 2
        // trailing bytes are handled by the switch.
        int ix = (array.length / 3) * 3;
        int ox = 0;
        for (int i = 0; i < ix; i += 3) {
            // The & 0xff masks stop negative bytes from sign-extending before the shifts split 24
            // bits into four 6-bit indexes.
            enc[ox++] = BASE64_ALPHABET[(array[i] & 0xff) >> 2];
            enc[ox++] = BASE64_ALPHABET[((array[i] & 3) << 4)
                    | ((array[i + 1] & 0xff) >> 4)];
            enc[ox++] = BASE64_ALPHABET[((array[i + 1] & 15) << 2)
                    | ((array[i + 2] & 0xff) >> 6)];
            enc[ox++] = BASE64_ALPHABET[array[i + 2] & 0x3f];
        }
        switch (array.length % 3) {
            case 1:
                enc[ox++] = BASE64_ALPHABET[(array[ix] & 0xff) >> 2];
                enc[ox++] = BASE64_ALPHABET[((array[ix] & 3) << 4)];
                enc[ox++] = 61;
                enc[ox++] = 61;
                break;
            case 2:
                enc[ox++] = BASE64_ALPHABET[(array[ix] & 0xff) >> 2];
                enc[ox++] = BASE64_ALPHABET[((array[ix] & 3) << 4)
                        | ((array[ix + 1] & 0xff) >> 4)];
                enc[ox++] = BASE64_ALPHABET[((array[ix + 1] & 15) << 2)];
                enc[ox++] = 61;
                break;
            default:
                break;
        }
        try {
            return new String(enc, 0, ox, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support US-ASCII, so this exception is not expected.
            throw new AssertionError(e);
        }
    }
}
