/*
 * Reads an input stream to its end into a byte array, in 1000-byte chunks, then closes both
 * streams.
 */
package com.jh.freesms.message.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    private static final int THOUSAND = 1000;

    public static byte[] readInputStream(InputStream inStream)
            throws IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[THOUSAND];
        int len = -1;
        // A read may fill less than the buffer, so only len bytes are copied each time.
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        byte[] data = outSteam.toByteArray();
        outSteam.close();
        // Closes the caller's stream, so it cannot be read again afterwards.
        inStream.close();
        return data;
    }
}
