/*
 * Reassembles a 52-byte ASCII-hex status frame that arrives in chunks, checks it, and decodes its
 * fields into the shared WKStateModel singleton. The accepted frame is also kept as a template for
 * outgoing commands. analysisData takes each received chunk and drives the flow: once a full,
 * valid frame lands, it copies the frame into sendData and data and calls setControlData. The set*
 * methods then copy the last accepted frame into the caller's buffer and rewrite a few hex digits,
 * so they return 0 until some frame has been accepted. All of this state lives in the one instance
 * returned by getsInstance.
 */
package com.ralrenex.www.mt45f.model;

import android.util.Log;

public class Protocol {
    private static Protocol sInstance;
    /**
     * Copy of the last accepted frame, which setControlData decodes; null until analysisData
     * accepts a frame.
     */
    private byte[] data;
    /**
     * Frame being reassembled from chunks; it is allocated at TOTAL_DATA_LENGTH when a frame
     * starts.
     */
    private byte[] tempData;
    /**
     * Last accepted frame, used as the template for set* commands; it is null until a frame passes
     * analysisData, and it is cleared again when a complete frame lacks the CRLF ending.
     */
    private byte[] sendData;
    private boolean setState;
    private boolean loopState;
    /**
     * True while a frame has started and more chunks are expected.
     */
    private boolean readState;
    /**
     * Number of bytes of tempData filled so far in the current frame.
     */
    private int tempDataCount;
    /**
     * Full frame length including the trailing \r\n, so offsets 0 to 49 carry the payload.
     */
    private static int TOTAL_DATA_LENGTH = 52;
    /**
     * Set when a complete frame holds a byte below '0' outside offsets 4 and 5; nothing in this
     * class resets it.
     */
    private boolean dataErrorFlag = false;
    /**
     * Lazily creates the single shared instance; synchronized so that concurrent first calls build
     * only one.
     */
    public static synchronized Protocol getsInstance() {
        if (sInstance == null) {
            sInstance = new Protocol();
            sInstance.readState = false;
            sInstance.tempDataCount = 0;
        }

        return sInstance;
    }


    public int GetTemp1(byte[] returnData) {

        byte[] sendDataTemp = {};
        System.arraycopy(sendDataTemp, 0, returnData, 0, 5);
        return 5;
    }

    public int GetTemp2(byte[] returnData) {

        byte[] sendDataTemp = {};
        System.arraycopy(sendDataTemp, 0, returnData, 0, 5);
        return 5;
    }

    public int GetVoltage(byte[] returnData) {

        byte[] sendDataTemp = {};
        System.arraycopy(sendDataTemp, 0, returnData, 0, 5);
        return 5;
    }

    public int GetBattery(byte[] returnData) {

        byte[] sendDataTemp = {};
        System.arraycopy(sendDataTemp, 0, returnData, 0, 5);
        return 5;
    }

    public int GetUnderVol(byte[] returnData) {

        byte[] sendDataTemp = {};
        System.arraycopy(sendDataTemp, 0, returnData, 0, 5);
        return 5;
    }

    public int GetSetTemp(byte[] returnData) {

        byte[] sendDataTemp = {};
        System.arraycopy(sendDataTemp, 0, returnData, 0, 5);
        return 5;
    }

    public int GetCoolHeat(byte[] returnData) {

        byte[] sendDataTemp = {};
        System.arraycopy(sendDataTemp, 0, returnData, 0, 5);
        return 5;
    }

    public int GetPower(byte[] returnData) {

        byte[] sendDataTemp = {};
        System.arraycopy(sendDataTemp, 0, returnData, 0, 5);
        return 5;
    }

    public int GetWorkMode(byte[] returnData) {

        byte[] sendDataTemp = {};
        System.arraycopy(sendDataTemp, 0, returnData, 0, 5);
        return 5;
    }

    public int GetCFMode(byte[] returnData) {

        byte[] sendDataTemp = {};
        System.arraycopy(sendDataTemp, 0, returnData, 0, 5);
        return 5;
    }

    public int GetDoorAlarm(byte[] returnData) {

        byte[] sendDataTemp = {};
        System.arraycopy(sendDataTemp, 0, returnData, 0, 5);
        return 5;
    }

    public int GetComp(byte[] returnData) {

        byte[] sendDataTemp = {};
        System.arraycopy(sendDataTemp, 0, returnData, 0, 5);
        return 5;
    }

