/*
 * Renders text as a black-and-white barcode or QR code Bitmap using ZXing's MultiFormatWriter. A
 * numeric type code picks the format, and the text is encoded as GBK with the high
 * error-correction hint. The resulting BitMatrix is copied pixel by pixel into an RGB_565 bitmap.
 * Null or empty text, or content the chosen format rejects, gives null.
 */
package com.jalrara.sunmioutprint.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description:生成打印二维码的图片
 */
public class BitmapUtil {

    /**
     * Type codes 0 to 9 map to UPC-A, UPC-E, EAN-13, EAN-8, Code 39, ITF, Codabar, Code 93, Code
     * 128 and QR; any other value also gives QR.
     */
    public static Bitmap generateBitmap(String content, int type, int w, int h) {
        if (content != null && !content.equals("")) {
            BarcodeFormat barcodeFormat;
            int codeType = type;
            switch (codeType) {
                case 0:
                    barcodeFormat = BarcodeFormat.UPC_A;
                    break;
                case 1:
                    barcodeFormat = BarcodeFormat.UPC_E;
                    break;
                case 2:
                    barcodeFormat = BarcodeFormat.EAN_13;
                    break;
                case 3:
                    barcodeFormat = BarcodeFormat.EAN_8;
                    break;
                case 4:
                    barcodeFormat = BarcodeFormat.CODE_39;
                    break;
                case 5:
                    barcodeFormat = BarcodeFormat.ITF;
                    break;
                case 6:
                    barcodeFormat = BarcodeFormat.CODABAR;
                    break;
                case 7:
                    barcodeFormat = BarcodeFormat.CODE_93;
                    break;
                case 8:
                    barcodeFormat = BarcodeFormat.CODE_128;
                    break;
                case 9:
                    barcodeFormat = BarcodeFormat.QR_CODE;
                    break;
                default:
                    barcodeFormat = BarcodeFormat.QR_CODE;
            }
            int width = w;
            // unknown types fall back to a square QR code
            int height = codeType >= 0 && codeType <= 9 ? h : w;
            MultiFormatWriter writer = new MultiFormatWriter();

            try {
                Map<EncodeHintType, Object> hints = new HashMap<>();
                // GBK lets Chinese text be encoded; level H is the highest QR error-correction
                // level.
                hints.put(EncodeHintType.CHARACTER_SET, "GBK");
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                // ZXing throws IllegalArgumentException for content the format cannot hold, for
                // example letters sent as EAN-13. Both exceptions are caught below and turned into
                // null.
                BitMatrix matrix = writer.encode(content, barcodeFormat, width, height, hints);
                int[] pixels = new int[width * height];

                for (int y = 0; y < height; ++y) {
                    for (int x = 0; x < width; ++x) {
                        if (matrix.get(x, y)) {
                            // 0 becomes black and -1 (all bits set) becomes white once the alpha
                            // channel is dropped by RGB_565.
                            pixels[y * width + x] = 0;
                        } else {
                            pixels[y * width + x] = -1;
                        }
                    }
                }

                // The stride equals the width because the pixel array is packed row by row with no
                // padding.
                return Bitmap.createBitmap(pixels, 0, width, width, height, Config.RGB_565);
            } catch (WriterException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

}
