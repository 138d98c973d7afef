/*
 * Tests ComDriver on a temporary file used as the serial device, and ScaleUtils' parsers on
 * hand-built byte frames. The driver reports state changes and reads to the observers held by the
 * PrinterObserverManager singleton, so the test clears that list before adding its own recording
 * observer. Frames are written as hex strings and turned into bytes through FuncUtils.
 */
package com.rt.printerlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrara.PluginTest;
import com.rt.printerlibrary.bean.ScaleBean;
import com.rt.printerlibrary.bean.SerialPortConfigBean;
import com.rt.printerlibrary.connect.PosInterface;
import com.rt.printerlibrary.connect.SerialPortInterface;
import com.rt.printerlibrary.driver.serialport.ComDriver;
import com.rt.printerlibrary.enumerate.ConnectStateEnum;
import com.rt.printerlibrary.observer.PosObserver;
import com.rt.printerlibrary.observer.PrinterObserverManager;
import com.rt.printerlibrary.utils.FuncUtils;
import com.rt.printerlibrary.utils.ScaleUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * The project's two files of the Rongta library: ComDriver on a serial device file and ScaleUtils'
 * frames.
 */
public class RongtaLibraryTest extends PluginTest {

    private static byte[] hex(String hex) {
        return FuncUtils.HexToByteArr(hex);
    }

    @Test
    public void comDriverReadsWritesAndCloses() throws Exception {
        // The file starts with one reply frame for the driver to read once it starts.
        File port = File.createTempFile("ttyS", "");
        port.deleteOnExit();
        Files.write(port.toPath(), hex("02 C2 03 56 31 0D"));
        List<String> events = new CopyOnWriteArrayList<>();
        // Observers live in a singleton, so any left over from other tests are removed before the
        // recording observer is added.
        PrinterObserverManager.getInstance().clear();
        PrinterObserverManager.getInstance().add(new PosObserver() {
            @Override
            public void posObserverCallback(PosInterface posInterface, int state) {
                events.add(posInterface.getConfigObject() + " " + state);
            }

            @Override
            public void posReadMsgCallback(PosInterface posInterface, byte[] msg) {
                events.add("read " + FuncUtils.ByteArrToHex(msg));
            }
        });
        ComDriver driver = new ComDriver(new SerialPortInterface(), new SerialPortConfigBean(port, 9600));
        // A new driver stays at NoConnect until start is called.
        assertEquals(ConnectStateEnum.NoConnect, driver.getConnectState());
        driver.start();
        // Starting opens the file and reads asynchronously, giving a state-1 event and then one
        // read of the file's six bytes.
        until(() -> events.size() == 2);
        assertEquals(List.of("serial " + port + " 9600 1", "read 02 C2 03 56 31 0D"), events);
        assertEquals(ConnectStateEnum.Connected, driver.getConnectState());
        driver.write(hex("02 54 03 0D"));
        // Afterwards the file holds the original six bytes, then three zero bytes, then the four
        // written bytes.
        assertArrayEquals(hex("02 C2 03 56 31 0D 00 00 00 02 54 03 0D"), Files.readAllBytes(port.toPath()));
        driver.close();
        assertEquals(ConnectStateEnum.NoConnect, driver.getConnectState());
        // Closing returns the driver to NoConnect and reports state 0 as the last event.
        assertEquals("serial " + port + " 9600 0", events.get(events.size() - 1));

        String missing = "serial " + port + "-none 9600 0";
        // Starting on a file that does not exist reports state 0 for it asynchronously instead of
        // throwing.
        new ComDriver(new SerialPortInterface(), new SerialPortConfigBean(new File(port + "-none"), 9600)).start();
        until(() -> events.contains(missing));
        assertTrue(events.contains(missing));
    }

    @Test
    public void twelveByteFramesGiveSignDecimalsAndFlags() {
        // The assertions read this twelve-byte frame as negative, 1250 with three decimal places,
        // and stable.
        ScaleBean bean = ScaleUtils.getInstance().parseWeight(hex("02 2D 30 31 32 35 30 6B 13 00 03 0D"));
        assertFalse(bean.isPlus());
        assertEquals(1250, bean.getWeight());
        assertEquals(3, bean.getDotNumbers());
        assertEquals(1, bean.getStableSign());
        // This frame reads as positive, overloaded and not stable.
        bean = ScaleUtils.getInstance().parseWeight(hex("02 2B 30 30 30 30 30 6B 48 00 03 0D"));
        assertTrue(bean.isPlus());
        assertEquals(1, bean.getOverLoad());
        assertEquals(0, bean.getStableSign());
        // A frame that does not begin with the same first byte as the valid frames gives weight 0.
        bean = ScaleUtils.getInstance().parseWeight(hex("03 2B 30 31 32 35 30 6B 13 00 03 0D"));
        assertEquals(0, bean.getWeight());
    }

    @Test
    public void nineteenByteFramesTakeTheLastWholeFrameBeforePadding() {
        String first = "02 2B 30 30 31 30 30 6B 12 00 00 00 54 30 30 31 30 30 0D";
        String last = "02 2B 30 30 35 30 30 6B 11 00 00 00 54 30 30 31 30 30 0D";
        // Two nineteen-byte frames followed by three padding bytes: the parser keeps the last
        // whole frame, 500 with one decimal place, not the first.
        ScaleBean bean = ScaleUtils.getInstance().parseWeight(hex(first + " " + last + " 00 00 00"));
        assertEquals(500, bean.getWeight());
        assertEquals(1, bean.getDotNumbers());
        // Changing the byte at index 12 of an otherwise valid frame makes the parser answer weight
        // 0.
        bean = ScaleUtils.getInstance().parseWeight(hex("02 2B 30 30 35 30 30 6B 11 00 00 00 41 30 30 31 30 30 0D"));
        assertEquals(0, bean.getWeight());
    }

    @Test
    public void replyFramesAreFoundWhereverTheyStart() {
        // The program-info reply is found after a leading stray byte, and its CRC field reads
        // ABCDEF01.
        byte[] program = hex("FF 02 C1 03 30 30 30 30 31 32 33 34 41 42 43 44 45 46 30 31 0D");
        assertEquals("ABCDEF01", ScaleUtils.getInstance().parseProgramInfo(program).getCrc());
        assertEquals("V1.0", ScaleUtils.getInstance().parseVersion(hex("00 02 C2 03 56 31 2E 30 0D")));
        // A tare reply is found after a leading byte, while one whose final byte differs gives 0.
        assertEquals(123, ScaleUtils.getInstance().parseTareWeight(hex("00 54 30 30 31 32 33 0D")));
        assertEquals(0, ScaleUtils.getInstance().parseTareWeight(hex("54 30 30 31 32 33 00")));
        // Anti-cheating replies give 1 or 0 for the two accepted values and -1 for the third value
        // tried.
        assertEquals(1, ScaleUtils.getInstance().parseAntiCheating(hex("00 02 C0 03 31 00 0D")));
        assertEquals(0, ScaleUtils.getInstance().parseAntiCheating(hex("02 C0 03 30 00 0D")));
        assertEquals(-1, ScaleUtils.getInstance().parseAntiCheating(hex("02 C0 03 32 00 0D")));
    }
}
