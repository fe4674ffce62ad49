/*
 * Offers URL string helpers: encode returns its input unchanged, and encodeUrl applies form-style
 * encoding through URLEncoder with the named charset.
 */
package com.eltenix.core.utils.security;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DTDEncoder {

    public static String encode(String url, String encoding) {
        return url;
    }

    public static String encodeUrl(String url, String encoding) throws UnsupportedEncodingException {
        return URLEncoder.encode(url, encoding);
    }

    /**
     * Percent-escapes each byte of the string in the given charset and keeps every other printable
     * ASCII byte as its character.
     */
    private static String stringByAddingPercentEscapesUsingEncoding(String url, String encoding) throws UnsupportedEncodingException {
        byte[] bytes = url.getBytes(encoding);
        StringBuilder urlStringOut = new StringBuilder(bytes.length);
        for (int i=0; i<bytes.length; i++) {
            int charValue = bytes[i];
            // Java bytes are signed, so adding 256 maps negatives into 128–255; for example, byte
            // -61 becomes 195 and is written as %C3.
            if (bytes[i] < 0)
                charValue += 256;
            // Escapes control bytes and space (up to 32), bytes 127 and above, and the listed
            // punctuation such as quote, percent, angle brackets and braces.
            if (charValue <= 32 || charValue >= 127 ||
                    (charValue == 34) || (charValue == 37) ||
                    (charValue == 60) || (charValue == 62) ||
                    (charValue == 32) || (charValue == 91) ||
                    (charValue == 92) || (charValue == 93) ||
                    (charValue == 94) || (charValue == 96) ||
                    (charValue == 123) || (charValue == 124) ||
                    (charValue == 125)) {
                // The doubled percent emits a literal percent sign followed by two uppercase hex
                // digits, so 34 becomes %22.
                urlStringOut.append(String.format("%%%02X", charValue));
            } else {
                urlStringOut.append((char)charValue);
            }
        }
        return urlStringOut.toString();
    }
}
