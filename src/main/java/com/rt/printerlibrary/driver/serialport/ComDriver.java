/*
 * Drives a printer over a serial port on its own thread: run opens the port described by the
 * config bean, tells every registered observer it is connected, then polls the input until the
 * port closes. Received bytes go to each observer's read callback with the port interface, which
 * has the config bean attached first. Writes send a three-byte zero prefix and then the payload in
 * 1024-byte chunks, either on the caller's thread or on a new one. I/O failures while reading or
 * writing close the port and report state 0 to observers.
 */
package com.rt.printerlibrary.driver.serialport;

import android.util.Log;

import android_rtserialport_api.SerialPort;

import com.rt.printerlibrary.bean.SerialPortConfigBean;
import com.rt.printerlibrary.connect.SerialPortInterface;
import com.rt.printerlibrary.driver.BaseDriver;
import com.rt.printerlibrary.enumerate.ConnectStateEnum;
import com.rt.printerlibrary.observer.PosObserver;
import com.rt.printerlibrary.observer.PrinterObserverManager;
import com.rt.printerlibrary.utils.FuncUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ComDriver extends BaseDriver {


    /**
     * Becomes true only after observers hear of the opening; it keeps the read loop running and
     * decides getConnectState.
     */
    private boolean opened = false;
    private SerialPort serialPort;
    private InputStream inputStream;
    private OutputStream outputStream;
    private SerialPortInterface portInterface;
    private SerialPortConfigBean configBean;

    public ComDriver(SerialPortInterface portInterface, SerialPortConfigBean configBean){
        this.portInterface = portInterface;
        this.configBean = configBean;
    }

    @Override
    public void run() {
        super.run();
        // If opening fails, close has already cleared opened, so the read loop exits at once.
        open(configBean);
        readLoop();
    }


    private void readLoop(){
        //rev data from device
        byte[] buff = new byte[256];

        // Ends once close clears the flag, either after an error below or through an external
        // call.
        while (opened){
            try {
                int len=0;
                len = inputStream.read(buff);
                if (len != -1) {
                    String resStr = FuncUtils.ByteArrToHex(buff, 0, len);
                    byte[] resBuf = FuncUtils.HexToByteArr(resStr);
                    for (PosObserver observer : PrinterObserverManager.getInstance().getObservers()) {
                        if(portInterface!=null) {
                            // The config is attached again before each callback so every observer
                            // receives the port's current settings.
                            portInterface.setConfigObject(configBean);
                        }
                        observer.posReadMsgCallback(portInterface, resBuf);
                    }
                }
                Thread.sleep(10);
            }catch (Exception e){
                e.printStackTrace();
                // Closing clears opened, which stops this loop after the failed read.
                close();
            }
        }
    }

    private void open(SerialPortConfigBean configBean){
        File device = configBean.getFile();
        int baudrate= configBean.getBaudrate();
        try {
             serialPort = new SerialPort(device, baudrate,0);
            inputStream = serialPort.getInputStream();
            outputStream = serialPort.getOutputStream();
            // Reports the connection only after both streams are obtained; if the constructor
            // throws, close reports state 0 instead.
            notifyOpened();
        }catch (Exception e){
            e.printStackTrace();
            close();
        }
    }

    private void notifyOpened(){
        for (PosObserver observer : PrinterObserverManager.getInstance().getObservers()) {
            if(portInterface!=null) {
                portInterface.setConfigObject(configBean);
            }
            observer.posObserverCallback(portInterface, 1);
        }
        opened = true;
    }

    private void notifyClosed(){
        for (PosObserver observer : PrinterObserverManager.getInstance().getObservers()) {
            if(portInterface!=null) {
                portInterface.setConfigObject(configBean);
            }
            observer.posObserverCallback(portInterface, 0);
        }
        opened = false;
    }

    /**
     * Synchronized with write, so a port is not torn down mid-write. notifyClosed runs even if a
     * stream close throws, because that IOException is caught first, and it runs even when the
     * port never opened.
     */
    public synchronized void close() {
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }

            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        notifyClosed();
    }

    @Override
    public ConnectStateEnum getConnectState() {
        return opened?ConnectStateEnum.Connected:ConnectStateEnum.NoConnect;
    }

    /**
     * Returns null when there is no stream or when reading failed, which also closes the port.
     */
    public byte[] readMsg(){
        if(inputStream!=null){
            try {
                byte[] res=null;
                res=this.input2byte(inputStream);
                Log.e("rrr","e-rev data:"+ FuncUtils.ByteArrToHex(res));
                return res;
            }catch (Exception e){
                e.printStackTrace();
                close();
            }
        }
        return null;
    }

    /**
     * write data to device
     */
    public synchronized void write(byte[] bs){
        if(outputStream!=null){
            try {
                // For 2500 bytes, times is 2 and rest is 452, giving two 1024-byte writes and one
                // of 452; for 2048 bytes, rest is 0 and an empty array is written last.
                int per=1024;//每次最大发送字节数

                int total=bs.length;//总字节数
                int times=total/per;//发送次数
                int rest=total%per;//最后一次需要发送的字节数

                // Every payload is preceded by three zero bytes and a 10 ms pause.
                byte[] cmd = new byte[3];
                cmd[0] = (byte) (0x00);//0 初始化
                cmd[1] = (byte) (0x00);
                cmd[2] = (byte) (0x00);
                outputStream.write(cmd);
                Thread.sleep(10);

                for(int i=0;i<times;i++){
                    byte[] temp=new byte[per];
                    for(int j=0;j<per;j++){
                        temp[j]=bs[per*i+j];
                    }
                    outputStream.write(temp);
                }
                byte[] temp=new byte[rest];
                for(int k=0;k<rest;k++){
                    temp[k]=bs[times*per+k];
                }
                outputStream.write(temp);
            }catch (IOException e){
                e.printStackTrace();
                close();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call starts its own thread, so the order of separate calls is not fixed, though the
     * synchronized write keeps their chunks from interleaving.
     */
    public void writeASync(byte[] data){
        new Thread(new Runnable() {
            @Override
            public void run() {
                write(data);
            }
        }).start();
    }

}
