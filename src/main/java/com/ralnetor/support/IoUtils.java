/*
 * Static helpers for opening HTTP streams, writing hex text and closing resources. openStream
 * returns the response body stream, or null after printing the stack trace when the URL is
 * malformed or the connection fails. The caller must close the returned stream. The closeQuietly
 * overloads accept null and ignore IOException from close.
 */
package com.ralnetor.support;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class IoUtils {
    static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static InputStream openStream(String httpUrl) {
        InputStream in = null;
        try {
            URL url = new URL(httpUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            in = urlConnection.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return in;
    }

    public static String toHex(byte[] bytes) {
        char[] result = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; ++i) {
            byte b = bytes[i];
            // Each byte yields two lowercase digits, high nibble first. Masking before the shift
            // discards sign extension, so (byte) -1 gives "ff" and 0x0a gives "0a".
            result[i * 2] = HEX_DIGITS[(b & 0xf0) >> 4];
            result[i * 2 + 1] = HEX_DIGITS[b & 0xf];
        }
        return new String(result);
    }

    public static void closeQuietly(Cursor cursor) {
        // Cursors that are Closeable go through the IOException-only path. Any other cursor has
        // every Exception from close ignored.
        if (cursor instanceof Closeable) {
            IoUtils.closeQuietly((Closeable) cursor);
        }
        else if (cursor != null) {
            try {
                cursor.close();
            }
            catch (Exception e) {
            }
        }
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }

    public static void closeQuietly(Reader reader) {
        closeQuietly((Closeable) reader);
    }
}
