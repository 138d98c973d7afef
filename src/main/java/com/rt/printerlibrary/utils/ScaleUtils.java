/*
 * Parses byte frames from a weighing scale into values: a calibration status, a program checksum,
 * a tare weight, version text and weight readings. Each parser scans the raw bytes for a frame
 * that opens with 0x02, checks fixed header and 0x0D terminator positions, and reads ASCII digit
 * fields at fixed offsets. getInstance hands out one shared object, and parseWeight refills and
 * returns that object's single ScaleBean on every call.
 */
package com.rt.printerlibrary.utils;

import com.rt.printerlibrary.bean.ScaleBean;

import java.math.BigInteger;

public class ScaleUtils {
    private  static ScaleUtils instance;

    /**
     * Reads a string of 0 and 1 characters as base 2, so "010" gives 2. Empty or non-binary text,
     * or a value beyond int range, throws NumberFormatException.
     */
    public static int binaryToDecimal(String binString){
        int decimal = Integer.parseInt(new BigInteger(binString, 2).toString());
        return  decimal;
    }

    // bits[i] holds bit i of b, least significant first
    private int[] toBits(byte b){
        int[] bits = new int[8];
        for (int i = 0; i < 8; i++) {
            // Sign extension from the shift has no effect, because only bits 0 to 7 are read.
            bits[i] = (b >> i) & 1;
        }
        return bits;
    }

    /**
     * Every parseWeight call reuses this bean, so a bean returned earlier is overwritten by the
     * next parse.
     */
    private  ScaleBean scaleBean = new ScaleBean();

    public static ScaleUtils getInstance()
    {
        if(instance == null){
            instance = new ScaleUtils();
        }
        return  instance;
    }

    /**
     * 标定返回
     */
    public int parseAntiCheating(byte[] data){
        // Returns 0 for a 02 C0 03 '0' x 0D frame, 1 when that byte is '1', and -1 if no frame
        // matches. A matching header with any other status byte is skipped and the scan goes on.
        // The byte at offset 4 is never checked.
        int ret = -1;
        for(int i = 0;i<data.length;++i){
            if (data[i] == 0x02 && i+5< data.length && data[i+1] == (byte) 0xC0 && data[i+2] == 0x03 && data[i+5] == 0x0D){
                if (data[i+3] == 0x30){
                    ret = 0;
                    break;
                }else if(data[i+3] == 0x31){
                    ret = 1;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Matches a 20-byte frame: 02 C1 03, eight length characters, eight CRC characters, then 0D.
     * Only the CRC text is stored on the bean. If no frame matches, a fresh bean is returned.
     */
    public ScaleBean.ProgramBean parseProgramInfo(byte[] data){
        ScaleBean.ProgramBean programBean = new ScaleBean.ProgramBean();
        int p = -1;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0x02 && i+19<data.length && data[i+1] == (byte)0xC1 && data[i+2] == 0x03 && data[i+19] == 0x0D) {
                p = i;
                break;
            }
        }

        if (p != -1){
            byte[] len = new byte[8];
            for (int i = 0; i < len.length; i++) {
                len[i] = data[p+3+i];
            }
            String strings_len = new String(len);
            System.out.println("len:"+strings_len);
            byte[] crc = new byte[8];
            for (int i = 0; i < crc.length; i++) {
                crc[i] = data[p+11+i];
            }
            String strings_crc = new String(crc);
            System.out.println("crc:"+strings_crc);

            programBean.setCrc(strings_crc);



        }

        return programBean;
    }

    /**
     * Uses only the first 'T' byte. If the byte six places later is 0x0D, the five bytes between
     * are read as decimal, so T00150 followed by 0D gives 150. Otherwise it returns 0, and
     * non-digit bytes make parseInt throw.
     */
    public int parseTareWeight(byte[] data){
        int ret = 0;
        int p = -1;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0x54) {//T
                p = i;
                break;
            }
        }
        if (p != -1){
            if (p + 6 < data.length && data[p+6] == 0x0D){
                byte[] bytes = new byte[5];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = data[p+1+i];
                }
                ret = Integer.parseInt(new String(bytes));
            }
        }



