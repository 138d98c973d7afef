package standin;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.function.Consumer;

/**
 * Not a maker's class: the readings of the stand-in devices in stubs/ (scales, scanner). The file
 * that a system property names holds one reading a line; each non-blank line is handed on, 100 ms
 * apart, on a thread of its own, as the device would send it; then the device stays quiet. With no
 * such property or file there are no readings. Interrupting the thread stops it.
 */
public final class Readings {

    private Readings() {
    }

    public static Thread play(String property, Consumer<String> each) {
        String path = System.getProperty(property);
        Thread thread = new Thread(() -> {
            if (path == null) {
                return;
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    Thread.sleep(100);
                    if (!line.trim().isEmpty()) {
                        each.accept(line.trim());
                    }
                }
            } catch (InterruptedException e) {
                Log.i("Readings", property + " stopped");
            } catch (IOException e) {
                Log.w("Readings", property + ": " + e.getMessage());
            }
        }, property);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
