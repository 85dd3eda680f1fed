// Stand-in for the app's native image decrypter (a JNI library that is not part of this source
// tree): it would decrypt an encrypted coloured picture in place and return the offset where the
// image data starts. Without the library nothing is decrypted: the offset is 0, the bytes stay as
// they are, so an encrypted picture fails to decode and its loader reports the failure.
package com.minovex.encrypt;

public final class ColoredDecrypter {

    private ColoredDecrypter() {
    }

    public static int nDecryptColoredBitmap(byte[] data, int length) {
        return 0;
    }
}
