/*
 * Keeps one printer connection and one scale connection open through the printer library's device
 * objects, and tracks whether each is connected. A printer is reached over USB; a scale is reached
 * over USB, Bluetooth or a serial port. Each connect method builds a device object, attaches a
 * transport interface and starts the connection, asking for USB permission first if needed. The
 * connected flags change only when the library calls back into posObserverCallback, not when a
 * connect or disconnect call returns. Concrete subclasses receive every status change and every
 * incoming message through the two abstract hooks.
 */
package com.jalrara.sunmioutprint.rongda;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import com.jalrara.sunmioutprint.util.Constant;
import com.rt.printerlibrary.bean.BluetoothEdrConfigBean;
import com.rt.printerlibrary.bean.UsbConfigBean;
import com.rt.printerlibrary.connect.BluetoothInterface;
import com.rt.printerlibrary.connect.PosInterface;
import com.rt.printerlibrary.connect.SerialPortInterface;
import com.rt.printerlibrary.connect.UsbInterface;
import com.rt.printerlibrary.factory.connect.BluetoothFactory;
import com.rt.printerlibrary.factory.connect.PIFactory;
import com.rt.printerlibrary.factory.connect.UsbFactory;
import com.rt.printerlibrary.factory.printer.LabelPrinterFactory;
import com.rt.printerlibrary.factory.printer.ThermalPrinterFactory;
import com.rt.printerlibrary.observer.PosObserver;
import com.rt.printerlibrary.observer.PrinterObserverManager;
import com.rt.printerlibrary.posdevice.RTPosDevice;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

/**
 * Registers itself with the library's global observer list in the constructor, so events start
 * arriving as soon as an instance exists.
 */
public abstract class PosManager  implements PosObserver {

    private String TAG = "PosManager";

    /**
     * Static, so it is shared by every instance; it starts as TSC and each connectPrinter call
     * overwrites it, even when the type is then rejected.
     */
    private static int mCmdtype = Constant.CMD_TYPE_TSC;
    private Context mContext;
    private static UsbConfigBean musbConfigBean;
    private String[] Baudrates;

    /**
     * Both flags are written only in posObserverCallback, so they stay false until the library
     * reports status 1, even after connect returns without error.
     */
    private boolean isPrinterConncect = false;
    private boolean isScaleConnect = false;

    private RTPosDevice scalePos;
    private RTPosDevice printerPos;

    public PosManager(Context appcontext)
    {
        mContext = appcontext;
        addPosListener();
    }

    public boolean isPrinterConncect() {
        return isPrinterConncect;
    }

    public boolean isScaleConnect() {
        return isScaleConnect;
    }

    /**
     * Clears the whole global observer list before adding this one, so any other registered
     * observer, including another PosManager, stops receiving events.
     */
    public void addPosListener()
    {
        cleanPosListener();
        PrinterObserverManager.getInstance()
                .add(this);
    }

    public void cleanPosListener()
    {
        PrinterObserverManager.getInstance()
                .clear();
    }

    /**
     * Bytes are dropped without any signal while the scale is not reported connected, so a caller
     * cannot tell a dropped write from a sent one.
     */
    public void sendMsgToScale(byte[] bytes)
    {
        if (!isScaleConnect) {
            return;
        }

        if (scalePos == null)
            return;
        if (bytes == null)
            return;

        scalePos.writeMsg(bytes);
    }

    public void sendEscMsgToPrinter(byte[] bytes)
    {
        if (!isPrinterConncect ) {
            return;
        }

        if (printerPos == null)
            return;
        if (bytes == null)
            return;

        printerPos.writeMsg(bytes);
    }


    protected byte[] latestPrintData;
    protected boolean isResendData = false;


    /**
     * Reads straight from printerPos with no connection check; printerPos is null until
     * connectPrinter has chosen a printer type, so that must run first.
     */
    public byte[] readMsg()
    {
        return printerPos.readMsg();
    }

    /**
     * Does not clear isScaleConnect itself; the flag drops only when the library later reports
     * status 0 for the scale's interface.
     */
    public void disconnectScale()
    {

        if (isScaleConnect) {
            if(  scalePos!= null ){
                scalePos.disConnect();
            }
        }
    }

    public void disconnectPrinter(){
        if (isPrinterConncect) {
            if(  printerPos!= null ){
                printerPos.disConnect();
            }
        }

    }