    public int GetErrorCode(byte[] returnData) {

        byte[] sendDataTemp = {};
        System.arraycopy(sendDataTemp, 0, returnData, 0, 5);
        return 5;
    }

    public int loopGetStatus(int key, byte[] returnData) {

        return 0;

    }

    public int GetTypeFlag(byte[] returnData) {

        byte[] sendDataTemp = {};
        System.arraycopy(sendDataTemp, 0, returnData, 0, 5);
        return 5;
    }

    /**
     * Writes the set point in the unit chosen by WKStateModel.mt_cfmode: Celsius at offsets 22 to
     * 25, otherwise Fahrenheit at 18 to 21, each as low byte then high byte in hex digits.
     */
    public int setTemp(byte[] returnData, int temp_c, int temp_f) {
        if (sendData == null)
            return 0;
        if (sendData.length == 0)
            return 0;
        // returnData must hold at least sendData.length (52) bytes; the method returns
        // returnData.length, not the frame length.
        System.arraycopy(sendData, 0, returnData, 0, sendData.length);

        if (WKStateModel.getsInstance().mt_cfmode == true) {
            // A negative value is stored as two's complement with high byte FF: temp_c = -5
            // becomes 251, written as 'F','B' then 'F','F', and getBoxTemp reads that back as 251
            // - 256 = -5. Inputs outside -256..255 produce a digit above 15, which intToAscii
            // turns into byte 0.
            if (temp_c < 0) {
                temp_c += 256;
                returnData[24] = 'F';
                returnData[25] = 'F';
            } else {
                returnData[24] = '0';
                returnData[25] = '0';
            }
            returnData[22] = intToAscii(temp_c / 16);
            returnData[23] = intToAscii(temp_c % 16);
        } else {
            if (temp_f < 0) {
                temp_f += 256;
                returnData[20] = 'F';
                returnData[21] = 'F';
            } else {
                returnData[20] = '0';
                returnData[21] = '0';
            }
            returnData[18] = intToAscii(temp_f / 16);
            returnData[19] = intToAscii(temp_f % 16);
        }


        return returnData.length;
    }
    /**
     * Sets or clears the bit of value 2 in the hex digit at offset 2, the bit setControlData reads
     * as mt_buzzmode; & 13 (binary 1101) clears only that bit, and any status other than 1 clears
     * it.
     */
    public int setBuzMode(byte[] returnData, int status) {
        if (sendData == null)
            return 0;
        if (sendData.length == 0)
            return 0;
        System.arraycopy(sendData, 0, returnData, 0, sendData.length);
        int temp = asciiToInt(sendData[2]);
        if (status == 1) {
            temp = temp | 2;
        } else {
            temp = temp & 13;
        }
        returnData[2] = intToAscii(temp);
        return returnData.length;
    }
    /**
     * Sets or clears the bit of value 4 in the digit at offset 3, read back as mt_cfmode; & 11
     * (binary 1011) clears only that bit.
     */
    public int setCFMode(byte[] returnData, int status) {
        if (sendData == null)
            return 0;
        if (sendData.length == 0)
            return 0;
        System.arraycopy(sendData, 0, returnData, 0, sendData.length);
        int temp = asciiToInt(sendData[3]);
        if (status == 1) {
            temp = temp | 4;
        } else {
            temp = temp & 11;
        }
        returnData[3] = intToAscii(temp);
        return returnData.length;
    }

    /**
     * Sets or clears the bit of value 1 in the digit at offset 2, read back as mt_power; for
     * example, digit '2' with status 1 becomes 2 | 1 = 3, written as '3'.
     */
    public int setPower(byte[] returnData, int status) {
        if (sendData == null)
            return 0;
        if (sendData.length == 0)
            return 0;
        System.arraycopy(sendData, 0, returnData, 0, sendData.length);
        int temp = asciiToInt(sendData[2]);
        if (status == 1) {
            temp = temp | 1;
        } else {
            temp = temp & 14;
        }
        returnData[2] = intToAscii(temp);
        return returnData.length;
    }

    /**
     * Writes status into the digit at offset 31, the low digit of the field decoded as mt_brilel;
     * any status other than 0, 1 or 2 is written as '3'.
     */
    public int setBriLev(byte[] returnData, int status) {
        if (sendData == null)
            return 0;
        if (sendData.length == 0)
            return 0;
        System.arraycopy(sendData, 0, returnData, 0, sendData.length);
        if (status == 0) {
            returnData[31] = '0';
        } else if (status == 1) {
            returnData[31] = '1';
        } else if (status == 2) {
            returnData[31] = '2';
        } else {
            returnData[31] = '3';
        }
        return returnData.length;
    }

