package android_rtserialport_api;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Replaces the Rongta serial-port library's SerialPort: opens the device file for reading and
 * writing. The speed and flags are for the device's line settings, which a plain file or
 * pseudo-terminal does not have; they are logged (tag SerialPort).
 */
public class SerialPort {

    private FileInputStream in;
    private FileOutputStream out;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("cannot read and write " + device);
        }
        in = new FileInputStream(device);
        out = new FileOutputStream(device, true);
        Log.i("SerialPort", "open " + device + " at " + baudrate + " baud, flags " + flags);
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void close() {
        try {
            in.close();
            out.close();
        } catch (IOException e) {
            Log.w("SerialPort", "close: " + e.getMessage());
        }
    }
}
