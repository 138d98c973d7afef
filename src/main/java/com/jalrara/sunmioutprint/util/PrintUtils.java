/*
 * Drives a PrinterInstance: it sends DLE EOT status requests and prints QR codes as ESC *
 * bit-image rasters. It also converts between bitmaps and Base64 JPEG. printQrcode chains the
 * steps: generate a QR bitmap, encode it as Base64, stretch a copy to 420x420 with compressPic,
 * rasterize it with draw2PxPoint, then send it. Pixels become dots when their RGB2Gray luminance
 * is below 128. getBytesFromBitMap is a separate rasterizer for 8-dot or 24-dot modes.
 */
package com.jalrara.sunmioutprint.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Base64;

import com.android.print.sdk.PrinterInstance;
import com.jalrara.sunmioutprint.util.PrintFunc.CommonReturnMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:基本打印测试
 */
public class PrintUtils {

    /**
     * DLE EOT n is the ESC/POS real-time status request; printer_status builds it.
     */
    private static final byte DATA_DLE = 16;
    private static final byte DATA_EOT = 4;
    /**
     * Side length of the square image produced by compressPic.
     */
    public static final int IMAGE_SIZE = 420;

    public PrintUtils(){

    }

    /**
     * 获取打印机状态
     * @param mPrinter
     * @param callbackContext
     */
    public static void getPrintStatus(PrinterInstance mPrinter, CallbackContext callbackContext) {
        // Only the four status requests are sent; no reply is read and the callback is not used
        // here.
        mPrinter.sendByteData(printer_status(1));
        mPrinter.sendByteData(printer_status(2));
        mPrinter.sendByteData(printer_status(3));
        mPrinter.sendByteData(printer_status(4));
    }

    /**
     * 打印二维码
     * @param context 传递的JSONArray，包括二维码的内容和打印的纸张长度
     * @param mPrinter 打印机对象
     * @throws JSONException
     */
    public static void printQrcode(JSONArray context ,PrinterInstance mPrinter, CallbackContext callbackContext) throws JSONException {
        CommonReturnMessage message=new CommonReturnMessage();
        try {
            // Only the first array element is read; a missing key or an empty array throws
            // JSONException and leads to the format error below.
            JSONObject jsonObject=context.getJSONObject(0);
            String content=jsonObject.getString("content");
            String sizeType=jsonObject.getString("sizeType");
            Bitmap compressBitmap;
            // The QR code is generated at 500x500 and later scaled down, while the Base64 returned
            // to the caller comes from this unscaled bitmap.
            Bitmap bitmap = BitmapUtil.generateBitmap(content, 9, 500, 500);
            String base64= bitmapToBase64(bitmap);
            compressBitmap = compressPic(bitmap);
            // The 58 and 80 paper paths differ only in the second argument of the final setPrinter
            // call, 2 versus 6.
            if (sizeType.equals("58")){//打印纸为58的纸张
                mPrinter.setPrinter(13, 1);
                mPrinter.sendByteData(draw2PxPoint(compressBitmap));
                mPrinter.setPrinter(1, 2);
            }else if(sizeType.equals("80")){//打印纸为80的纸张
                mPrinter.setPrinter(13, 1);
                mPrinter.sendByteData(draw2PxPoint(compressBitmap));
                mPrinter.setPrinter(1, 6);
            }else {
                // An unknown size sends error code 2 without printing, even though the bitmap has
                // already been built.
                callbackContext.error(message.returnJson(2,"打印失败，请检查打印尺寸是否正确！",""));
                return;
            }
            callbackContext.success(base64);
        }catch (JSONException e){
            callbackContext.error(message.returnJson(2,"打印失败，请检查打印格式是否正确！",""));
        }
    }

