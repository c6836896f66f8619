/*
 * Converts bytes to standard Base64 text with '=' padding and back. encode walks the input in
 * 3-byte steps through encodeBlock, which packs up to three bytes into a 24-bit int and maps each
 * 6-bit slice through encodeValue. decode reverses this four characters at a time with decodeValue
 * and expects the padded form that encode produces.
 */
package com.evsalin.sdk.lib.and.utils;

public class Base64
{
    public static String encode(byte[] raw)
    {
        StringBuffer encoded = new StringBuffer();
        for (int i = 0; i < raw.length; i += 3)
        {
            encoded.append(encodeBlock(raw, i));
        }
        return encoded.toString();
    }

    protected static char[] encodeBlock(byte[] raw, int offset)
    {
        int block = 0;
        // slack is how many bytes follow offset, so in the last block it is 0 or 1 when one or two
        // bytes remain; for example, length 4 at offset 3 gives slack 0 and end 0.
        int slack = raw.length - offset - 1;
        int end = (slack >= 2) ? 2 : slack;
        for (int i = 0; i <= end; i++)
        {
            byte b = raw[offset + i];
            int neuter;
            // Java bytes are signed, so 0xFF arrives as -1 and is lifted to 255 before shifting.
            if (b < 0)
                neuter = b + 256;
            else
                neuter = b;
            // Bytes fill the block from the top: 'M','a','n' (77,97,110) give 0x4D616E, whose
            // sixbits 19,22,5,46 become "TWFu".
            block += neuter << (8 * (2 - i));
        }
        char[] base64 = new char[4];
        for (int i = 0; i < 4; i++)
        {
            int sixbit = (block >>> (6 * (3 - i))) & 0x3F;
            base64[i] = encodeValue(sixbit);
        }
        if (slack < 1)
        {
            base64[2] = '=';
        }
        if (slack < 2)
        {
            base64[3] = '=';
        }
        return base64;
    }

    protected static char encodeValue(int value)
    {
        char c = '?';

        if (value >= 0 && value <= 25)
        {
            c = (char) ('A' + value);
        }
        else if (value >= 26 && value <= 51)
        {
            c = (char) ('a' + (value - 26));
        }
        else if (value >= 52 && value <= 61)
        {
            c = (char) ('0' + (value - 52));
        }
        else if (value == 62)
        {
            c = '+';
        }
        else if (value == 63)
        {
            c = '/';
        }

        return c;
    }

    public static byte[] decode(String encoded)
    {
        int pad = 0;
        for (int i = encoded.length() - 1; encoded.charAt(i) == '='; i--)
        {
            pad++;
        }
        // Three bytes come from every four characters, minus the padding count; for example,
        // "TWE=" gives 4*6/8 - 1 = 2 bytes.
        byte[] raw = new byte[(encoded.length() * 6 / 8) - pad];
        int offset = 0;
        for (int i = 0; i < encoded.length(); i += 4)
        {
            int block = (decodeValue(encoded.charAt(i)) << 18)
                    + (decodeValue(encoded.charAt(i + 1)) << 12)
                    + (decodeValue(encoded.charAt(i + 2)) << 6)
                    + decodeValue(encoded.charAt(i + 3));
            // '=' decodes as 0 and adds only zero bits, and the raw.length bound keeps those
            // trailing bytes from being written.
            for (int j = 0; j < 3 && offset + j < raw.length; j++)
            {
                raw[offset + j] = (byte) ((block >> (8 * (2 - j))) & 0xff);
            }
            offset += 3;
        }
        return raw;
    }

    protected static int decodeValue(char c)
    {
        int value = -1;
        if (c >= 'A' && c <= 'Z')
        {
            value = c - 'A';
        }
        else if (c >= 'a' && c <= 'z')
        {
            value = c - 'a' + 26;
        }
        else if (c >= '0' && c <= '9')
        {
            value = c - '0' + 52;
        }
        else if (c == '+')
        {
            value = 62;
        }
        else if (c == '/')
        {
            value = 63;
        }
        else if (c == '=')
        {
            value = 0;
        }
        return value;
    }

}
