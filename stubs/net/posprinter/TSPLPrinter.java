package net.posprinter;

import net.posprinter.posprinterface.IStatusCallback;

import java.nio.charset.Charset;

/**
 * Stand-in for the label-printer SDK's TSPL command builder: each call sends its TSPL command over
 * the connection. Status queries answer on a thread of their own, as the printer replies.
 */
public class TSPLPrinter {

    private final IDeviceConnection connection;

    public TSPLPrinter(IDeviceConnection connection) {
        this.connection = connection;
    }

    private TSPLPrinter send(String command) {
        connection.sendData((command + "\r\n").getBytes(Charset.forName("GBK")));
        return this;
    }

    public TSPLPrinter sizeMm(int width, int height) {
        return send("SIZE " + width + " mm," + height + " mm");
    }

    public TSPLPrinter density(int density) {
        return send("DENSITY " + density);
    }

    public TSPLPrinter reference(int x, int y) {
        return send("REFERENCE " + x + "," + y);
    }

    public TSPLPrinter direction(int direction) {
        return send("DIRECTION " + direction);
    }

    public TSPLPrinter cls() {
        return send("CLS");
    }

    public TSPLPrinter text(int x, int y, String font, int xMulti, int yMulti, String content) {
        return send("TEXT " + x + "," + y + ",\"" + font + "\",0," + xMulti + "," + yMulti + ",\"" + content + "\"");
    }

    public TSPLPrinter barcode(int x, int y, String type, int height, int readable, int rotation, int narrow,
                               int wide, String content) {
        return send("BARCODE " + x + "," + y + ",\"" + type + "\"," + height + "," + readable + "," + rotation + ","
                + narrow + "," + wide + ",\"" + content + "\"");
    }

    public TSPLPrinter print() {
        return send("PRINT 1");
    }

    /** 1 connected, 0 not. */
    public void isConnect(IStatusCallback callback) {
        callback.receive(connection.isConnected() ? 1 : 0);
    }

    /** 0 ready, -1 not connected. */
    public void printerStatus(IStatusCallback callback) {
        new Thread(() -> callback.receive(connection.isConnected() ? 0 : -1)).start();
    }
}
