package com.rt.printerlibrary.utils;

/**
 * Replaces the Rongta printer library's FuncUtils: bytes to hex text and back.
 */
public class FuncUtils {

    /** {0x02, 0x2B} gives "02 2B". */
    public static String ByteArrToHex(byte[] bytes) {
        return ByteArrToHex(bytes, 0, bytes.length);
    }

    /** The bytes from start up to, not including, end. */
    public static String ByteArrToHex(byte[] bytes, int start, int end) {
        StringBuilder hex = new StringBuilder();
        for (int i = start; i < end; i++) {
            hex.append(i > start ? " " : "").append(String.format("%02X", bytes[i]));
        }
        return hex.toString();
    }

    /** Hex digits, spaces ignored: "02 2B" and "022B" both give {0x02, 0x2B}. */
    public static byte[] HexToByteArr(String hex) {
        String digits = hex.replaceAll("\\s", "");
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
