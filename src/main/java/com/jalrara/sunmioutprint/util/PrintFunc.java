/*
 * Builds raw ESC/POS command byte arrays for line feeds, bold, character size and alignment, and
 * wraps plugin replies in a small JSON object. Each builder returns a fresh array for the caller
 * to send to the printer.
 */
package com.jalrara.sunmioutprint.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:打印类
 */
public class PrintFunc {

    /**
     * Produces lineNum LF bytes (10), so 3 gives {10,10,10}. A value of 0 gives an empty array,
     * and a negative value throws NegativeArraySizeException.
     */
    public static byte[] nextLine(int lineNum) {
        byte[] result = new byte[lineNum];

        for(int i = 0; i < lineNum; ++i) {
            result[i] = 10;
        }

        return result;
    }

    /**
     * 关闭加粗
     * @return
     */
    public static byte[] boldOff() {
        // ESC E n: the printer looks only at the lowest bit of n, so 0 turns bold off and 15 below
        // turns it on.
        byte[] result = new byte[]{27, 69, 0};
        return result;
    }

    /**
     * 打开加粗
     * @return
     */
    public static byte[] boldOn() {
        byte[] result = new byte[]{27, 69, 15};
        return result;
    }

    /**
     *打印字体大
     * @return
     */
    public static byte[] setFontHeightBig() {
        // ESC ! n: bit 4 (16) selects double height, and bit 5 (32) in setFontWithBig selects
        // double width. Each call replaces the whole print-mode byte, so the two do not add up.
        byte[] result = new byte[]{27, 33, 16};
        return result;
    }

    /**
     * 打印宽字
     * @return
     */
    public static byte[] setFontWithBig(){
        byte[] result=new byte[]{27,33,32};
        return result;
    }

    /**
     * 对齐方式
     * @return
     */
    public static byte[] alignCenter(byte alignJustify){
        // ESC a n: 0 is left, 1 is centre and 2 is right, so any alignment can be passed despite
        // the method's name.
        byte[] result=new byte[]{27,97,alignJustify};
        return result;
    }
    /**
     * GS ! n: the high nibble is the width multiplier minus one and the low nibble the height
     * multiplier minus one, so fontSize 3 gives 0x22, triple width and height. A value of 1 or one
     * outside 0 to 8 matches no case and leaves 0, which is normal size.
     */
    public static byte[]fontSizeSetBig(int fontSize){
        int realSize=0;
        switch (fontSize){
            case 0:
                realSize=0x00;
                break;
            case 2:
                realSize=0x11;
                break;
            case 3:
                realSize=0x22;
                break;
            case 4:
                realSize=0x33;
                break;
            case 5:
                realSize=0x44;
                break;
            case 6:
                realSize=0x55;
                break;
            case 7:
                realSize=0x66;
                break;
            case 8:
                realSize=0x77;
                break;
        }
        byte[]result=new byte[]{29,33,(byte) realSize};
        return result;
    }

    public static class CommonReturnMessage {
        public CommonReturnMessage() {
        }

        /**
         * If a put fails, the exception is only printed and the partly filled object is still
         * returned.
         */
        public JSONObject returnJson(int code, String msg,String dataList) {
            Map<String, Object> object=new LinkedHashMap<String, Object>();
            JSONObject mjson=new JSONObject(object);
            try {
                mjson.put("data",dataList);
                mjson.put("code", code);
                mjson.put("msg", msg);
                return mjson;
            } catch (JSONException e) {
                e.printStackTrace();

            }
            return mjson;
        }
    }
}
