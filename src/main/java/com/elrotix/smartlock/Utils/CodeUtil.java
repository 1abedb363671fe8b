package com.elrotix.smartlock.Utils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * The params of a frame travel as UTF-16LE (two bytes per char, low byte first, no byte order
 * mark). Both directions use this one charset.
 */
public class CodeUtil {
    public static final Charset WIRE_CHARSET = Charset.forName("UTF-16LE");

    public static byte[] UTF8ToUnicode(String text) {
        return text.getBytes(WIRE_CHARSET);
    }

    public static String UnicodeToUTF8(ByteBuffer buffer) {
        return WIRE_CHARSET.decode(buffer).toString();
    }
}