    /**
     * ESC builds a thermal printer object and TSC a label printer object; any other type returns
     * right after saving the config and type and possibly disconnecting the old printer, with
     * nothing connected.
     */
    public void connectPrinter(UsbConfigBean usbConfigBean,int cmdType)
    {
        musbConfigBean = usbConfigBean;
        mCmdtype = cmdType;

        if (printerPos != null  ) {
            if (isPrinterConncect) {
                disconnectPrinter();
            }
        }

        if (cmdType == Constant.CMD_TYPE_ESC) {
            printerPos = new ThermalPrinterFactory().create();
        } else if (cmdType == Constant.CMD_TYPE_TSC) {
            printerPos = new LabelPrinterFactory().create();
        } else {
            return;
        }

        // The interface must be set on the device object before connect is called, because connect
        // goes through that interface.
        UsbManager mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        PIFactory piFactory = new UsbFactory();
        PosInterface usbInterface = piFactory.create();
        usbInterface.setConfigObject(usbConfigBean);

        if (printerPos != null  ) {

            printerPos.setPosInterface(usbInterface);
            if (mUsbManager.hasPermission(usbConfigBean.usbDevice)) {
                try {
                    printerPos.connect(usbConfigBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The permission result is checked only once, after 2000 ms on a Handler bound to
                // the calling thread's Looper; if the user answers later, no connection is tried
                // and the caller must call connectPrinter again.
                mUsbManager.requestPermission(usbConfigBean.usbDevice, usbConfigBean.pendingIntent);

                // Give the user time to answer the permission request, then connect if it was
                // granted
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mUsbManager.hasPermission(usbConfigBean.usbDevice)) {
                            Log.i(TAG, "connectPrinter: 还没有权限");
                            return;
                        }
                        try {
                            printerPos.connect(usbConfigBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 2000);


            }



        }

    }

    /**
     * The scale reuses a thermal printer device object as its transport. The caller must set
     * Devtype to DEVTYPE_SCALE in the config, or the connect callback will mark the printer as
     * connected instead.
     */
    public void connectUSBScale(UsbConfigBean usbConfigBean)
    {
        Log.i(TAG, "connectUSBScale: ");
        if (scalePos != null  ) {
            if (isScaleConnect) {
                Log.i(TAG, "connectUSBScale: 重新连接前，断开打印机");
                disconnectScale();
            }
        }

        scalePos = new ThermalPrinterFactory().create();

        UsbManager mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        PIFactory piFactory = new UsbFactory();
        PosInterface usbInterface = piFactory.create();
        usbInterface.setConfigObject(usbConfigBean);

        if (scalePos != null ) {
            scalePos.setPosInterface(usbInterface);
            if (mUsbManager.hasPermission(usbConfigBean.usbDevice)) {
                Log.i(TAG, "connectUSBScale: 有权限");
                try {
                    Log.i(TAG, "connectUSBScale: 有权限,直连接秤");
                    scalePos.connect(usbConfigBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.i(TAG, "connectUSBScale: 没有权限");
                mUsbManager.requestPermission(usbConfigBean.usbDevice, usbConfigBean.pendingIntent);
                // Same single delayed recheck as the printer path, but after 3 seconds through an
                // Rx timer delivered on the main thread, so it needs no Looper on the calling
                // thread.
                Observable.timer(3, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aTimeLong -> {
                            if (mUsbManager.hasPermission(usbConfigBean.usbDevice)) {
                                Log.i(TAG, "connectUSBScale: 有权限了");
                                try {
                                    Log.i(TAG, "connectUSBScale: 申请权后，连接秤");
                                    scalePos.connect(usbConfigBean);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else{
                                Log.i(TAG, "connectUSBScale: 还没有权限了");
                            }

                        });
            }


        }

    }

    /**
     * Any Bluetooth connection counts as a scale in posObserverCallback, so this path always sets
     * isScaleConnect and never the printer flag.
     */
    public void connectBluetooth(BluetoothEdrConfigBean bluetoothEdrConfigBean)
    {
        Log.i(TAG, "connectBluetooth: ");
        if (scalePos != null  ) {
            if (isScaleConnect) {
                Log.i(TAG, "connectBluetooth: 重新连接前，断开打印机");
                disconnectScale();
            }
        }

        scalePos = new ThermalPrinterFactory().create();
        PIFactory piFactory = new BluetoothFactory();
        PosInterface bluetoothInterface = piFactory.create();
        bluetoothInterface.setConfigObject(bluetoothEdrConfigBean);
        if (scalePos!= null ) {
            scalePos.setPosInterface(bluetoothInterface);
            try {
                scalePos.connect(bluetoothEdrConfigBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as connectBluetooth, but it builds the config from a MAC string instead of taking
     * one from the caller.
     */
    public void connectBluetoothByMac(String btmac)
    {
        Log.i(TAG, "connectBluetooth: ");
        if (scalePos!= null  ) {
            if (isScaleConnect) {
                Log.i(TAG, "connectBluetooth: 重新连接前，断开打印机");
                disconnectScale();
            }
        }
        // getDefaultAdapter returns null on a device with no Bluetooth, and getRemoteDevice throws
        // IllegalArgumentException for a malformed address, so btmac must be a valid
        // colon-separated MAC.
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice connect_device = mAdapter.getRemoteDevice(btmac);
        Log.e(TAG,connect_device.getAddress());
        BluetoothEdrConfigBean bluetoothEdrConfigBean = new BluetoothEdrConfigBean(connect_device);

        PIFactory piFactory = new BluetoothFactory();
        scalePos = new ThermalPrinterFactory().create();

        PosInterface bluetoothInterface = piFactory.create();
        bluetoothInterface.setConfigObject(bluetoothEdrConfigBean);
        if (scalePos!= null ) {
            scalePos.setPosInterface(bluetoothInterface);
            try {
                scalePos.connect(bluetoothEdrConfigBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }




    @Override
    public void posObserverCallback(PosInterface posInterface, int i) {
       // The subclass hook runs before the flags are updated. For example, when a USB scale
       // connects, posStatusCallback sees status 1 while isScaleConnect is still false.
       posStatusCallback(posInterface,i);

        // 1 = connected, 0 = disconnected
        if (i == 1) {

            if( posInterface instanceof UsbInterface ) {
                UsbConfigBean usbConfigBean = (UsbConfigBean) posInterface.getConfigObject();
                // A USB config counts as a scale only when its Devtype equals DEVTYPE_SCALE; any
                // other value is treated as the printer.
                if(usbConfigBean.Devtype == Constant.DEVTYPE_SCALE ) {
                    Log.e("dzbprint", "电子秤连接成功");
                    isScaleConnect = true ;
                }else{
                    isPrinterConncect = true;
                }

            }  else if( posInterface instanceof SerialPortInterface ) {
                isScaleConnect = true ;
            }  else if( posInterface instanceof BluetoothInterface ) {
                isScaleConnect = true ;
            }

        }
        else if (i == 0)
        {
            if( posInterface instanceof UsbInterface ) {
                UsbConfigBean usbConfigBean = (UsbConfigBean) posInterface.getConfigObject();
                // Unlike the connect branch, a null config is tolerated here and falls to the else
                // branch, which clears the printer flag.
                if(usbConfigBean != null &&usbConfigBean.Devtype == Constant.DEVTYPE_SCALE ) {
                    isScaleConnect = false ;
                }else{
                    isPrinterConncect = false;
                }

            }  else if( posInterface instanceof SerialPortInterface ) {
                isScaleConnect = false ;
            }  else if( posInterface instanceof BluetoothInterface ) {
                isScaleConnect = false ;
            }
        }
    }


    /**
     * Incoming bytes go to the subclass unchanged, whichever device sent them; posInterface is the
     * only way to tell the scale from the printer.
     */
    @Override
    public void posReadMsgCallback(PosInterface posInterface, byte[] bytes) {
        posMsgCallback(posInterface,bytes);
    }



  /**
   * Called once for each message the library reads, with the interface it came from.
   */
  public abstract void posMsgCallback(PosInterface posInterface, byte[] bytes);

  /**
   * Receives the raw status code before this class updates its own flags.
   */
  public abstract void posStatusCallback(PosInterface posInterface, int i);

    // True when the first 10 bytes are all zero
    private boolean CheckbytesIsNull(byte[] bytes) {
        // The loop stops at the first nonzero byte, so {0,0,5,…} returns false at i=2. The array
        // must hold at least 10 bytes, or indexing throws ArrayIndexOutOfBoundsException.
        boolean IsAllZero = false;
        for (int i = 0; i< 10; i++) {
            byte b = bytes[i];
            if (b == 0x0) {
                IsAllZero = true;
            }
            else{
                IsAllZero = false;

                break;
            }

        }

       return IsAllZero;
    }
}
