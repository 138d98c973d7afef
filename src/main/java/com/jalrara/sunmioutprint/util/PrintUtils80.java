package com.jalrara.sunmioutprint.util;

import android.util.Log;

import com.android.print.sdk.PrinterInstance;
import com.jalrara.sunmioutprint.util.PrintFunc.CommonReturnMessage;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that turn a JSON description of receipts into calls on a PrinterInstance.
 * printText drives the layout, and it calls splitString for wrapped cells and printCustomText for
 * grouped text blocks.
 */
public class PrintUtils80 {



    /**
     * 打印文本信息
     *
     * @param context
     */
    public static void printText(JSONArray context, PrinterInstance myPrinter, CallbackContext callbackContext) throws Exception {
        // The printer is initialised before anything else, even when the array turns out to be
        // empty. Each array entry is one receipt, printed top to bottom: a title block, then
        // either the short header-only layout or the full layout with item table, summary blocks,
        // footer and bottom text. Only a JSONException is caught and reported through
        // callbackContext. A ClassCastException from the (String) casts, or any exception from the
        // printer, leaves the method. Success sends no callback from here.
        myPrinter.init();
        CommonReturnMessage returnMessageCommonReturnMessage= new CommonReturnMessage();
        try {
            // ESC $ nL nH：设置绝对打印位置
            byte[] lineSize = {27, 36, 0, 0};
            // An empty array prints nothing and sends no callback, although init has already run.
            if(context.length() == 0){
                return ;
            }
            int key = 0;
            String printType = "0";
            for (key = 0; key < context.length(); key++) {
                // getString and getJSONArray throw JSONException when a key is missing, so every
                // key read with them is required in each entry. Only is_package, is_deposit and
                // make fall back to defaults.
                JSONObject arrayValue = context.getJSONObject(key);
                String shopName = arrayValue.getString("shopName");
                String pageTitle = arrayValue.getString("pageTitle");
                String isCutPage = arrayValue.getString("isCutPage");
                String is_package=arrayValue.optString("is_package","0");
                String is_deposit=arrayValue.optString("is_deposit","0");
                String make=arrayValue.optString("make","");

                // Each entry's own printType picks its layout.
                printType = arrayValue.getString("printType");
                // With an empty shopName, only the page title and a separator are printed.
                // Otherwise the shop name heads the slip and the title follows, decorated with
                // stars.
                if (shopName.equals("")) {
                    myPrinter.setPrinter(13, 1);
                    myPrinter.setFont(1, 1, 1, 0);
                    myPrinter.printText(pageTitle + "\n");
                    myPrinter.setFont(0, 0, 0, 0);
                    myPrinter.printText("------------------------------------------------\n");
                } else {
                    myPrinter.setPrinter(13, 1);
                    myPrinter.setFont(1, 1, 1, 0);
                    myPrinter.printText(shopName + "\n");
                    myPrinter.setPrinter(1, 1);
                    myPrinter.setFont(1, 1, 1, 0);
                    // Titles longer than three characters get one star on each side and shorter
                    // ones get two, so a three-character title prints as "☆☆" + title + "☆☆".
                    if (pageTitle.length() > 3) {
                        myPrinter.printText("☆" + pageTitle + "☆\n");
                        myPrinter.setFont(0, 0, 0, 0);
                        myPrinter.printText("\n");
                    } else {
                        myPrinter.printText("☆☆" + pageTitle + "☆☆\n");
                        myPrinter.setFont(0, 0, 0, 0);
                        myPrinter.printText("\n");
                    }
                    myPrinter.setFont(0, 0, 0, 0);
                    myPrinter.printText("------------------------------------------------\n");
                }


                myPrinter.setFont(0, 0, 0, 0);
                // Any printType other than "1", including "0", takes the full layout in the else
                // branch.
                if (printType.equals("1")) {
                    JSONArray Header = arrayValue.getJSONArray("headerFieldList");
                    JSONArray HeaderList = arrayValue.getJSONArray("headerTitleList");
                    // Header and HeaderList are paired by index, so HeaderList needs at least as
                    // many items as Header. A shorter one makes get(i) throw JSONException, which
                    // reaches the catch after earlier lines have already been printed.
                    if (Header.length() > 0) {
                        for (int i = 0; i < Header.length(); i++) {
                            String headerField = (String) Header.get(i);
                            String headerConent = (String) HeaderList.get(i);
                            myPrinter.setPrinter(13, 0);
                            // Only the first header line uses setFont(1, 1, 1, 0); the rest use
                            // setFont(0, 0, 0, 0).
                            if (i == 0) {

                                myPrinter.setFont(1, 1, 1, 0);
                                myPrinter.printText(headerField + headerConent + " \n");
                            } else {
                                myPrinter.setFont(0, 0, 0, 0);
                                myPrinter.printText(headerField + headerConent + " \n");
                            }
                        }
                    }

                    // A second header block follows, with the same index pairing rule and the same
                    // first-line styling.
                    JSONArray Header2 = arrayValue.getJSONArray("headerFieldList2");
                    JSONArray HeaderList2 = arrayValue.getJSONArray("headerTitleList2");
                    if (Header2.length() > 0) {
                        for (int i = 0; i < Header2.length(); i++) {
                            String headerField2 = (String) Header2.get(i);
                            String headerConent2 = (String) HeaderList2.get(i);
                            myPrinter.setPrinter(13, 0);
                            if (i == 0) {
                                myPrinter.setFont(1, 1, 1, 0);
                                myPrinter.printText(headerField2 + headerConent2 + " \n");
                            } else {
                                myPrinter.setFont(0, 0, 0, 0);
                                myPrinter.printText(headerField2 + headerConent2 + " \n");
                            }
                        }
                    }
                    myPrinter.setPrinter(1, 4);
                    // Paper is cut only when isCutPage is exactly "1"; any other value leaves the
                    // receipt uncut.
                    if (isCutPage.equals("1")) {
                        myPrinter.cutPaper();
                    }
                } else {
                    // 定制的内容
                    JSONArray customList = arrayValue.getJSONArray("customList");
                    JSONArray Header = arrayValue.getJSONArray("headerFieldList");
                    JSONArray HeaderList = arrayValue.getJSONArray("headerTitleList");
                    if (Header.length() > 0) {
                        for (int i = 0; i < Header.length(); i++) {
                            String headerField = (String) Header.get(i);
                            String headerConent = (String) HeaderList.get(i);
                            myPrinter.setPrinter(13, 0);
                            if (i == 0) {
                                myPrinter.setFont(1, 1, 1, 0);
                                myPrinter.printText(headerField + headerConent + " \n");
                            } else {
                                myPrinter.setFont(0, 0, 0, 0);
                                myPrinter.printText(headerField + headerConent + " \n");
                            }
                        }
                    }
                    JSONArray mainField = arrayValue.getJSONArray("mainFieldList");
                    int mainFieldLengh = mainField.length();
                    // Either path leaves one separator under the headers. printCustomText starts
                    // with its own, and with no customList a separator is printed here only when
                    // no column-title row follows, since that row prints its own.
                    if (customList.length() > 0) {
                        printCustomText(customList, myPrinter);
                    } else if (mainFieldLengh == 0) {
                        myPrinter.printText("------------------------------------------------\n");

                    }
                    if (mainFieldLengh == 0) {
                    } else {
                        myPrinter.setFont(0, 0, 0, 0);
                        myPrinter.printText("------------------------------------------------\n");
                        myPrinter.setFont(0, 0, 1, 0);
                        // Column titles are laid out with fixed runs of spaces: one title alone,
                        // two titles with a long gap, three or four with shorter equal gaps. Five
                        // or more titles print no title row, only the two separators around it.
                        if (mainFieldLengh == 1) {
                            myPrinter.printText((String) mainField.get(0) + "\n");
                        } else if (mainFieldLengh == 2) {
                            myPrinter.printText((String) mainField.get(0) + "                                      " +
                                    (String) mainField.get(1) + "\n");
                        } else if (mainFieldLengh == 3) {
                            myPrinter.printText((String) mainField.get(0) + "          " +
                                    (String) mainField.get(1) + "          " +
                                    (String) mainField.get(2) + "\n");
                        } else if (mainFieldLengh == 4) {
                            myPrinter.printText((String) mainField.get(0) + "          " +
                                    (String) mainField.get(1) + "          " +
                                    (String) mainField.get(2) + "          " +
                                    (String) mainField.get(3) + "\n");
                        }
                        myPrinter.setFont(0, 0, 0, 0);
                        myPrinter.printText("------------------------------------------------\n");

                    }
                    // mainList holds one JSONArray per item row. Each cell goes through toString,
                    // so numbers are accepted here, unlike the (String) casts used for the header
                    // lists.
                    JSONArray mainFieldL = arrayValue.getJSONArray("mainList");

                    int mainFieldLenghs = mainFieldL.length();
                    if (mainFieldLenghs == 0) {
                    } else {
                        for (int i = 0; i < mainFieldLenghs; i++) {
                            JSONArray mainFieldLeghts = (JSONArray) mainFieldL.get(i);
                            int mainFieldLeghs = mainFieldLeghts.length();
                            for (int j = 0; j < mainFieldLeghs; j++) {
                                myPrinter.setFont(0, 1, 1, 0);
                                myPrinter.setPrinter(13, 0);
                                // The first cell has no position command. In deposit mode it is
                                // printed without a trailing newline, wrapped every 15 characters
                                // when longer, so the following cells share the line of its last
                                // piece. Otherwise it ends with a newline and the remaining cells
                                // start on the next line.
                                if (j == 0) {
                                    if(is_deposit.equals("1")){
                                        if(mainFieldLeghts.get(j).toString().length()>15){
                                            myPrinter.printText("" + splitString(mainFieldLeghts.get(j).toString(), 15));
                                        }else{
                                            myPrinter.printText("" + mainFieldLeghts.get(j).toString());
                                        }


                                    }else{
                                        myPrinter.printText(mainFieldLeghts.get(j).toString() + "\n");
                                    }
                                }
                                // The second cell goes to position 500 when it is the row's last
                                // cell and ends the line; otherwise it goes to 170 and the line
                                // stays open. For 500 the bytes become 500 % 256 = 244 and 500 /
                                // 256 = 1, that is 1 * 256 + 244.
                                if (j == 1) {
                                    if (j == mainFieldLeghs - 1) {
                                        lineSize[2] = (byte) (500 % 256);
                                        lineSize[3] = (byte) (500 / 256);
                                        myPrinter.sendByteData(lineSize);
                                        myPrinter.printText(mainFieldLeghts.get(j).toString() + "\n");
                                    } else {
                                        lineSize[2] = (byte) (170 % 256);
                                        lineSize[3] = (byte) (170 / 256);
                                        myPrinter.sendByteData(lineSize);
                                        myPrinter.printText(mainFieldLeghts.get(j).toString());
                                    }
                                }
                                // The third and fourth cells sit at 335 and 480 and close the line
                                // only when they are the row's last cell. For example, 335 encodes
                                // as 79 and 1.
                                if (j == 2) {
                                    lineSize[2] = (byte) (335 % 256);
                                    lineSize[3] = (byte) (335 / 256);
                                    myPrinter.sendByteData(lineSize);
                                    if (j == mainFieldLeghs - 1) {
                                        myPrinter.printText(mainFieldLeghts.get(j).toString() + "\n");
                                    } else {
                                        myPrinter.printText(mainFieldLeghts.get(j).toString());
                                    }
                                }
                                if (j == 3) {
                                    lineSize[2] = (byte) (480 % 256);
                                    lineSize[3] = (byte) (480 / 256);
                                    myPrinter.sendByteData(lineSize);
                                    if (j == mainFieldLeghs - 1) {
                                        myPrinter.printText(mainFieldLeghts.get(j).toString() + "\n");
                                    } else {
                                        myPrinter.printText(mainFieldLeghts.get(j).toString());
                                    }
                                }

                                // A fifth cell first closes the line left open by the fourth, then
                                // prints on its own line without a position command. Cells beyond
                                // the fifth are never printed.
                                if (j == 4) {
                                    myPrinter.printText("\n");
                                    myPrinter.printText(mainFieldLeghts.get(j).toString() + "\n");
                                }
                            }
                        }
                        // The closing separator is printed when is_deposit is "0" or make is
                        // non-empty. With any other is_deposit value and an empty make, the table
                        // ends without one.
                        if(is_deposit.equals("0") || !make.equals("")){
                            myPrinter.setFont(0, 0, 0, 0);
                            myPrinter.printText("------------------------------------------------\n");
                        }
                    }

                    // make is printed only in deposit mode and only when non-empty, directly after
                    // the item table.
                    if(is_deposit.equals("1")){
                        if(!make.equals("")){
                            myPrinter.setPrinter(13, 0);
                            myPrinter.setFont(1, 1, 0, 0);
                            myPrinter.printText(make + "\n");
                        }
                    }

                    // secMainTitle is required but may be empty, in which case nothing is printed
                    // for it. Titles longer than four characters get setFont(1, 1, 1, 0).
                    String secMainTitle = arrayValue.getString("secMainTitle");
                    if (!"".equals(secMainTitle)) {
                        myPrinter.setPrinter(13, 0);
                        if(secMainTitle.length()>4){
                            myPrinter.setFont(1, 1, 1, 0);
                        }else{
                            myPrinter.setFont(0, 1, 0, 0);
                        }
                        myPrinter.printText(secMainTitle + "\n");
                    }
                    // As with the headers, secMainList is read by the indices of secMainFieldList
                    // and must be at least as long. A separator follows this block only when it
                    // has lines.
                    JSONArray secMainField = arrayValue.getJSONArray("secMainFieldList");
                    JSONArray secMainContent = arrayValue.getJSONArray("secMainList");
                    if (secMainField.length() > 0) {
                        for (int i = 0; i < secMainField.length(); i++) {
                            String secField = (String) secMainField.get(i);
                            String secConent = (String) secMainContent.get(i);
                            myPrinter.setPrinter(13, 0);
                            myPrinter.setFont(0, 1, 0, 0);
                            myPrinter.printText(secField + secConent + " \n");
                        }
                        myPrinter.setFont(0, 0, 0, 0);
                        myPrinter.printText("------------------------------------------------\n");
                    }
                    String thrMainTitle = arrayValue.getString("thrMainTitle");
                    if (!"".equals(thrMainTitle)) {
                        myPrinter.setPrinter(13, 0);
                        if(thrMainTitle.length()>4){
                            myPrinter.setFont(1, 1, 1, 0);
                        }else{
                            myPrinter.setFont(0, 0, 0, 0);
                        }

                        myPrinter.printText(thrMainTitle + "\n");
                    }

                    JSONArray thrMainFieldList = arrayValue.getJSONArray("thrMainFieldList");
                    JSONArray thrMainList = arrayValue.getJSONArray("thrMainList");

                    int thrMainFieldLenght = thrMainFieldList.length();
                    int thrMainListLength = thrMainList.length();
                    if (thrMainFieldLenght > 0) {
                        for (int i = 0; i < thrMainFieldList.length(); i++) {
                            String field = (String) thrMainFieldList.get(i);
                            String content = (String) thrMainList.get(i);
                            myPrinter.setPrinter(13, 0);
                            // thrMainList is paired with thrMainFieldList by index in the same
                            // way. The last line, for example the third of three, gets setFont(1,
                            // 1, 1, 0); earlier lines get setFont(0, 1, 0, 0). No separator
                            // follows this block.
                            if(i == thrMainFieldList.length()-1){
                                myPrinter.setFont(1, 1, 1, 0);
                            }else{
                                myPrinter.setFont(0, 1, 0, 0);
                            }

                            myPrinter.printText(field + content + " \n");
                        }

                    }


                    // customFont picks one style for the first two cells of every customContent
                    // row: "medium", "big", or the default for any other value. The key is
                    // required even when customContent is empty.
                    JSONArray customContent = arrayValue.getJSONArray("customContent");
                    String customFont=arrayValue.getString("customFont");
                    int customContentNum = customContent.length();
                    if (customContentNum > 0) {
                        for (int i = 0; i < customContentNum; i++) {
                            JSONArray jsonArrayCustomContent = (JSONArray) customContent.get(i);
                            int jsonArrayCustomContentLength = jsonArrayCustomContent.length();
                            for (int j = 0; j < jsonArrayCustomContentLength; j++) {
                                if(customFont.equals("medium")){
                                    myPrinter.setPrinter(13, 0);
                                    myPrinter.setFont(1, 1, 1, 0);
                                }else if(customFont.equals("big")){
                                    myPrinter.setPrinter(13, 0);
                                    myPrinter.setFont(2, 2, 2, 0);
                                }else{
                                    myPrinter.setPrinter(13, 0);
                                    myPrinter.setFont(0, 0, 1, 0);
                                }
                                // The first cell is wrapped every 8 characters and left without a
                                // newline, so the second cell lands on the line of its last piece.
                                if (j == 0) {
                                    myPrinter.printText("" + splitString(jsonArrayCustomContent.get(j).toString(), 8));
                                }
                                // The second cell normally goes to 480 and moves to 450 when the
                                // first cell has at least 8 characters and the second has more
                                // than 3. For example, "ABCDEFGHIJ" and "12.50" have lengths 10
                                // and 5, so 450 is used and the bytes become 194 and 1.
                                if (j == 1) {
                                    int ii = 480;
                                    int lengthS=jsonArrayCustomContent.get(0).toString().length();
                                    int lengthVal=jsonArrayCustomContent.get(1).toString().length();
                                    if(lengthS>=8 && lengthVal >3){
                                        ii = 450;
                                    }
                                    // A fresh buffer is built here instead of reusing lineSize;
                                    // the low-byte, high-byte split is the same.
                                    byte[] pp = {27, 36, 0, 0};
                                    pp[2] = (byte) (ii % 256);
                                    pp[3] = (byte) (ii / 256);
                                    myPrinter.sendByteData(pp);

                                    myPrinter.printText(jsonArrayCustomContent.get(j).toString() + "\n");
                                }
                                // A third cell goes on its own line with its own font. A row with
                                // only one cell leaves the line open until the newline printed
                                // after each row.
                                if (j == 2) {
                                    myPrinter.setFont(0, 1, 1, 0);
                                    myPrinter.printText(jsonArrayCustomContent.get(j).toString() + "\n");
                                }
                            }
                            myPrinter.setFont(0, 0, 0, 0);
                            myPrinter.printText("\n");
                        }

                    }

                    // footerTitleList is read by the indices of footerFieldList and must be at
                    // least as long. In deposit mode the first two footer lines (i = 0 and 1) use
                    // setFont(1, 1, 1, 0).
                    JSONArray footerField = arrayValue.getJSONArray("footerFieldList");
                    JSONArray footerConent = arrayValue.getJSONArray("footerTitleList");
                    if (footerField.length() > 0) {
                        myPrinter.setFont(0, 0, 0, 0);
                        myPrinter.printText("------------------------------------------------\n");
                        for (int i = 0; i < footerField.length(); i++) {
                            String field = (String) footerField.get(i);
                            String content = (String) footerConent.get(i);
                            myPrinter.setPrinter(13, 0);
                            if(is_deposit.equals("1") && i<=1){
                                myPrinter.setFont(1, 1, 1, 0);
                            }else{
                                myPrinter.setFont(0, 1, 0, 0);
                            }
                            myPrinter.printText(field + content + " \n");
                        }
                    }
                    // bottomContent is required. A non-empty value gets a separator above it and
                    // uses setPrinter(13, 1), as the title lines do.
                    String bottomContent = arrayValue.getString("bottomContent");
                    if (!"".equals(bottomContent)) {
                        myPrinter.printText("------------------------------------------------\n");
                        myPrinter.setPrinter(13, 1);
                        myPrinter.setFont(0, 1, 1, 0);
                        myPrinter.printText(bottomContent + "\n");
                    }
                    // The final setPrinter call depends only on whether customContent had rows:
                    // (1, 3) if it did, (1, 4) otherwise. It is sent before the optional cut.
                    if(customContentNum>0){
                        myPrinter.setPrinter(1, 3);
                    }else{
                        myPrinter.setPrinter(1, 4);
                    }

                    if (isCutPage.equals("1")) {
                        myPrinter.cutPaper();
                    }
                }
            }
        } catch (JSONException e) {
            // Receipts earlier in the array have already been sent to the printer; only the
            // failing entry and those after it are lost. The error result carries code 2 and a
            // message asking the caller to check the print format.
            Log.e("error","打印机失败");
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, returnMessageCommonReturnMessage.returnJson(2, "打印失败，请检查打印格式是否正确！", "")));
        }
    }




    //截取字符串长度,添加换行
    public static String splitString(String string, int length) {
        // Cuts the string into pieces of length characters joined by "\n", with no newline after
        // the last piece. For example, "abcdefghij" with length 4 returns "abcd\nefgh\nij". A
        // string no longer than length comes back unchanged, and a length of zero or less returns
        // an empty string.
        String newString = "";
        if (length > 0) {
            if (string.length() <= length) {
                newString = string;
            } else {
                int allLength = string.length();
                // (allLength + length - 1) / length is the ceiling of allLength / length, so a
                // final partial piece still gets its own pass. For example, (10 + 3) / 4 = 3.
                int divide = (allLength + length - 1) / length;
                for (int i = 0; i < divide; i++) {
                    if (i == divide - 1) {
                        // The last piece takes whatever remains, so it can be shorter than length
                        // and never gets a trailing newline.
                        newString += string.substring(i * length);
                    } else {
                        newString += string.substring(i * length, (i + 1) * length) + "\n";
                    }

                }
            }
        }
        return newString;
    }


    // 自定义文本样式
    public static void printCustomText(JSONArray customList, PrinterInstance myPrinter) throws JSONException {
        // An empty list prints nothing; otherwise one separator comes before the first group. Each
        // item must itself be a JSONArray, or getJSONArray throws and the JSONException reaches
        // the catch in printText.
        int customTextLength = customList.length();
        if (customTextLength == 0) {

        } else {
            myPrinter.setFont(0, 0, 0, 0);
            myPrinter.printText("------------------------------------------------\n");
            for (int i = 0; i < customTextLength; i++) {
                JSONArray customTextList = customList.getJSONArray(i);
                for (int j = 0; j < customTextList.length(); j++) {
                    myPrinter.setPrinter(13, 0);
                    // From the second group on, the group's first line is preceded by a separator
                    // and printed with setFont(1, 1, 1, 0). The first group's first line and all
                    // other lines use setFont(0, 1, 0, 0). No separator is printed after the last
                    // group.
                    if (j == 0 && i != 0) {
                        myPrinter.setFont(0, 1, 0, 0);
                        myPrinter.printText("------------------------------------------------\n");
                        myPrinter.setFont(1, 1, 1, 0);
                    } else {
                        myPrinter.setFont(0, 1, 0, 0);
                    }
                    myPrinter.printText(customTextList.getString(j) + "\n");
                }

            }
        }
    }


}
