package com.rt.printerlibrary.cmd;

/**
 * Replaces the Rongta printer library's ScaleCmd: the commands sent to the scale, framed as its
 * replies are (STX, command, ETX, CR).
 */
public class ScaleCmd {

    public byte[] getTareCmd() {
        return new byte[]{0x02, 'T', 0x03, 0x0D};
    }

    public byte[] getZeroCmd() {
        return new byte[]{0x02, 'Z', 0x03, 0x0D};
    }
}
