/*
 * Decodes status frames from the device into the public fields of one shared instance.
 * setWKStateModel splits a frame into 3-byte records of code, high byte and low byte. setBaseData
 * picks the field by code and converts the value through getState, getSetTemp, getBoxTemp or
 * getBatteryVoltage. Each field keeps its last value, or its default, until a record for it
 * arrives.
 */
package com.ralrenex.www.mt45f.model;

public class WKStateModel {


    /**
     * Matched against each record's first byte; they are negative because Java bytes are signed,
     * e.g. -95 matches the byte 0xA1.
     */
    private static final int S_UNDER_VOLOTAGE = -95;
    private static final int S_SPEED_MODE = -94;
    private static final int S_SINGLE_TYPE = -79;  //單雙溫判斷
    private static final int S_BOX_TEMP2 = -78;      // 御冰櫃溫2
    private static final int S_BOX_TEMP1 = -77;		// 御冰櫃溫1
    private static final int S_SET_TEMP1 = -46;		// 設定溫1
    private static final int S_SET_TEMP2 = -45;		// 設定溫2
    private static final int S_TEMP_SHOW = -47;		// 溫顯狀態
    private static final int S_BATTERY_VOLTAGE = -62;  // 電瓶電壓
    private static final int S_BATTERY_TYPE = -63;		// 電瓶型別
    private static final int S_BATTERY_USAGE = -61;   // 電瓶使用時長
    private static final int S_WORK_STATE = -60;		// 工作狀態
    private static final int S_ALARM_SOUND = -59;     // 報警聲
    private static final int S_PRESS_MODE = -31;		// PRESS顯示模式
    private static final int S_DOOR_STATE = -29;		// 門狀態
    private static final int S_OPEN_ALARM = -15;       // 開門和電源核對
    private static final int S_VOLTAGE_ALARM = -14;    // 電壓異常報警
    private static final int S_OCSC_ALARM = -13;   // 保護

    public int m_underVoltage;
    public int m_speedMode;
    public boolean m_singleType = false;   // 是否為單溫
    public boolean m_batteryType = true;   // 電瓶類型
    public float m_box_temp2;
    public float m_box_temp1;
    public float m_set_temp1;
    public float m_set_temp2;
    public boolean m_tempShow = true;
    public int m_batteryUsage;
    public float m_batteryVoltage;
    public boolean m_workState = false;
    public boolean m_alarmSound = true;
    public boolean m_pressMode = false;
    public boolean m_doorState = false;
    public boolean m_doorAlarm = true;
    public boolean m_voltageAlarm = true;
    /**
     * With single type set, the whole 16-bit alarm value goes to m_SingleOCSCAlarm; otherwise each
     * byte goes to one of the two per-temperature fields.
     */
    public int m_SingleOCSCAlarm = 0;
    public int m_Temp1OCSCAlarm = 0;
    public int m_Temp2OCSCAlarm = 0;
    public int m_password;
    /**
     * Set true by resetFlag; nothing in this class reads them or sets them false.
     */
    public boolean f_voltage_flag = true;
    public boolean f_speed_flag = true;
    public boolean f_temp1_flag = true;
    public boolean f_temp2_flag = true;
    public boolean f_workstate_flag = true;


    /**
     * The mt_ and dc_ groups and ErrorCode are not written by any method here.
     */
    public boolean mt_power;
    public boolean mt_buzzmode;
    public boolean mt_usbmode;
    public int mt_voltage;
    public int mt_underVoltage;
    public int mt_setTemp;
    public int mt_temp;
    public int mt_subtemp;
    public int mt_pcbtemp;
    public int mt_serialno;
    public boolean mt_comp;
    public boolean mt_cfmode;
    public boolean mt_door;
    public int mt_brilel;

    public boolean dc_power;
    public boolean dc_mode;
    public boolean dc_type;
    public boolean dc_comp;
    public boolean dc_cfmode;
    public boolean dc_doorAlarm;
   public boolean dc_typeFlag;
    public double dc_voltage;
    public int dc_underVoltage;
    public int dc_setTemp;
    public int dc_temp1;
    public int dc_temp2;
    public int ErrorCode;

    public int mt_setTempF;
    public int mt_tempF;
    public int mt_subtempF;

    private static WKStateModel sInstance;
    public static synchronized WKStateModel getsInstance() {
        if (sInstance == null) {
            sInstance = new WKStateModel();
        }
        return sInstance;
    }
    //設置變數
    public void setWKStateModel(byte command[]) {
        // Reused for every record, so setBaseData must finish with it before the next copy.
        byte[] tempCmd = new byte[3];
        // Steps over whole records only: for a 10-byte frame i takes 0, 3 and 6 and the last byte
        // is ignored, and a frame under 3 bytes changes nothing.
        for (int i = 0; i < (command.length - 2); i += 3) {
            System.arraycopy(command, i, tempCmd, 0, 3);
            setBaseData(tempCmd);
        }
    }