    /**
     * Writes status into offset 27, the low digit of the field decoded as mt_underVoltage; any
     * status above 2 or below 0 becomes '3'.
     */
    public int setUnderVoltage(byte[] returnData, int status) {
        if (sendData == null)
            return 0;
        if (sendData.length == 0)
            return 0;
        System.arraycopy(sendData, 0, returnData, 0, sendData.length);
        if (status == 0) {
            returnData[27] = '0';
        } else if (status == 1) {
            returnData[27] = '1';
        } else if (status == 2) {
            returnData[27] = '2';
        } else {
            returnData[27] = '3';
        }
        return returnData.length;
    }

    /**
     * Builds a request with no payload; SetConMess yields the 6 bytes 01 03 00 00 00 03.
     */
    public int GetConMess(byte[] returnData) {
        return SetConMess(returnData, new byte[0], (short) 0);

    }

    /**
     * Frames a payload as 01 03 00, the payload length, the payload, then len and 03, giving
     * data.length + 6 bytes. Both lengths wrap at 256 because they are cast to byte, and
     * returnData must hold the whole result.
     */
    public int SetConMess(byte[] returnData, byte[] data, short len) {

        int size = data.length + 6;
        byte[] sendDataTemp = new byte[size];
        byte[] sendDatahead = {0x01, 0x03, 0, (byte) data.length};
        byte[] sendDatatail = {(byte) len, 0x03};
        System.arraycopy(sendDatahead, 0, sendDataTemp, 0, sendDatahead.length);
        System.arraycopy(data, 0, sendDataTemp, sendDatahead.length, data.length);
        System.arraycopy(sendDatatail, 0, sendDataTemp, sendDatahead.length + data.length, sendDatatail.length);
        System.arraycopy(sendDataTemp, 0, returnData, 0, size);

        return size;
    }


    /**
     * Feeds one received chunk into frame reassembly. It returns true only on the call that
     * completes a valid 52-byte frame; every other call, including the one that starts a frame,
     * returns false.
     */
    public boolean analysisData(byte[] receivedData) {

        if (receivedData == null)
            return false;
        if (readState) {
            // A chunk that would overrun 52 bytes abandons the partial frame, and that chunk is
            // not kept as the start of a new one.
            if (tempDataCount + receivedData.length > TOTAL_DATA_LENGTH)  //判断长度
            {
                readState = false;
                return false;
            } else {
                System.arraycopy(receivedData, 0, tempData, tempDataCount, receivedData.length);
                tempDataCount += receivedData.length;
                if (TOTAL_DATA_LENGTH == tempDataCount)  // 判断读完数据才进行解析
                {
                    readState = false;
                    // A bad ending also clears sendData, so the set* methods return 0 until a good
                    // frame arrives.
                    if (tempData[TOTAL_DATA_LENGTH - 2] != '\r' || tempData[TOTAL_DATA_LENGTH - 1] != '\n') {
                        sendData = null;
                        Log.e("MessageMT", "data error");
                        return false;
                    }
                    Log.e("MessageMT", new String(tempData));
                    // Every payload byte must be at least '0'. Java bytes are signed, so values
                    // 0x80 to 0xFF count as negative and fail too. Offsets 4 and 5 are exempt
                    // because they carry raw binary.
                    for (int i = 0; i < TOTAL_DATA_LENGTH - 2; i++){
                        if (tempData[i] < '0'){
                            if ((i != 4) && (i != 5)){
                                dataErrorFlag = true;
                                Log.e("MessageMT", "data wrong i=" + i);
                                readState = false;
                                return false;
                            }
                        }
                    }
                    // Offsets 4 and 5 form a big-endian 16-bit value, and the ASCII pair "00" maps
                    // to 0 rather than 0x3030 = 12336. For example, bytes 0x12 and 0x34 give
                    // 18*256 + 52 = 4660.
                    if (tempData[4] == '0' && tempData[5] == '0'){
                        WKStateModel.getsInstance().m_password = 0;
                    }
                    else {
                        WKStateModel.getsInstance().m_password = ((tempData[4]&0xFF)*256) + (tempData[5]&0xFF);
                    }

                    // Two separate copies are kept: sendData serves as the command template, while
                    // data is what setControlData decodes.
                    sendData = new byte[TOTAL_DATA_LENGTH];
                    System.arraycopy(tempData, 0, sendData, 0, TOTAL_DATA_LENGTH);
                    data = new byte[TOTAL_DATA_LENGTH];
                    System.arraycopy(tempData, 0, data, 0, TOTAL_DATA_LENGTH);
                    setControlData();
                    return true;
                }
            }
        } else
        {

            // A frame may start only with a chunk of at least 20 bytes that begins with "50";
            // other chunks arriving outside a frame are logged and dropped.
            if (receivedData.length >= 20 && receivedData[0] == '5' && receivedData[1] == '0') {
                readState = true;
                tempDataCount = receivedData.length;
                tempData = new byte[TOTAL_DATA_LENGTH];
                System.arraycopy(receivedData, 0, tempData, 0, receivedData.length);
                return false;
            } else {

                Log.e("MessageMT", "data error");
                return false;
            }
        }
        return false;
    }


