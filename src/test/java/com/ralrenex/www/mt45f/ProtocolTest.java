/*
 * Feeds status frames from CoolerStandIn.frame into the shared Protocol instance piece by piece,
 * and reads the parsed fields back from the shared WKStateModel. analysisData returns true only
 * when a piece completes a valid frame. Each case therefore checks the final piece's result and
 * then the state, or checks that a bad frame left the previous state in place. Two smaller cases
 * cover unsigned record bytes and the socket check command.
 */
package com.ralrenex.www.mt45f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrenex.www.mt45f.model.Protocol;
import com.ralrenex.www.mt45f.model.WKStateModel;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

/** The rules by which Protocol reads a status frame (52 bytes, sent in pieces). */
public class ProtocolTest extends AppCase {
    private final CoolerStandIn cooler = new CoolerStandIn("00:11:22:33:44:55", "MT45F");
    private Protocol protocol;
    private WKStateModel state;

    /**
     * Both objects come from getsInstance, so state from earlier tests remains; the cases here
     * assert values that their own input sets.
     */
    @Before
    public void newState() {
        protocol = Protocol.getsInstance();
        state = WKStateModel.getsInstance();
    }

    /**
     * Sends consecutive slices of frame with the given lengths, for example 20, 20 and 12 for a
     * 52-byte frame, and returns the result for the last slice only.
     */
    private boolean read(byte[] frame, int... pieces) {
        boolean result = false;
        int at = 0;
        for (int piece : pieces) {
            result = protocol.analysisData(Arrays.copyOfRange(frame, at, at + piece));
            at += piece;
        }
        return result;
    }

    @Test
    public void readsAFrameSentInPiecesWithHexLettersAndNegativeValues() {
        cooler.temp = -5;
        cooler.setTemp = 10;
        cooler.celsius = false;
        cooler.usb = true;
        assertFalse(protocol.analysisData(Arrays.copyOf(cooler.frame(), 20)));
        assertFalse(protocol.analysisData(Arrays.copyOfRange(cooler.frame(), 20, 40)));
        // Only the third piece completes the 52 bytes; -5 °C arrives together with its Fahrenheit
        // value, 23.
        assertTrue(protocol.analysisData(Arrays.copyOfRange(cooler.frame(), 40, 52)));
        assertEquals(-5, state.mt_temp);
        assertEquals(23, state.mt_tempF);
        assertEquals(10, state.mt_setTemp);
        assertFalse(state.mt_cfmode);
        assertTrue(state.mt_usbmode);
        assertTrue(state.mt_comp);
        assertEquals(0, state.m_password);
    }

    @Test
    public void dropsBadFramesAndKeepsTheLastGoodOne() {
        assertTrue(read(cooler.frame(), 20, 20, 12));
        byte[] badEnd = cooler.frame();
        // The three broken copies are taken while temp is still 4; the 60-byte frame, built after
        // temp becomes 9, must leave mt_temp at 4, and the final good frame then brings 9.
        badEnd[51] = 'x';
        byte[] badByte = cooler.frame();
        badByte[12] = ' ';
        byte[] notAStart = cooler.frame();
        notAStart[0] = '4';
        cooler.temp = 9;
        assertFalse(read(badEnd, 20, 20, 12));
        assertFalse(read(badByte, 20, 20, 12));
        assertFalse(read(notAStart, 20, 20, 12));
        assertFalse("too long", read(Arrays.copyOf(cooler.frame(), 60), 20, 20, 20));
        assertEquals(4, state.mt_temp);
        // A first piece of 12 bytes does not start a frame, so the 20-byte pieces after it
        // complete nothing.
        assertFalse("a piece shorter than 20 starts no frame", read(cooler.frame(), 12, 20, 20));
        assertTrue(read(cooler.frame(), 20, 20, 12));
        assertEquals(9, state.mt_temp);
    }

    @Test
    public void readsThePasswordBytes() {
        cooler.password = 1234;
        assertTrue(read(cooler.frame(), 20, 20, 12));
        assertEquals(1234, state.m_password);
        cooler.password = 0;
        assertTrue(read(cooler.frame(), 20, 20, 12));
        assertEquals(0, state.m_password);
    }

    @Test
    public void readsRecordValuesAsUnsignedBytes() {
        // Byte 0x90 must read as 144, not -112, and the bytes 0x01 and 0xF4 must read as one
        // big-endian unsigned value, 0x1F4 = 500.
        state.setWKStateModel(new byte[]{(byte) 0xA1, 0x00, (byte) 0x90, (byte) 0xC3, 0x01, (byte) 0xF4});
        assertEquals(0x90, state.m_underVoltage);
        assertEquals(0x1F4, state.m_batteryUsage);
    }

    @Test
    public void buildsTheSocketCheckFrame() {
        byte[] cmd = new byte[20];
        // GetConMess fills the first 6 bytes of the buffer and returns that count;
        // SocketClientTest expects the same bytes from checkSocketConnect.
        assertEquals(6, protocol.GetConMess(cmd));
        assertEquals("[1, 3, 0, 0, 0, 3]", Arrays.toString(Arrays.copyOf(cmd, 6)));
    }
}
