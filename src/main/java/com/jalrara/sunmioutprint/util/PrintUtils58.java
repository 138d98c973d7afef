/*
 * Lays out receipt-style orders from a JSON array on a printer through the PrinterInstance SDK.
 * For each order it picks either a short header-only layout or a full layout with item tables,
 * extra sections, custom content, a footer and an optional paper cut. printText walks each order
 * object, reads its keys and sends setPrinter, setFont, printText and raw ESC $ position commands
 * in sequence, so each font or position change affects only the text sent after it.
 * printCustomText prints the customList block of the full layout, and splitString wraps long cells
 * into fixed-width lines. A JSONException from a missing key or a short parallel array stops
 * printing and reports an error through the Cordova callback.
 */
package com.jalrara.sunmioutprint.util;

import android.util.Log;

import com.android.print.sdk.PrinterInstance;
import com.jalrara.sunmioutprint.util.PrintFunc.CommonReturnMessage;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintUtils58 {

    /**
     * Breaks str into pieces of splitLength characters joined by "\n", with no trailing newline
     * after the last piece. For example, length 30 and splitLength 12 gives y = (30 + 11) / 12 = 3
     * pieces: 0–12, 12–24 and 24–30. A string no longer than splitLength comes back unchanged. A
     * non-positive length yields "", and a null str throws NullPointerException.
     */
    public static String splitString(String str, int splitLength) {
        if (splitLength <= 0)
            return "";
        int x = str.length();
        if (x <= splitLength)
            return str;
        // Ceiling division, so a final partial piece still gets its own line.
        int y = (x + splitLength - 1) / splitLength;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < y; i++) {
            // The last piece takes the remainder of the string and gets no "\n". This lets callers
            // continue printing on the same line.
            if (i == (y - 1))
                sb.append(str.substring(i * splitLength));
            else
                sb.append(str.substring(i * splitLength, i * splitLength + splitLength)).append("\n");
        }
        return sb.toString();
    }

    /**
     * Prints every order in the array in turn. The callback is used only for the JSONException
     * path, and nothing is sent to it on success or on an empty array. A ClassCastException from a
     * non-string entry cast to String, or an exception from the SDK calls, is not caught here and
     * propagates to the caller. Orders printed before a failure stay printed.
     */
    public static void printText(JSONArray orders, PrinterInstance mPrinter, CallbackContext callbackContext) throws Exception {
        // init runs before the try block, so it happens even for an empty array or an order that
        // later fails to parse.
        mPrinter.init();
        CommonReturnMessage commonReturnMessage = new CommonReturnMessage();
        try {
            // An empty array returns right after init, with no output and no callback.
            if (orders.length() == 0) return;
            // Each order's own printType picks its layout. It also decides the footer font below.
            String printType = "0";
            for (int p = 0; p < orders.length(); p++) {
                JSONObject order = orders.getJSONObject(p);
                // getString throws JSONException if the key is absent. shopName, printType,
                // pageTitle and isCutPage are therefore required for every order, while is_deposit
                // and make fall back to defaults.
                String shopName = order.getString("shopName");
                printType = order.getString("printType");
                String page_title = order.getString("pageTitle");
                String isCutPage = order.getString("isCutPage");
                order.optString("is_package", "0");
                String isDeposit = order.optString("is_deposit", "0");
                // The deposit amount is read from the "make" key. An empty value turns off both
                // the deposit amount line and, for deposit orders, the divider after the item
                // table.
                String depositMoney = order.optString("make", "");

                // With no shop name, the page title alone is printed as the heading, followed by a
                // divider.
                if (shopName.equals("")) {
                    mPrinter.setPrinter(13, 1);
                    mPrinter.setFont(1, 1, 1, 0);
                    mPrinter.printText(page_title + "\n");
                    mPrinter.setFont(0, 0, 0, 0);
                    mPrinter.printText("--------------------------------\n");
                } else {
                    mPrinter.setPrinter(13, 1);
                    mPrinter.setFont(1, 1, 1, 0);
                    mPrinter.printText(shopName + "\n");

                    mPrinter.setPrinter(1, 1);
                    mPrinter.setFont(1, 1, 1, 0);
                    // Titles longer than three characters get one star on each side and shorter
                    // ones get two. For example, "Bill" prints as ☆Bill☆, while "Tab" prints as
                    // ☆☆Tab☆☆.
                    if (page_title.length() > 3) {
                        mPrinter.printText("☆" + page_title + "☆\n");
                        mPrinter.setFont(0, 0, 0, 0);
                        mPrinter.printText("\n");
                    } else {
                        mPrinter.printText("☆☆" + page_title + "☆☆\n");
                        mPrinter.setFont(0, 0, 0, 0);
                        mPrinter.printText("\n");
                    }
                    mPrinter.setFont(0, 0, 0, 0);
                    mPrinter.printText("--------------------------------\n");
                }

                mPrinter.setFont(0, 0, 0, 0);

                // printType "1" prints only the two header groups and then ends the order. Every
                // other value takes the full layout below.
                if (printType.equals("1")) {
                    JSONArray headerFieldList = order.getJSONArray("headerFieldList");
                    JSONArray headerTitleList = order.getJSONArray("headerTitleList");

                    // Each row is a field label followed by the title at the same index.
                    // headerTitleList must be at least as long as headerFieldList, or get(i)
                    // throws JSONException. The first row of each group gets the larger
                    // setFont(1,1,1,0) style.
                    if (headerFieldList.length() > 0) {
                        for (int i = 0; i < headerFieldList.length(); i++) {
                            String content = (String) headerFieldList.get(i);
                            String value = (String) headerTitleList.get(i);
                            mPrinter.setPrinter(13, 0);
                            if (i == 0) {
                                mPrinter.setFont(1, 1, 1, 0);
                                mPrinter.printText(content + value + " \n");
                            } else {
                                mPrinter.setFont(0, 0, 0, 0);
                                mPrinter.printText(content + value + " \n");
                            }
                        }
                    }
                    // Both header groups are required keys even when empty, because getJSONArray
                    // throws if either is missing.
                    JSONArray headerFieldList2 = order.getJSONArray("headerFieldList2");
                    JSONArray headerTitleList2 = order.getJSONArray("headerTitleList2");
                    if (headerFieldList2.length() > 0) {
                        for (int j = 0; j < headerFieldList2.length(); j++) {
                            String content2 = (String) headerFieldList2.get(j);
                            String value2 = (String) headerTitleList2.get(j);
                            mPrinter.setPrinter(13, 0);
                            if (j == 0) {
                                mPrinter.setFont(1, 1, 1, 0);
                                mPrinter.printText(content2 + value2 + " \n");
                            } else {
                                mPrinter.setFont(0, 0, 0, 0);
                                mPrinter.printText(content2 + value2 + " \n");
                            }
                        }
                    }

                    mPrinter.setPrinter(1, 3);
                    // Only the exact string "1" triggers a cut. Any other value leaves the paper
                    // uncut.
                    if (isCutPage.equals("1")) {
                        mPrinter.cutPaper();
                    }
                } else {
                    // customList, headerFieldList and headerTitleList are all fetched up front. A
                    // missing key therefore aborts the order before any header row prints.
                    JSONArray customList = order.getJSONArray("customList");
                    JSONArray headerFieldList = order.getJSONArray("headerFieldList");
                    JSONArray headerTitleList = order.getJSONArray("headerTitleList");

                    if (headerFieldList.length() > 0) {
                        for (int i = 0; i < headerFieldList.length(); i++) {
                            String content = (String) headerFieldList.get(i);
                            String value = (String) headerTitleList.get(i);
                            mPrinter.setPrinter(13, 0);
                            if (i == 0) {
                                // On deposit orders the first header row uses setFont(0,1,0,0)
                                // instead of the default first-row style.
                                if (isDeposit.equals("1")) {
                                    mPrinter.setFont(0, 1, 0, 0);
                                } else {
                                    mPrinter.setFont(1, 1, 1, 0);
                                }
                                mPrinter.printText(content + value + " \n");
                            } else {
                                mPrinter.setFont(0, 0, 0, 0);
                                mPrinter.printText(content + value + " \n");
                            }
                        }
                    }

                    JSONArray mainFieldList = order.getJSONArray("mainFieldList");
                    int mainFieldListlength = mainFieldList.length();

                    // A non-empty customList prints its own block with a leading divider. If both
                    // customList and mainFieldList are empty, a lone divider separates the header
                    // from what follows.
                    if (customList.length() > 0) {
                        printCustomText(customList, mPrinter);
                    } else {
                        if (mainFieldListlength == 0) {
                            mPrinter.printText("--------------------------------\n");
                        }
                    }

                    // The column header row is hand-spaced for 1 to 4 labels. With five or more
                    // labels, only the two dividers print.
                    if (mainFieldListlength != 0) {
                        mPrinter.setFont(0, 0, 0, 0);
                        mPrinter.printText("--------------------------------\n");

                        if (mainFieldListlength == 1) {
                            mPrinter.printText((String) mainFieldList.get(0) + "\n");
                        } else if (mainFieldListlength == 2) {
                            mPrinter.printText((String) mainFieldList.get(0) + "                   " + (String) mainFieldList.get(1) + "\n");
                        } else if(mainFieldListlength == 3) {
                            mPrinter.printText((String) mainFieldList.get(0) + "          " + (String) mainFieldList.get(1) + "          " + (String) mainFieldList.get(2) + "\n");
                        } else if (mainFieldListlength == 4) {
                            mPrinter.printText((String) mainFieldList.get(0) + "     " + (String) mainFieldList.get(1) + "     " + (String) mainFieldList.get(2) + "     " + (String) mainFieldList.get(3) + "\n");
                        }

                        mPrinter.printText("--------------------------------\n");
                    }

                    JSONArray mainList = order.getJSONArray("mainList");
                    int mainListlength = mainList.length();
                    // Each mainList entry is a JSON array of up to five cells. Cell 0 prints at
                    // the left, cells 1–3 are placed at absolute positions, and cell 4 goes on its
                    // own line.
                    if (mainListlength != 0) {
                        for (int i = 0; i < mainListlength; i++) {
                            JSONArray arrayMain = (JSONArray) mainList.get(i);
                            int arrayMainlength = arrayMain.length();
                            for (int q = 0; q < arrayMainlength; q++) {
                                mPrinter.setFont(0, 0, 0, 0);
                                mPrinter.setPrinter(13, 0);
                                if (q == 0) {
                                    if (isDeposit.equals("1")) {
                                        // For deposit orders, cell 0 is wrapped at 12 characters
                                        // and printed without a trailing newline. The next cell
                                        // therefore lands on the last wrapped line at its set
                                        // position. Non-deposit orders end cell 0 with a newline,
                                        // so later cells start on the next line.
                                        if (arrayMain.get(q).toString().length() > 12) {
                                            mPrinter.printText("" + splitString(arrayMain.get(q).toString(), 12));
                                        } else {
                                            mPrinter.printText("" + arrayMain.get(q).toString());
                                        }
                                    } else {
                                        mPrinter.printText(arrayMain.get(q).toString() + "\n");
                                    }
                                }
                                // ESC $ nL nH: move to an absolute horizontal print position
                                if (q == 1) {
                                    // Position bytes are nL then nH, so the value is nL + 256 ×
                                    // nH. When cell 1 is the last cell, it goes to 44 + 256 = 300
                                    // and ends the line. Otherwise it goes to 115 so that cells 2
                                    // and 3 still fit.
                                    if (q == (arrayMainlength - 1)) {
                                        byte[] left_margin_img = {27, 36, 0, 0};
                                        left_margin_img[2] = (byte) 44;
                                        left_margin_img[3] = (byte) 1;
                                        mPrinter.sendByteData(left_margin_img);
                                        mPrinter.printText(arrayMain.get(q).toString() + "\n");
                                    } else {
                                        byte[] left_margin_img2 = {27, 36, 0, 0};
                                        left_margin_img2[2] = (byte) 115;
                                        left_margin_img2[3] = (byte) 0;
                                        mPrinter.sendByteData(left_margin_img2);
                                        mPrinter.printText(arrayMain.get(q).toString());
                                    }
                                }

                                if (q == 2) {
                                    byte[] left_margin_img2 = {27, 36, 0, 0};
                                    // Cell 2 sits at position 225 and ends the line only if it is
                                    // the row's last cell.
                                    left_margin_img2[2] = (byte) 225;
                                    left_margin_img2[3] = (byte) 0;
                                    mPrinter.sendByteData(left_margin_img2);
                                    if (q == (arrayMainlength - 1)) {
                                        mPrinter.printText(arrayMain.get(q).toString() + "\n");
                                    } else {
                                        mPrinter.printText(arrayMain.get(q).toString());
                                    }
                                }
                                if (q == 3) {
                                    byte[] left_margin_img2 = {27, 36, 0, 0};
                                    // Cell 3 sits at 49 + 256 = 305.
                                    left_margin_img2[2] = (byte) 49;
                                    left_margin_img2[3] = (byte) 1;
                                    mPrinter.sendByteData(left_margin_img2);
                                    if (q == (arrayMainlength - 1)) {
                                        mPrinter.printText(arrayMain.get(q).toString() + "\n");
                                    } else {
                                        mPrinter.printText(arrayMain.get(q).toString());
                                    }
                                }

                                if (q == 4) {
                                    // Cell 4 is forced onto a fresh line and then printed on its
                                    // own line.
                                    mPrinter.printText("\n");
                                    mPrinter.printText(arrayMain.get(q).toString() + "\n");
                                }
                            }
                        }
                        // The closing divider is skipped only for a deposit flag other than "0"
                        // that has no deposit amount. For example, is_deposit "1" with an empty
                        // make prints no divider here.
                        if (isDeposit.equals("0") || !depositMoney.equals("")) {
                            mPrinter.setFont(0, 0, 0, 0);
                            mPrinter.printText("--------------------------------\n");
                        }
                    }
                    // The deposit amount line prints only when both the flag is "1" and the amount
                    // is non-empty.
                    if (isDeposit.equals("1") && !depositMoney.equals("")) {
                        mPrinter.setPrinter(13, 0);
                        mPrinter.setFont(0, 1, 0, 0);
                        mPrinter.printText(depositMoney + "\n");
                    }
                    String secMainTitle = order.getString("secMainTitle");
                    if (!"".equals(secMainTitle)) {
                        mPrinter.setPrinter(13, 0);
                        // Section titles longer than four characters use setFont(0,0,1,0). Shorter
                        // ones use the plain font.
                        if (secMainTitle.length() > 4) {
                            mPrinter.setFont(0, 0, 1, 0);
                        } else {
                            mPrinter.setFont(0, 0, 0, 0);
                        }
                        mPrinter.printText(secMainTitle + "\n");
                    }

                    JSONArray secMainFieldList = order.getJSONArray("secMainFieldList");
                    JSONArray secMainList = order.getJSONArray("secMainList");
                    // secMainList is indexed by secMainFieldList's length, so it must be at least
                    // as long. A closing divider prints only when there is at least one row.
                    if (secMainFieldList.length() > 0) {
                        for (int i = 0; i < secMainFieldList.length(); i++) {
                            String c3 = (String) secMainFieldList.get(i);
                            String v3 = (String) secMainList.get(i);
                            mPrinter.setPrinter(13, 0);
                            mPrinter.setFont(0, 0, 0, 0);
                            mPrinter.printText(c3 + v3 + " \n");
                        }
                        mPrinter.printText("--------------------------------\n");
                    }

                    String thrMainTitle = order.getString("thrMainTitle");
                    if (!"".equals(thrMainTitle)) {
                        mPrinter.setPrinter(13, 0);
                        if (thrMainTitle.length() > 4) {
                            mPrinter.setFont(0, 0, 1, 0);
                        } else {
                            mPrinter.setFont(0, 0, 0, 0);
                        }
                        mPrinter.printText(thrMainTitle + "\n");
                    }

                    JSONArray thrMainFieldList = order.getJSONArray("thrMainFieldList");
                    JSONArray thrMainList = order.getJSONArray("thrMainList");

                    int thrMainFieldListLocation = thrMainFieldList.length();
                    thrMainList.length();
                    if (thrMainFieldListLocation > 0) {
                        // The last row of this section is emphasised with setFont(0,1,1,0), and
                        // earlier rows use the plain font.
                        for (int i = 0; i < thrMainFieldList.length(); i++) {
                            String c2 = (String) thrMainFieldList.get(i);
                            String v2 = (String) thrMainList.get(i);
                            mPrinter.setPrinter(13, 0);
                            if (i == (thrMainFieldList.length() - 1)){
                                mPrinter.setFont(0, 1, 1, 0);
                            } else {
                                mPrinter.setFont(0, 0, 0, 0);
                            }
                            mPrinter.printText(c2 + v2 + " \n");
                        }
                    }

                    JSONArray customContent = order.getJSONArray("customContent");
                    String customFont = order.getString("customFont");
                    int cusContentlength = customContent.length();

                    // The font is set once here and again for every cell below. This is needed
                    // because cell 2 switches to setFont(0,1,1,0) and would otherwise carry that
                    // style into the next row's cells.
                    if (cusContentlength > 0) {
                        if (customFont.equals("medium")) {
                            mPrinter.setPrinter(13, 0);
                            mPrinter.setFont(1, 1, 1, 0);
                        } else if (customFont.equals("big")) {
                            mPrinter.setPrinter(13, 0);
                            mPrinter.setFont(2, 2, 2, 0);
                        } else {
                            mPrinter.setPrinter(13, 0);
                            mPrinter.setFont(0, 0, 1, 0);
                        }
                        for (int i = 0; i < cusContentlength; i++) {
                            JSONArray arrayMain = (JSONArray) customContent.get(i);
                            int arrayMainlength = arrayMain.length();
                            for (int q = 0; q < arrayMainlength; q++) {
                                if (customFont.equals("medium")) {
                                    mPrinter.setPrinter(13, 0);
                                    mPrinter.setFont(1, 1, 1, 0);
                                } else if (customFont.equals("big")) {
                                    mPrinter.setPrinter(13, 0);
                                    mPrinter.setFont(2, 2, 2, 0);
                                } else {
                                    mPrinter.setPrinter(13, 0);
                                    mPrinter.setFont(0, 0, 1, 0);
                                }
                                if (q == 0) {
                                    // Cell 0 wraps every 5 characters and has no trailing newline.
                                    // Cell 1 is then positioned on the same line as the last
                                    // wrapped piece.
                                    mPrinter.printText("" + splitString(arrayMain.get(q).toString(), 5));
                                }
                                if (q == 1) {
                                    int value1len = arrayMain.get(0).toString().length();
                                    int len = arrayMain.get(1).toString().length();
                                    int space = 270;
                                    // The position moves left to 250 when cell 0 has at least 5
                                    // characters and cell 1 has more than 3. Otherwise it stays at
                                    // 270.
                                    if (value1len >= 5 && len > 3) {
                                        space = 250;
                                    }
                                    byte[] left_margin_img2 = {0x1b, 0x24, 0x00, 0x00};
                                    int x = space;
                                    // The position is split into low and high bytes. For example,
                                    // 270 gives 270 % 256 = 14 and 270 / 256 = 1, and 250 gives
                                    // 250 and 0.
                                    left_margin_img2[2] = (byte) (x % 256);
                                    left_margin_img2[3] = (byte) (x / 256);
                                    mPrinter.sendByteData(left_margin_img2);
                                    mPrinter.printText(arrayMain.get(q).toString() + "\n");
                                }
                                if (q == 2) {
                                    mPrinter.setFont(0, 1, 1, 0);
                                    mPrinter.printText(arrayMain.get(q).toString() + "\n");
                                }
                            }
                            // After each custom row the font is reset and a blank line separates
                            // it from the next row.
                            mPrinter.setFont(0, 0, 0, 0);
                            mPrinter.printText("\n");
                        }
                    }

                    JSONArray footerFieldList = order.getJSONArray("footerFieldList");
                    JSONArray footerTitleList = order.getJSONArray("footerTitleList");
                    // footerTitleList must be at least as long as footerFieldList. printType here
                    // is the current order's value, because it is reassigned at the top of each
                    // iteration.
                    if (footerFieldList.length() > 0) {
                        mPrinter.setFont(0, 0, 0, 0);
                        mPrinter.printText("--------------------------------\n");
                        for (int i = 0; i < footerFieldList.length(); i++) {
                            String c2 = (String) footerFieldList.get(i);
                            String v2 = (String) footerTitleList.get(i);
                            mPrinter.setPrinter(13, 0);
                            // Deposit orders emphasise the first two footer rows. Otherwise
                            // printType "2" emphasises every row.
                            if (isDeposit.equals("1") && i <= 1) {
                                mPrinter.setFont(0, 1, 1, 0);
                            } else {
                                if (printType.equals("2")) {
                                    mPrinter.setFont(0, 1, 1, 0);
                                } else {
                                    mPrinter.setFont(0, 0, 0, 0);
                                }
                            }
                            mPrinter.printText(c2 + v2 + " \n");

                        }
                    }

                    String bottomContent = order.getString("bottomContent");
                    // A non-empty bottom text is set off by a divider and printed with
                    // setPrinter(13,1) and setFont(0,0,1,0).
                    if (!"".equals(bottomContent)) {
                        mPrinter.printText("--------------------------------\n");
                        mPrinter.setPrinter(13, 1);
                        mPrinter.setFont(0, 0, 1, 0);
                        mPrinter.printText(bottomContent + "\n");
                    }

                    // The final setPrinter call takes a 2 when custom content was printed and a 3
                    // otherwise. This comes before the optional cut.
                    if (cusContentlength > 0) {
                        mPrinter.setPrinter(1, 2);
                    } else {
                        mPrinter.setPrinter(1, 3);
                    }
                    if (isCutPage.equals("1")) {
                        mPrinter.cutPaper();
                    }
                }
            }
        } catch (JSONException e) {
            // The log tag is "error". The callback result carries code 2, a message and an empty
            // third field, built by CommonReturnMessage.returnJson.
            Log.e("error", "打印机失败");
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, commonReturnMessage.returnJson(2, "打印失败，请检查打印格式是否正确！", "")));
        }
    }

    /**
     * Prints customList as blocks of lines, one cell per line. A divider comes first if the list
     * is non-empty, and another comes before every row after the first. Those later rows print
     * their first cell with setFont(1,1,1,0) and their remaining cells with the plain font. For
     * example, [["a","b"],["c","d"]] prints: divider, a, b, divider, c (larger style), d. The
     * first row's cells all use the plain font.
     */
    public static void printCustomText(JSONArray customList, PrinterInstance mPrinter) throws JSONException {
        int customListLocation = customList.length();
        if (customListLocation != 0) {
            mPrinter.setFont(0, 0, 0, 0);
            mPrinter.printText("--------------------------------\n");
        }
        for (int i = 0; i < customListLocation; i++) {
            // getJSONArray and getString throw JSONException for non-array rows or missing cells.
            // The exception propagates to printText's catch block.
            JSONArray arrayMain = customList.getJSONArray(i);
            int arrayMainlength = arrayMain.length();
            for (int q = 0; q < arrayMainlength; q++) {
                mPrinter.setPrinter(13, 0);
                if (q == 0 && i != 0) {
                    mPrinter.setFont(0, 0, 0, 0);
                    mPrinter.printText("--------------------------------\n");
                    mPrinter.setFont(1, 1, 1, 0);
                } else {
                    mPrinter.setFont(0, 0, 0, 0);
                }
                mPrinter.printText(arrayMain.getString(q) + "\n");
            }
        }
    }
}
