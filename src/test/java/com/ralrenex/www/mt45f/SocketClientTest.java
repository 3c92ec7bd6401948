/*
 * Runs SocketClient against a ServerSocket named cooler on loopback port 5000. The client's
 * handler posts every message to a HandlerThread, where each one is copied into a queue that
 * next() waits on. The test can thus block for link-opened (what 1), received-data (200) and
 * link-lost (-1) events while reading the client's bytes from the accepted socket. Each test calls
 * client() only once, because a HandlerThread can be started only once.
 */
package com.ralrenex.www.mt45f;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ralrenex.www.mt45f.model.SocketClient;

import org.junit.Test;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The TCP link on port 5000, against a cooler on this machine's loopback address. */
public class SocketClientTest extends AppCase {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private final BlockingQueue<Message> messages = new LinkedBlockingQueue<>();
    private final HandlerThread thread = new HandlerThread("socket");

    /** The client pointed at this machine, its messages collected in messages. */
    private SocketClient client() {
        thread.start();
        // SocketClient is a single shared instance, so the address and handlers set here replace
        // those of any earlier test.
        SocketClient client = SocketClient.getsInstance();
        client.setIPAddr(LOOPBACK.getHostAddress());
        client.setHandler(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) takes a copy, because Android recycles the original message
                // after handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        });
        client.setDisconnectHandler(new Handler(thread.getLooper()));
        return client;
    }

    @Test
    public void opensReceivesSendsLoopsChecksAndCloses() throws Exception {
        try (ServerSocket cooler = new ServerSocket(5000, 5, LOOPBACK)) {
            SocketClient client = client();
            client.openSocket();
            Socket peer = cooler.accept();
            assertEquals(1, next().what);

            // receive starts the reader; the bytes the peer writes come back as one what 200
            // message carrying them in obj.
            client.receive();
            byte[] frame = "50A1B2\r\n".getBytes();
            peer.getOutputStream().write(frame);
            Message received = next();
            assertEquals(200, received.what);
            assertArrayEquals(frame, (byte[]) received.obj);

            DataInputStream fromApp = new DataInputStream(peer.getInputStream());
            client.sendMessage(new byte[]{7, 8, 9}, 3);
            assertArrayEquals(new byte[]{7, 8, 9}, read(fromApp, 3));

            // The loop sends at once and then repeats about every 3 s; the 2500 ms bound leaves
            // room for timing slack, and after cancelLoopSend no byte may arrive within 3.5 s.
            client.continueSendLoopMessage(new byte[]{5}, 1);
            read(fromApp, 1);
            long first = System.currentTimeMillis();
            read(fromApp, 1);
            assertTrue("sent again after 3 s", System.currentTimeMillis() - first >= 2500);
            client.cancelLoopSend();
            peer.setSoTimeout(3500);
            try {
                fromApp.read();
                fail("the loop went on after cancelLoopSend");
            } catch (SocketTimeoutException expected) {
            }

            peer.setSoTimeout(5000);
            // checkSocketConnect writes the 6-byte check frame and then opens a new connection,
            // which the server must accept.
            client.checkSocketConnect();
            assertArrayEquals(new byte[]{1, 3, 0, 0, 0, 3}, read(fromApp, 6));
            cooler.setSoTimeout(5000);
            Socket again = cooler.accept();
            while (next().what != 1) {
                // the old socket's reader reports its end before the new link opens
            }

            // disConnect closes the new link, so the peer reads end of stream (-1).
            client.disConnect();
            again.setSoTimeout(5000);
            assertEquals(-1, again.getInputStream().read());
            thread.quit();
        }
    }

    /**
     * While no cooler listens the loop keeps one link opening, a disconnect lets the loop start
     * again, a reset ends the reader, and a one-shot send takes a handed-in socket's stream.
     */
    @Test
    public void recoversFromLostLinks() throws Exception {
        SocketClient client = client();
        // Nothing listens for 3.5 s while the loop keeps trying; once the server listens, exactly
        // one connection must arrive within 5 s and no second one within the next second.
        client.continueSendLoopMessage(new byte[]{6}, 1);
        Thread.sleep(3500);
        try (ServerSocket cooler = new ServerSocket(5000, 5, LOOPBACK)) {
            cooler.setSoTimeout(5000);
            cooler.accept();
            cooler.setSoTimeout(1000);
            try {
                cooler.accept();
                fail("a second tick without a socket opened a second link");
            } catch (SocketTimeoutException expected) {
            }
            while (next().what != 1) {
                // the tries refused before the cooler listened
            }

            client.disConnect();
            client.openSocket();
            cooler.setSoTimeout(5000);
            Socket again = cooler.accept();
            assertEquals(1, next().what);
            client.continueSendLoopMessage(new byte[]{7}, 1);
            again.setSoTimeout(5000);
            assertEquals("the loop starts again after a disconnect", 7, again.getInputStream().read());
            client.cancelLoopSend();

            // SO_LINGER 0 makes close send a reset; the reader must report -1 once and then
            // nothing more within 500 ms.
            client.receive();
            again.setSoLinger(true, 0);
            again.close();
            assertEquals(-1, next().what);
            assertNull("a reset ends the reader", messages.poll(500, TimeUnit.MILLISECONDS));

            // setSocket hands in a socket connected outside the client, and sendMessage then
            // writes through its stream.
            client.disConnect();
            client.setSocket(new Socket(LOOPBACK, 5000));
            Socket handedIn = cooler.accept();
            client.sendMessage(new byte[]{8}, 1);
            handedIn.setSoTimeout(5000);
            assertEquals(8, handedIn.getInputStream().read());
            client.disConnect();
            thread.quit();
        }
    }

    private Message next() throws InterruptedException {
        // Waits up to 5 s for the next message and fails the test instead of returning null.
        Message message = messages.poll(5, TimeUnit.SECONDS);
        if (message == null) {
            throw new AssertionError("no message from SocketClient");
        }
        return message;
    }

    private static byte[] read(DataInputStream in, int length) throws Exception {
        // readFully blocks until exactly length bytes have arrived, or throws if the stream ends
        // first.
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }
}
