/*
 * Computes MD5 hashes as lowercase hex strings for a string, a whole file or a byte range of a
 * file. Each method fills a MessageDigest and passes it to messageDigestToHex, which hashes a
 * clone so the digest passed in keeps its state. The file methods return "" when the path is not a
 * regular file or when MD5 lookup or reading throws.
 */
package net.fenrezo.commons.tools.security;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 算法工具类
 */
public class MD5 {

    /**
     * Bytes come from getBytes() with the platform default charset, so the same text can hash
     * differently under another default.
     */
    public static String encode(String string) {
        MessageDigest messageDigest;
        try {
            //初始化提要
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        messageDigest.update(string.getBytes());
        return messageDigestToHex(messageDigest);
    }

    /**
     * Reads the whole file in 1 KB chunks until read returns -1.
     */
    public static String encode(File file) {
        if (!file.isFile()) {
            return "";
        }
        MessageDigest messageDigest;
        byte buffer[] = new byte[1024];
        int len;
        try {
            //初始化提要
            messageDigest = MessageDigest.getInstance("MD5");
            try (FileInputStream in = new FileInputStream(file)) {
                //读取输入流
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    messageDigest.update(buffer, 0, len);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return messageDigestToHex(messageDigest);
    }

    /**
     * 获取文件从skipFirstBytes位开始的numBytesToLoad个字节进行MD5加密
     *
     * @param file              文件
     * @param skipFirstBytes    从第几个字节开始读取
     * @param numBytesToLoad    读取字节的数量
     * @param messageDigestEnd  继续摘要
     */
    public static String encode(File file, long skipFirstBytes, long numBytesToLoad, MessageDigest messageDigestEnd) {
        if (!file.isFile()) {
            return "";
        }

        // Each range byte goes into both a fresh digest and messageDigestEnd, so callers get this
        // range's own hash while building a running digest over several ranges. If an error occurs
        // partway, messageDigestEnd keeps the bytes it already received.
        MessageDigest digestBegin;
        byte buffer[] = new byte[1024 * 1024];
        int len;
        try {
            //初始化提要
            digestBegin = MessageDigest.getInstance("MD5");
            try (FileInputStream in = new FileInputStream(file)) {
            //跳过前skipFirstBytes个字节
            in.skip(skipFirstBytes);
            long numLoaded = 0;
            //读取输入流
            while (numLoaded < numBytesToLoad) {
                long surplus = numBytesToLoad - numLoaded;
                // Reads at most the buffer size or the bytes still wanted. Example: 2,500,000
                // bytes with the 1 MiB buffer read 1,048,576, then 1,048,576, then 402,848.
                int maxReadCount = surplus > buffer.length ? buffer.length : (int) surplus;
                len = in.read(buffer, 0, maxReadCount);

                // If the file ends before numBytesToLoad, the hash covers only the bytes actually
                // read, with no error.
                if (len == -1) {
                    break;
                }
                numLoaded += len;

                //从当前位置开始摘要
                digestBegin.update(buffer, 0, len);
                messageDigestEnd.update(buffer, 0, len);
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return messageDigestToHex(digestBegin);
    }

    /**
     * 获取文件从skipFirstBytes位开始的numBytesToLoad个字节进行MD5加密
     */
    public static String encode(File file, long skipFirstBytes, long numBytesToLoad) {
        if (!file.isFile()) {
            return "";
        }

        // Same range logic as the method above, but with a 1 KB buffer and no second digest.
        MessageDigest messageDigest;
        byte buffer[] = new byte[1024];
        int len;
        try {
            //初始化提要
            messageDigest = MessageDigest.getInstance("MD5");
            try (FileInputStream in = new FileInputStream(file)) {
            //跳过前skipFirstBytes个字节
            in.skip(skipFirstBytes);
            long numLoaded = 0;
            //读取输入流
            while (numLoaded < numBytesToLoad) {
                long surplus = numBytesToLoad - numLoaded;

                int maxReadCount = surplus > buffer.length ? buffer.length : (int) surplus;
                len = in.read(buffer, 0, maxReadCount);

                if (len == -1) {
                    break;
                }
                numLoaded += len;

                messageDigest.update(buffer, 0, len);
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return messageDigestToHex(messageDigest);
    }

    /**
     * 消息摘要转为Hex字符串
     */
    public static String messageDigestToHex(MessageDigest messageDigest) {
        // digest() resets the digest it is called on, so hashing a clone leaves the caller's
        // digest ready for more updates. Returns "error" if cloning is not supported.
        try {
            messageDigest = (MessageDigest) messageDigest.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return "error";
        }
        byte[] digest = messageDigest.digest();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            // Pads a single hex digit with a leading zero so each byte gives two characters, for
            // example 0x0a becomes "0a". A 16-byte MD5 then gives 32 characters.
            if (Integer.toHexString(0xff & digest[i]).length() == 1) {
                stringBuilder.append("0");
                stringBuilder.append(Integer.toHexString(0xff & digest[i]));
            } else {
                stringBuilder.append(Integer.toHexString(0xff & digest[i]));
            }
        }
        return stringBuilder.toString();
    }
}
