/*
 * Keeps one shared TCP connection to the device at ipAddress on port 5000 and moves raw bytes over
 * it, reporting state to the UI through two Handlers. openSocket connects on a background thread
 * and posts SOCKET_SUCCESS (1) or SOCKET_DISCONNECT (-1). receive then reads on its own thread and
 * posts each chunk as message 200 with a byte[] obj. Sends go out once per call through
 * sendMessage, or every 3 s through the Timer of sendLoopMessage, which also reopens a missing
 * socket. checkSocketConnect sends a connection message and reconnects if receive records nothing
 * within 300 ms, with checkState pausing loop sends meanwhile. setIPAddr, setHandler and
 * setDisconnectHandler should run first, since the worker threads use those fields without null
 * checks.
 */
package com.ralrenex.www.mt45f.model;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class SocketClient extends Application {
    private static SocketClient socketClient;   //socket操作代理
    private Handler handler;            
    private Handler disconnectHandler;
    private String ipAddress;   //IP地址
    /**
     * Static, so every caller and every worker thread shares this one socket; the stream fields
     * belong to whichever socket was current when they were last fetched.
     */
    private static Socket socketTcp;   //socket私有实体
    private String[] receiveData;    //socket接收数据

    /**
     * Codes posted to handler: 1 after a connection with both streams, -1 on a failed or lost
     * connection, -2 when the output stream cannot be got or written.
     */
    private int SOCKET_SUCCESS=1;
    private int SOCKET_DISCONNECT=-1;
    private int OUTSTREAM_DISCONNECT=-2;

    private static final int PORT = 5000;  //Socket监听端口号
    private static final DataOutputStream dos = null;   //socket输出流
    private static final DataInputStream dis = null;   //socket输入流

    private BufferedReader in = null;       //输入流
    /**
     * Sends write bytes straight to sendStream, while in and out wrap these raw streams as text.
     */
    private InputStream receiveStream=null; //socket接收输入流
    private OutputStream sendStream=null; //socket发送输出流
    private PrintWriter out = null;         //输出流
    /**
     * Holds the repeated-send tasks; null whenever no loop is scheduled.
     */
    private Timer timer;
    private Timer sendTimer;
    private boolean loopSendFlag=false;     //读取定时器是否启动标志
    /**
     * Filled by Protocol's GetConMess in checkSocketConnect; only the length it returns is sent.
     */
    private byte cmd[]=new byte[20];    //发送指令数组
    private Timer checkTimer;
    /**
     * True from a check's send until its timer task runs; loop ticks skip while it is set, and
     * receive stores into checkString.
     */
    private boolean checkState=false;
    /**
     * Written by the receive thread during a check, and only tested for null; data.toString()
     * gives the array's identity text, not its bytes.
     */
    private String checkString=null;
    private Thread openThread;      // the openSocket thread while it still tries
    private SocketClient() {
    }

    /**
     * Lazily creates the single instance; the constructor is private, so all code goes through
     * here.
     */
    public static SocketClient getsInstance() {
        if (socketClient == null) {
            synchronized (SocketClient.class) {
                if (socketClient == null) socketClient = new SocketClient(); //实例化
            }
        }
        return socketClient;
    }

    public Socket getSocket(){
        return this.socketTcp;
    }
    /**
     * Swaps the socket only; sends keep using the old sendStream unless it is null or its output
     * is shut down.
     */
    public void setSocket(Socket socket){
        this.socketTcp=socket;
    }
    /**
     * These three setters ignore null, so a null argument keeps the previous value.
     */
    public synchronized void setIPAddr(String IP){
        if(IP!=null)this.ipAddress=IP;
    }
    public synchronized void setHandler(Handler handler) {
        if(handler!=null) this.handler=handler;
    }
    public synchronized void setDisconnectHandler(Handler handler){
        if(handler!=null) this.disconnectHandler=handler;
    }
    /**
     * 建立socket连接并获取其输入流
     */
    public synchronized void openSocket(){
        // One opening thread at a time: the send loop calls this on every tick without a socket.
        if(openThread!=null&&openThread.isAlive())return;
        openThread=new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // Blocks until connected or throws, and the loop does not sleep between
                        // attempts.
                        socketTcp = new Socket(ipAddress, PORT);
                        /**
                         * 检测socket建立状态
                          */
                        if(socketTcp==null){
                            handler.sendEmptyMessage(SOCKET_DISCONNECT);
                        }
                        else {
                            // Incoming text is decoded as GB2312 through in, but receive reads
                            // receiveStream directly as bytes.
                            receiveStream = socketTcp.getInputStream();
                            in = new BufferedReader(new InputStreamReader(receiveStream,"GB2312"));

                            sendStream=socketTcp.getOutputStream();
                            // Autoflushing writer over the raw stream; the byte sends write to
                            // sendStream instead.
                            out=new PrintWriter(sendStream,true);
                            if(receiveStream==null||sendStream==null){
                                handler.sendEmptyMessage(SOCKET_DISCONNECT);
                            }
                            else {
                                handler.sendEmptyMessage(SOCKET_SUCCESS);
                            }
                        }
                        // Any attempt that produced a Socket ends the loop, whichever message was
                        // posted.
                        break;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Each failed attempt posts -1 to handler and 1 to disconnectHandler, then
                        // retries at once, so an unreachable host yields a pair of messages per
                        // attempt until it answers.
                        handler.sendEmptyMessage(SOCKET_DISCONNECT);
                        disconnectHandler.sendEmptyMessage(1);
                    }
                }
            }
        });
        openThread.start();
    }
    /**
     * Does nothing when the socket is already closed, so the timers are then left running.
     * Clearing sendStream here makes a send on a socket set later take that socket's stream.
     */
    public void disConnect(){
        try{
            if(socketTcp!=null)
            {
                if(!socketTcp.isClosed()){


                    // Closing ends a read blocked in the receive thread with an IOException, so
                    // that thread posts -1 and exits.
                    socketTcp.close();
                    socketTcp=null;
                    sendStream=null;
                    receiveStream=null;
                    in=null;
                    out=null;
                    Log.e("socket disconnect","coolboxSocket");
                    if(timer!=null) {
                        timer.cancel();timer=null;
                        // Resetting the flag lets continueSendLoopMessage schedule a fresh loop
                        // later.
                        loopSendFlag=false;
                    }
                    if(checkTimer!=null){
                       checkTimer.cancel();checkTimer=null;
                    }
            }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 取消重复发送定时器，设置定时器启动标志为false
     */
    public synchronized void cancelLoopSend(){
        // Cancelling drops every task on this timer, including extra ones added by direct
        // sendLoopMessage calls.
        if(timer!=null) {
            timer.cancel();timer=null;
            loopSendFlag=false;
        }
    }
    /**
     *启动重复发送定时器
     */
    public synchronized void continueSendLoopMessage(final byte buf[],final int msgLen){
        // Each sendLoopMessage call adds another task, so this flag allows only one loop until
        // cancelLoopSend or disConnect clears it.
        if(loopSendFlag==true) return;
        else {
            sendLoopMessage(buf,msgLen);
            loopSendFlag=true;
        }
    }
    /**
    * 点击一次发送一次的发送消息方式
     * @buf  发送byte
     * @msgLen  发送byte长度
     */
    public synchronized void sendMessage(final byte buf[] ,final int msgLen){
        // Writes on a new thread so the caller never blocks on the network; separate calls may
        // reach the socket in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                 // With no socket at all the bytes are dropped; only openSocket or setSocket
                 // creates one.
                 if(socketTcp==null)return;
                 if(!socketTcp.isConnected()){
                         try {
                            socketTcp=new Socket(ipAddress,PORT);
                         } catch (IOException e) {
                             e.printStackTrace();
                             handler.sendEmptyMessage(SOCKET_DISCONNECT);
                         }
                  }
                 // The stream is fetched again after disConnect cleared it or its output was shut
                 // down, so a send after reconnecting uses the new socket.
                 if(socketTcp.isOutputShutdown()||sendStream==null){
                    try {
                        sendStream=socketTcp.getOutputStream();
                        out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(sendStream)),true);
                     }
                     catch (IOException e){
                        e.printStackTrace();
                        handler.sendEmptyMessage(OUTSTREAM_DISCONNECT);
                        return;
                     }
                 }
                try {
                    Log.e("one message send"+msgLen,"coolboxSocket");
                    // Requires 0 <= msgLen <= buf.length; exactly the first msgLen bytes are sent.
                    sendStream.write(buf,0,msgLen);
                    sendStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(OUTSTREAM_DISCONNECT);
                }
            }
        }).start();
    }
    /**
     * 重复发送消息方式
     * @buf  发送byte
     * @msgLen  发送byte长度
     */
    public synchronized void sendLoopMessage(final byte buf[],final int msgLen){

        // One Timer is reused, so each call adds a task to it rather than replacing the running
        // one.
        if(timer==null) {
            timer= new Timer();
        }
        // First send after 100 ms, then every 3000 ms with fixed delay between runs.
        timer.schedule(new TimerTask() {
                @Override
                public void run()  {

                    // Without a socket this tick only starts the opening thread, or leaves it
                    // running, and sends nothing.
                    if (socketTcp == null){
                        openSocket();
                        Log.e("socket is not exist","coolbox");
                        return;
                    }
                    if(checkState)return;
                    if(socketTcp.isOutputShutdown()||sendStream==null){
                        try {
                            sendStream=socketTcp.getOutputStream();
                            out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(sendStream)), true);
                        }
                        catch (IOException e){
                            e.printStackTrace();
                            handler.sendEmptyMessage(OUTSTREAM_DISCONNECT);
                        }
                    }
                    try {

                            sendStream.write(buf,0,msgLen);
                            sendStream.flush();
                    }
                    catch (IOException e){
                        e.printStackTrace();
                        // A write failure reports 1 to disconnectHandler, the same signal
                        // openSocket sends per failed attempt, and the loop keeps running.
                        disconnectHandler.sendEmptyMessage(1);
                    }
                }
            },100,3*1000);

    }
    /**
     * 通过线程读socket消息
     */
    public synchronized void receive() {
        new Thread(new Runnable() {
            public void run() {
                // One read yields at most 1024 bytes, so a long reply can arrive in several posts
                // and short ones together in one.
                byte buffer[] = new byte[1024];
                int msgLen = 0;
                while (socketTcp != null) {
                    try {
                        if(!socketTcp.isConnected()){
                            handler.sendEmptyMessage(SOCKET_DISCONNECT);
                            return;
                        }
                            // Fetched on every pass, so the loop follows the socket field if it is
                            // replaced.
                            receiveStream=socketTcp.getInputStream();
                            msgLen = receiveStream.read(buffer);
                            // End of stream (-1) ends the thread without posting anything, unlike
                            // a read error.
                            if (msgLen < 0 || msgLen > 1024) break;
                            byte[] data = new byte[msgLen];
                            // Copies only the bytes read, so the next read can reuse buffer; a
                            // 12-byte read posts a 12-element array.
                            System.arraycopy(buffer, 0, data, 0, msgLen);
                            if(checkState){
                                checkString=data.toString();
                            }
                            Message msg = new Message();
                            msg.what = 200;
                            msg.obj = data;
                            handler.sendMessage(msg);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A read error ends the thread, as the end of the stream does.
                        handler.sendEmptyMessage(SOCKET_DISCONNECT);
                        break;
                    }
                }
            }
        }).start();
    }
    /**
     * 发送检测包检测连接是否断开
     */
    public void checkSocketConnect(){
        // One check at a time; checkState stays true until the scheduled task clears it.
        if(checkState==true)return;
        int len=Protocol.getsInstance().GetConMess(cmd);
        SocketClient.getsInstance().sendMessage(cmd,len);//发送连接消息
        Log.e("start check...", "coolbox");
        checkState=true;
        if(checkTimer==null){
            checkTimer=new Timer();
        }
        // First run after 300 ms; the task cancels checkTimer itself, so the 5 s period never
        // comes into play.
        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Nothing received within those 300 ms counts as a lost link: the socket is closed
                // and the retrying open thread started.
                if(checkString==null){
                    disConnect();
                    openSocket();
                    Log.e("check failed","coolbox");
                }
                if(checkTimer!=null){
                    checkTimer.cancel();
                    checkTimer=null;
                }
                // Clearing both fields re-enables loop sends and lets the next check start fresh.
                checkString=null;
                checkState=false;
            }
        },300,5*1000);
    }
}