        return  ret;
    }

    public String parseVersion(byte[] data){
        String ret = "";
        int p = -1;
        for (int i = 0; i < data.length; i++) {
            // The whole array must end in 0x0D. The text runs from just after the header to the
            // byte before that terminator.
            if (data[i] == 0x02 && i+2<data.length && data[i+1] == (byte) 0xC2 && data[i+2] == 0x03 && data[data.length-1] == 0x0D) {
                p = i + 3;
                break;
            }
        }
        if (p != -1){
            // For example, 10 bytes with the header at 0 give p = 3 and remainLen = 6, copying
            // bytes 3 to 8.
            int remainLen = data.length - 1 - p;
            byte[] bytes = new byte[remainLen];
            for (int i = 0; i < remainLen; i++) {
                bytes[i] = data[i + p];
            }
            ret = new String(bytes);
        }
        return ret;
    }

    public  ScaleBean parseWeight(byte[] data){
        scaleBean.InitScaleBean();
        byte[] value = new byte[5];
        byte[] tare = new byte[5];
        // A 12-byte frame carries a sign, five weight digits and a status byte at offset 8, with
        // no tare. Lengths 13 to 18 leave the bean just as InitScaleBean set it.
        if (data.length==12){
            //12 byte
            if (data[0] == 0x02){
                // 0x2D is '-', so any other sign byte counts as positive.
                scaleBean.setPlus(!(data[1]== 0x2D));

                for (int i = 0; i < value.length; i++) {
                    value[i] = data[i+2];
                }
                scaleBean.setWeight(Integer.parseInt(new String(value)));

                int[] bits = toBits(data[8]);
                scaleBean.setUnderLoad(bits[7]);
                scaleBean.setOverLoad(bits[6]);

                scaleBean.setStableSign(bits[4]);
                scaleBean.setZeroSign(bits[3]);
                // Bits 2 to 0 give the decimal places. Status 0x1A yields "010", which is 2
                // places, with the zero flag (bit 3) and stable flag (bit 4) set.
                scaleBean.setDotNumbers(binaryToDecimal((String.valueOf(bits[2])+String.valueOf(bits[1])+String.valueOf(bits[0]))));
            }
        }else if (data.length >= 19){
            // ignore trailing zero padding, then take the last complete 19-byte frame
            int totalLen = data.length;
            while (totalLen > 19 && data[totalLen-1]== 0){
                --totalLen;
            }
            // This finds the start of the last complete 19-byte frame. For example, 43 bytes left
            // after trimming give 43/19 = 2, so p = 19.
            int p = totalLen / 19 - 1;
            p = p*19;
            if (data[p]== 0x02 && data[p+12] == 0x54){//0x54 : T
                scaleBean.setPlus(!(data[p+1]== 0x2D));

                for (int i = 0; i < value.length; i++) {
                    value[i] = data[p+2+i];
                }
                scaleBean.setWeight(Integer.parseInt(new String(value)));

                for (int i = 0; i < tare.length; i++) {
                    tare[i] = data[p+13+i];
                }

                scaleBean.setTareWeight(Integer.parseInt(new String(tare)));

                int[] bits = toBits(data[p+8]);
                scaleBean.setUnderLoad(bits[7]);
                scaleBean.setOverLoad(bits[6]);

                scaleBean.setStableSign(bits[4]);
                scaleBean.setZeroSign(bits[3]);
                scaleBean.setDotNumbers(binaryToDecimal((String.valueOf(bits[2])+String.valueOf(bits[1])+String.valueOf(bits[0]))));

                // Stores the whole raw status byte, not the extracted bits.
                scaleBean.setTareWeightType(data[p+8]);
            }
        }

        return  scaleBean;
    }
}