    //分类设定值
    public void setBaseData(byte[] tempCmd) {
        // The two value bytes, high then low, read as unsigned.
        int tempValue = (tempCmd[1] & 0xFF) * 16 * 16 + (tempCmd[2] & 0xFF);
        // Codes with no case leave all fields unchanged; e.g. high 0x01, low 0x2C gives tempValue
        // 300.
        switch (tempCmd[0]) {
            case S_UNDER_VOLOTAGE:m_underVoltage = tempValue;
                break;
            // getState makes 0 true, so m_singleType is true when the device sends value 0.
            case S_SINGLE_TYPE:
                m_singleType = getState(tempValue);
                break;
            case S_BOX_TEMP2:
                m_box_temp2 = getBoxTemp(tempCmd);
                break;
            case S_BOX_TEMP1:
                m_box_temp1 = getBoxTemp(tempCmd);
                break;
            case S_SET_TEMP1:
                m_set_temp1 = getSetTemp(tempCmd);
                break;
            case S_SET_TEMP2:
                m_set_temp2 = getSetTemp(tempCmd);
                break;
            case S_TEMP_SHOW:
                m_tempShow = getState(tempValue);
                break;
            case S_BATTERY_USAGE:
                m_batteryUsage = tempValue;
                break;
            case S_BATTERY_TYPE:
                m_batteryType = getState(tempValue);
                break;
            case S_BATTERY_VOLTAGE:
                m_batteryVoltage = getBatteryVoltage(tempCmd);
                break;
            case S_WORK_STATE:
                m_workState = getState(tempValue);
                break;
            case S_ALARM_SOUND:
                m_alarmSound = getState(tempValue);
                break;
            case S_DOOR_STATE:
                m_doorState = getState(tempValue);
                break;
            case S_PRESS_MODE:
                m_pressMode = getState(tempValue);
                break;
            case S_OPEN_ALARM:
                m_doorAlarm = getState(tempValue);
                break;
            case S_VOLTAGE_ALARM:
                m_voltageAlarm = getState(tempValue);
                break;
            case S_OCSC_ALARM:
                // Uses m_singleType from an earlier record or frame; a type record later in the
                // same frame only affects the next frame.
                if (m_singleType) {
                    m_SingleOCSCAlarm = tempValue;
                } else {
                    // These take the raw signed bytes, so 0xFF stores -1, unlike the unsigned
                    // tempValue.
                    m_Temp1OCSCAlarm = tempCmd[1];
                    m_Temp2OCSCAlarm = tempCmd[2];
                }
                break;
            case S_SPEED_MODE:
                m_speedMode=tempValue;
                break;
        }
    }
    //獲取設置溫度值
    public float getSetTemp(byte[] tempCmd) {
        // The magnitude comes from the low byte alone and the high byte only gives the sign, zero
        // meaning positive: high 0, low 0xFB gives 25.1; high 1, low 0x32 gives -5.0.
        float temp = 0;
        int valuelow;
        // Adding 256 reads the byte as unsigned, so -5 becomes 251.
        if (tempCmd[2] < 0) {
            valuelow = 256 + tempCmd[2];
        } else {
            valuelow = tempCmd[2];
        }
        if (tempCmd[1] == 0) {
            temp = Math.round(valuelow);
        } else {
            temp = -Math.round(valuelow);
        }
        temp = temp / 10;
        return temp;
    }
//獲取御冰櫃溫度值
    public float getBoxTemp(byte[] command) {
        // The high nibble of byte 1 gives the sign and its low nibble the top bits of a tenths
        // value: 0x01,0x2C gives 30.0 and 0x10,0x64 gives -10.0. For byte 1 of 0x80 or more,
        // Java's signed / and % give negative results and this reading no longer holds.
        float temp = 0;
        int param1 = command[1] / 16;   //正負指示
        int param2;
        if (command[2] < 0) {
            param2 = 256 + command[2];
        } else {
            param2 = command[2];
        }
        int param3 = (command[1] % 16) * 16 * 16;
        int value = param3 + param2;
        if (param1 == 0) {
            temp = Math.round(value);
        } else {
            temp = -Math.round(value);
        }
        temp = temp / 10;
        return temp;
    }
    // 獲取電瓶電壓值
    public float getBatteryVoltage(byte[] command) {
        // Same arithmetic as getBoxTemp: bytes 0x00,0x7D give 125, returned as 12.5.
        float temp = 0;
        int param1 = command[1] / 16;   //正負指示
        int param2;
        if (command[2] < 0) {
            param2 = 256 + command[2];
        } else {
            param2 = command[2];
        }
        int param3 = (command[1] % 16) * 16 * 16;
        int value = param3 + param2;
        if (param1 == 0) {
            temp = Math.round(value);
        } else {
            temp = -Math.round(value);
        }
        temp = temp / 10;
        return temp;
    }
    // 重置變化標誌
    public void resetFlag() {
        // Resets four of the five f_ flags; f_workstate_flag keeps its value.
        f_temp2_flag = true;
        f_temp1_flag = true;
        f_voltage_flag = true;
        f_speed_flag = true;
    }

    /**
     * 0 gives true and every other value, negative ones included, gives false.
     */
    public boolean getState(int tempValue) {
        boolean state;
        if (tempValue == 0) {
            state = true;
        } else {
            state = false;
        }
        return state;
    }
}
