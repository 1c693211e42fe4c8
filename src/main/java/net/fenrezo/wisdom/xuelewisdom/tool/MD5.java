/*
 * Computes MD5 digests as lowercase hex for a string, a whole file or a byte range of a file. Each
 * encode overload builds a fresh MD5 digest, feeds it the input and formats the result with
 * messageDigestToHex. It returns an empty string when the algorithm is missing, the path is not a
 * file or a read fails. One range overload also feeds the same bytes into a digest the caller
 * owns, so consecutive ranges can accumulate one larger digest.
 */
package net.fenrezo.wisdom.xuelewisdom.tool;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    /**
     * use MD5 to encode a String
     */
    public static String encode(String string) {
        MessageDigest hash_md5 = null;
        try {
            hash_md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        // getBytes uses the platform default charset, so the hex for non-ASCII text can differ
        // between platforms; a null string throws instead of returning an empty string.
        hash_md5.update(string.getBytes());
        return messageDigestToHex(hash_md5);
    }

    /**
     * use md5 to encode a file
     *
     * @param file
     * @param start
     * @param length the length of file to count md5
     * @param hash_md5_file
     */
    public static String encode(File file, long start, long length, MessageDigest hash_md5_file) {
        // Reads in chunks of up to 1 MiB; the other file overloads use 1 KiB.
        final int DEFAULT_LENGTH = 1024 * 1024;
        int bufferSize = DEFAULT_LENGTH;
        long readSize = 0;
        if (!file.isFile())
            return "";
        byte[] buffer = new byte[bufferSize];
        MessageDigest hash_md5 = null;
        try {
            hash_md5 = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            in.skip(start);
            int len = 0;
            // Each read asks for the smaller of the buffer size and the bytes still wanted, so
            // reading stops at start + length; e.g. length 2.5 MiB reads 1 MiB, 1 MiB, then 0.5
            // MiB. The int cast is taken only when the remainder fits the buffer, and end of file
            // ends the loop early.
            while (readSize < length && (len = in.read(buffer, 0, (length - readSize > bufferSize) ? bufferSize : (int) (length - readSize))) != -1) {
                hash_md5.update(buffer, 0, len);
                // The caller's digest is neither reset nor read here; bytes it absorbed before a
                // failure stay in it even though this method returns an empty string.
                hash_md5_file.update(buffer, 0, len);
                readSize += len;
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return messageDigestToHex(hash_md5);
    }

    /**
     * use md5 to encode a file
     *
     * @param file
     * @param start
     * @param length
     */
    public static String encode(File file, long start, long length) {
        final int DEFAULT_LENGTH = 1024;
        int bufferSize = DEFAULT_LENGTH;
        long readSize = 0;
        if (!file.isFile())
            return "";
        byte[] buffer = new byte[bufferSize];
        MessageDigest hash_md5 = null;
        try {
            hash_md5 = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            in.skip(start);
            int len = 0;
            while (readSize < length && (len = in.read(buffer, 0, (length - readSize > bufferSize) ? bufferSize : (int) (length - readSize))) != -1) {
                hash_md5.update(buffer, 0, len);
                readSize += len;
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return messageDigestToHex(hash_md5);
    }

    /**
     * use md5 to encode a file
     *
     * @param file
     */
    public static String encode(File file) {
        final int DEFAULT_LENGTH = 1024;
        int bufferSize = DEFAULT_LENGTH;
        if (!file.isFile())
            return "";
        byte[] buffer = new byte[bufferSize];
        MessageDigest hash_md5 = null;
        try {
            hash_md5 = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            int len = 0;
            // Reads to end of file with no start or length limit.
            while ((len = in.read(buffer, 0, bufferSize)) != -1) {
                hash_md5.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return messageDigestToHex(hash_md5);
    }

    public static String messageDigestToHex(MessageDigest hash_md5) {
        MessageDigest digest = null;
        try {
            // digest() runs on the copy, so a caller can format a running digest and keep updating
            // it.
            digest = (MessageDigest) hash_md5.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return "error";
        }
        byte[] data = digest.digest();
        StringBuilder sBuilder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF stops sign extension, and a lone digit gets a leading zero: byte
            // -1 gives ff, byte 10 gives 0a, so 16 MD5 bytes make 32 characters.
            String tmp = Integer.toHexString(0xFF & data[i]);
            if (tmp.length() == 1) {
                sBuilder.append("0");
                sBuilder.append(Integer.toHexString(0xFF & data[i]));
            } else {
                sBuilder.append(Integer.toHexString(0xFF & data[i]));
            }
        }
        return sBuilder.toString();
    }
}