    /**
     * Encodes as JPEG at quality 100; a null bitmap gives null. Base64.DEFAULT inserts line breaks
     * into the output.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();

                bitmap.compress(CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static Bitmap base64ToBitmap(String base64Data){

        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not an image.
        byte[]bytes= Base64.decode(base64Data,Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes,0,bytes.length);
    }


    private static byte[] draw2PxPoint(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // Raster bytes plus 1000 bytes of headroom for commands. For 420x420 this gives 23050, and
        // the output needs 6 + 18 × (5 + 1260 + 1) + 2 = 22796 bytes.
        byte[] data = new byte[width * height / 8 + 1000];
        // ESC 3 0 sets the line spacing to zero so the 24-dot bands touch; ESC a 0 aligns them to
        // the left.
        data[0] = 27;
        data[1] = 51;
        data[2] = 0;
        data[3] = 27;
        data[4] = 97;
        data[5] = 0;
        int k = 6;

        // The float comparison rounds the band count up: 420/24 = 17.5 gives bands 0 to 17. Rows
        // past the bottom read as blank through px2Byte.
        for(int j = 0; j < (float)bmp.getHeight() / 24.0F; ++j) {
            data[k++] = 27;
            // ESC * 33 selects 24-dot double-density bit-image mode; width follows as low byte
            // then high byte, so 420 gives 164 and 1.
            data[k++] = 0x2a;
            data[k++] = 0x21;
            data[k++] = (byte)(bmp.getWidth() % 256);
            data[k++] = (byte)(bmp.getWidth() / 256);

            for(int i = 0; i < bmp.getWidth(); ++i) {
                for(int m = 0; m < 3; ++m) {
                    for(int n = 0; n < 8; ++n) {
                        byte b = px2Byte(i, j * 24 + m * 8 + n, bmp);
                        // Equivalent to data[k] = 2*data[k] + b: each step shifts the earlier bits
                        // left, so after eight steps the topmost pixel ends up in bit 7.
                        data[k] += data[k] + b;
                    }

                    ++k;
                }
            }

            // The LF prints the band and advances by the zero line spacing set above.
            data[k++] = 10;
        }

        // ESC 2 restores the default line spacing after the image.
        data[k++] = 27;
        data[k++] = 0x32;
        byte[] bytes = new byte[k];
        System.arraycopy(data, 0, bytes, 0, k);
        return bytes;
    }

    /**
     * 将Bitmap转换成指令
     * @param bmp
     * @return
     */
    public static byte[] getBytesFromBitMap(Bitmap bmp, int imageModel) {
        byte[] result;
        int[] p;
        // Modes 0 and 1 build 8-dot bands of width + 5 bytes; 0x20 and 0x21 build 24-dot bands of
        // width × 3 + 5 bytes; any other mode returns a single LF.
        if (imageModel != 0 && imageModel != 1) {
            if (imageModel == 0x20 || imageModel == 0x21) {
                int width1 = bmp.getWidth();
                int height1 = bmp.getHeight();
                int k = width1 * height1;

                // Sized as k/8 plus 5 header bytes per 24 rows. For 420x420 that is 22050 + 87 =
                // 22137 bytes, of which 17 full bands use 21505. Leftover rows below the last full
                // band are not encoded, and the unused tail stays zero.
                result = new byte[k / 8 + height1 * 5 / 24];
                p = new int[k];
                bmp.getPixels(p, 0, width1, 0, 0, width1, height1);
                int CountJ = height1 / 24;

                for (int j = 0; j < CountJ; j++) {
                    int upsetKA = j * (width1 * 3 + 5);

                    result[upsetKA + 0] = 27;
                    result[upsetKA + 1] = 42;
                    result[upsetKA + 2] = (byte) imageModel;
                    result[upsetKA + 3] = (byte) (width1 % 256);
                    result[upsetKA + 4] = (byte) (width1 / 256);

                    for (int k1 = 0; k1 < width1; k1++) {
                        for (int n1 = 0; n1 < 3; n1++) {
                            byte put = 0;

                            for (int h1 = 0; h1 < 8; h1++) {
                                // getPixels stores rows contiguously, so pixel (x, y) is at x +
                                // y*width.
                                int src = p[k1 + ((h1 + (j * 24) + (n1 * 8))) * width1];
                                int r = (src & 0xff0000) >> 16;
                                int g = (src & 0xff00) >> 8;
                                int b = src & 0xff;
                                int gray = RGB2Gray(r, g, b);
                                int shift = 7 - h1;
                                // A pixel darker than mid-grey sets a dot, and shift 7 - h1 puts
                                // the top pixel of each byte in bit 7.
                                put = (byte) (put | ((gray < 128 ? 1 : 0) << shift));
                            }

                            int i1 = k1 * 3 + 5 + upsetKA + n1;
                            result[i1] = put;
                        }
                    }
                }
                return result;

            } else {
                byte[] bs = {10};
                return bs;
            }
        } else {
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            int k = width * height;
            // Each 8-row band takes width data bytes plus 5 header bytes, so the size is k/8 +
            // height*5/8.
            result = new byte[k / 8 + height * 5 / 8];
            p = new int[k];

            bmp.getPixels(p, 0, width, 0, 0, width, height);
            int CountJ = height / 8;

            for (int j = 0; j < CountJ; j++) {
                int upsetKA = j * (width + 5);

                result[upsetKA + 0] = 27;
                result[upsetKA + 1] = 42;
                result[upsetKA + 2] = (byte) imageModel;
                result[upsetKA + 3] = (byte) (width % 256);
                result[upsetKA + 4] = (byte) (width / 256);

                for (int k1 = 0; k1 < width; k1++) {
                    byte put = 0;

                    for (int n1 = 0; n1 < 8; n1++) {
                        int src = p[k1 + ((n1 + (j * 8))) * width];
                        int r = (src & 0xff0000) >> 16;
                        int g = (src & 0xff00) >> 8;
                        int b = src & 0xff;
                        int gray = RGB2Gray(r, g, b);
                        int shift = 7 - n1;
                        put = (byte) (put | ((gray < 128 ? 1 : 0) << shift));

                    }

                    int i1 = k1 + 5 + upsetKA;
                    result[i1] = put;
                }
            }
            return result;
        }
    }