    /**
     * True only for key 0.
     */
    public boolean getState(int key) {
        if (key == 0)
            return true;
        else
            return false;
    }

    /**
     * Decodes the hex digit and reports whether every bit in key is set; for example, digit 'B'
     * (1011) with key 2 gives true, and with key 4 gives false.
     */
    public boolean getState(byte data, int key) {
        int keyTemp = asciiToInt(data);
        if ((keyTemp & key) == key)
            return true;
        else
            return false;
    }

    /**
     * Maps an uppercase hex digit to 0..15. Lowercase letters or any other byte yield 0 and are
     * logged, so a bad digit cannot be told apart from '0'.
     */
    public int asciiToInt(byte data) {
        int keyTemp;
        byte[] temp = {data};
        String keyStr = new String(temp);
        if (keyStr.length() == 0)
            return 0;
        if (keyStr.equals("F"))
            keyTemp = 15;
        else if (keyStr.equals("E"))
            keyTemp = 14;
        else if (keyStr.equals("D"))
            keyTemp = 13;
        else if (keyStr.equals("C"))
            keyTemp = 12;
        else if (keyStr.equals("B"))
            keyTemp = 11;
        else if (keyStr.equals("A"))
            keyTemp = 10;
        else if (keyStr.equals("0"))
            keyTemp = 0;
        else if (keyStr.equals("1"))
            keyTemp = 1;
        else if (keyStr.equals("2")) {
            keyTemp = 2;
        } else if (keyStr.equals("3"))
            keyTemp = 3;
        else if (keyStr.equals("4"))
            keyTemp = 4;
        else if (keyStr.equals("5"))
            keyTemp = 5;
        else if (keyStr.equals("6"))
            keyTemp = 6;
        else if (keyStr.equals("7"))
            keyTemp = 7;
        else if (keyStr.equals("8"))
            keyTemp = 8;
        else if (keyStr.equals("9")) {
            keyTemp = 9;
        } else {
            keyTemp = 0;
            Log.e(data + keyStr, "acme");
        }
        return keyTemp;
    }

    /**
     * Decodes a 4-digit field as low byte (data0, data1) then high byte (data2, data3) into a
     * signed value. Any nonzero high byte subtracts 256, so "FB" "FF" gives 251 - 256 = -5, and
     * "1E" "00" gives 30.
     */
    public int getBoxTemp(byte data0, byte data1, byte data2, byte data3) {
        int word0 = asciiToInt(data0);
        int word1 = asciiToInt(data1);
        int word2 = asciiToInt(data2);
        int word3 = asciiToInt(data3);

        int temp = word0 * 16 + word1;
        if (word2 * 16 + word3 > 0) {
            temp -= 256;
        }


        return temp;
    }


    /**
     * Decodes the same layout as an unsigned 16-bit little-endian value: "2C" "01" gives 1*256 +
     * 44 = 300.
     */
    public int getVoltage(byte data0, byte data1, byte data2, byte data3) {
        int word0 = asciiToInt(data0);
        int word1 = asciiToInt(data1);
        int word2 = asciiToInt(data2);
        int word3 = asciiToInt(data3);

        int voltage = word2 * 16 + word3;
        voltage *= 256;
        voltage += word0 * 16 + word1;
        return voltage;

    }