    private static byte px2Byte(int x, int y, Bitmap bit) {
        // Coordinates beyond the bitmap give 0, so a partial last band is padded with blank dots.
        if (x < bit.getWidth() && y < bit.getHeight()) {
            int pixel = bit.getPixel(x, y);
            int r = (pixel & 0xff0000) >> 16;
            int g = (pixel & 0xff00) >> 8;
            int b = pixel & 0xff;
            int gray = RGB2Gray(r, g, b);
            return gray < 128 ? (byte)1 : 0;
        } else {
            return 0;
        }
    }

    private static int RGB2Gray(int r, int g, int b) {
        // Weighted luminance with 0.299, 0.587 and 0.114; pure red (255,0,0) gives 76, which is
        // below 128 and prints as a dot.
        int gray = (int)(r * 0.299 + g * 0.587 + b * 0.114);
        return gray;
    }

    /**
     * Stretches any bitmap to 420x420 without keeping the aspect ratio. The canvas is filled white
     * first, so transparent areas print blank.
     */
    private static Bitmap compressPic(Bitmap bitmapOrg) {
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        int newWidth = IMAGE_SIZE;
        int newHeight = IMAGE_SIZE;
        Bitmap targetBmp = Bitmap.createBitmap(newWidth, newHeight, Config.ARGB_8888);
        Canvas targetCanvas = new Canvas(targetBmp);
        targetCanvas.drawColor(Color.WHITE);
        targetCanvas.drawBitmap(bitmapOrg, new Rect(0, 0, width, height), new Rect(0, 0, newWidth, newHeight), null);
        return targetBmp;
    }

    public static byte[] printer_status(int n) {
        // n chooses which status the printer reports; getPrintStatus sends 1 to 4.
        byte[] result = new byte[]{DATA_DLE, DATA_EOT, (byte)n};
        return result;
    }
}