    /**
     * Inverse of asciiToInt: 0..15 become '0' to '9' and 'A' to 'F', and any other value gives
     * byte 0.
     */
    public byte intToAscii(int digit) {
        byte temp = 0;
        switch (digit) {
            case 0:
                temp = 0x30;
                break;
            case 1:
                temp = 0x31;
                break;
            case 2:
                temp = 0x32;
                break;
            case 3:
                temp = 0x33;
                break;
            case 4:
                temp = 0x34;
                break;
            case 5:
                temp = 0x35;
                break;
            case 6:
                temp = 0x36;
                break;
            case 7:
                temp = 0x37;
                break;
            case 8:
                temp = 0x38;
                break;
            case 9:
                temp = 0x39;
                break;
            case 10:
                temp = 0x41;
                break;
            case 11:
                temp = 0x42;
                break;
            case 12:
                temp = 0x43;
                break;
            case 13:
                temp = 0x44;
                break;
            case 14:
                temp = 0x45;
                break;
            case 15:
                temp = 0x46;
                break;
            default:
                temp = 0;
                break;
        }
        return temp;
    }

    /**
     * Publishes each decoded field of data to WKStateModel, so it must run only after analysisData
     * has filled data. Flag bits come from the hex digits at offsets 2 and 3; the other values
     * come from 4-digit fields at offsets 6 to 49, read with getBoxTemp's signed rule.
     */
    public void setControlData() {
        WKStateModel.getsInstance().mt_buzzmode = getState(data[2], 2);    //蜂鸣状态
        WKStateModel.getsInstance().mt_cfmode = getState(data[3], 4);      //温度单位
        WKStateModel.getsInstance().mt_usbmode = getState(data[3], 8);     //USB状态
        WKStateModel.getsInstance().mt_comp = getState(data[3], 1);        //压缩机状态
        WKStateModel.getsInstance().mt_door = getState(data[3], 2);        //门状态
        WKStateModel.getsInstance().mt_power = getState(data[2], 1);       //电源状态
        WKStateModel.getsInstance().mt_tempF = getBoxTemp(data[6], data[7], data[8], data[9]);
        WKStateModel.getsInstance().mt_temp = getBoxTemp(data[10], data[11], data[12], data[13]);
        WKStateModel.getsInstance().mt_voltage = getVoltage(data[14], data[15], data[16], data[17]);
        WKStateModel.getsInstance().mt_setTempF = getBoxTemp(data[18], data[19], data[20], data[21]);
        WKStateModel.getsInstance().mt_setTemp = getBoxTemp(data[22], data[23], data[24], data[25]);
        WKStateModel.getsInstance().mt_underVoltage = getBoxTemp(data[26], data[27], data[28], data[29]);
        WKStateModel.getsInstance().mt_brilel = getBoxTemp(data[30], data[31], data[32], data[33]);
        WKStateModel.getsInstance().mt_serialno = getBoxTemp(data[34], data[35], data[36], data[37]);
        WKStateModel.getsInstance().mt_pcbtemp = getBoxTemp(data[38], data[39], data[40], data[41]);
        WKStateModel.getsInstance().mt_subtempF = getBoxTemp(data[42], data[43], data[44], data[45]);
        WKStateModel.getsInstance().mt_subtemp = getBoxTemp(data[46], data[47], data[48], data[49]);



    }

    /**
     * setState and loopState are only stored and returned; nothing in this class reads them.
     */
    public void changeSetState(boolean setFlag) {
        setState = setFlag;
    }

    public boolean getSetState() {
        return setState;
    }


    public void changeLoopState(boolean setFlag) {
        loopState = setFlag;
    }

    public boolean getLoopState() {
        return loopState;
    }


    public boolean getReadState() {
        return readState;
    }

    /**
     * Overrides the reassembly flag. False makes the next chunk count as a possible frame start;
     * true makes the next chunks append to tempData at the current tempDataCount.
     */
    public void changeReadState(boolean state) {
        readState = state;
    }
    /**
     * Renders each byte as two uppercase hex digits with no separator; for example, {0x0A, (byte)
     * 0xFF} becomes "0AFF".
     */
    public static String bytesToHexString(byte[] src) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        for (int n=0; n<src.length; n++)
        {
            stmp = Integer.toHexString(src[n] & 0xFF);
            sb.append((stmp.length()==1)? "0"+stmp : stmp);
            sb.append("");
        }
        return sb.toString().toUpperCase().trim();
    }
}
