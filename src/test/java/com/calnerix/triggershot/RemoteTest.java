/*
 * Runs remote mode over both links with real threads. For Bluetooth, the test reaches the app's
 * server socket through reflection and connects a shadow device to it. For Wi-Fi, it opens plain
 * sockets to port 5784 once the shadow Wi-Fi manager reports a connection. On either link a Snap
 * click sends click to the client, and a client reply shows as Client: plus its text. A picture
 * sent as a FILE header plus chunks replaces the camera view's background once every byte has
 * arrived.
 */
package com.calnerix.triggershot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** Remote mode over Bluetooth and Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
    private TriggerShotActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.preparePhone();
        AppHost.eulaAcceptedBefore();
    }

    private String message() {
        return activity.messageView.getText().toString();
    }

    /**
     * Loops because a single read may return fewer bytes than asked.
     */
    private static String read(InputStream in, int length) throws Exception {
        byte[] bytes = new byte[length];
        int got = 0;
        while (got < length) {
            got += in.read(bytes, got, length - got);
        }
        return new String(bytes);
    }

    /** Writes one chunk and waits until the app's reading thread has taken it; the screen handles it later. */
    private void send(OutputStream client, byte[] chunk, InputStream appSide) throws Exception {
        client.write(chunk);
        client.flush();
        long end = System.currentTimeMillis() + 10000;
        // available() falling to 0 means the app's reader has taken the chunk; after 10 s the loop
        // gives up without failing.
        while (appSide.available() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    private static byte[] jpeg() {
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // A fixed seed makes the picture, and so its chunk count, the same on every run.
        Random random = new Random(1);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                picture.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** One packet a connection: the server reads one instruction, then closes the connection. */
    private static void wifiPacket(byte[] packet) throws Exception {
        try (Socket client = new Socket("127.0.0.1", 5784)) {
            client.setSoTimeout(5000);
            client.getOutputStream().write(packet);
            // Reading until end of stream holds the call until the server has closed the
            // connection, so packets arrive one after another.
            while (client.getInputStream().read() != -1) {
            }
        }
    }

    @Test
    public void bluetoothClientClicksReadsAndSendsAPictureBack() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putBoolean("ActAsBTTrigger", true).commit();
        activity = AppHost.launch().get();
        assertEquals("Waiting for BT client...", message());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRemotePic).getVisibility());

        // The accept thread's server socket is private, so reflection fetches it in order to
        // connect a device.
        Object acceptThread = ReflectionHelpers.getField(activity.btServer, "acceptThread");
        BluetoothServerSocket server = ReflectionHelpers.getField(acceptThread, "serverSocket");
        BluetoothSocket link = shadowOf(server).deviceConnected(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        AppHost.waitFor(() -> message().equals("remote Client connected."));
        // The sink yields what the app writes to the link; the feeder supplies what the app will
        // read from it.
        InputStream fromApp = shadowOf(link).getOutputStreamSink();
        OutputStream toApp = shadowOf(link).getInputStreamFeeder();
        InputStream appSide = link.getInputStream();

        activity.findViewById(R.id.btnSnap).performClick();
        assertEquals("click", read(fromApp, 5));
        activity.findViewById(R.id.btnRemotePic).performClick();
        assertEquals("read", read(fromApp, 4));
        // In remote mode the click goes to the client, and no picture is saved locally.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "TriggerShot/TShot_1.jpg").exists());

        send(toApp, "OK".getBytes(), appSide);
        AppHost.waitFor(() -> message().equals("Client:OK"));

        byte[] jpeg = jpeg();
        // The first chunk is 1024 bytes: FILE, the 4-byte length and 1016 picture bytes. It is
        // followed by middle chunks of 1000 bytes and a last chunk of 500. middle is the ceiling
        // of (length − 1516) / 1000, so the padded length covers the whole JPEG. For 3000 bytes,
        // middle is 2 and the picture is padded with zeros to 1016 + 2000 + 500 = 3516.
        int middle = Math.max(0, (jpeg.length - 1516 + 999) / 1000);
        byte[] picture = Arrays.copyOf(jpeg, 1016 + 1000 * middle + 500);
        byte[] first = ByteBuffer.allocate(1024).put("FILE".getBytes()).putInt(picture.length).put(picture, 0, 1016).array();
        send(toApp, first, appSide);
        for (int i = 0; i < middle; i++) {
            send(toApp, Arrays.copyOfRange(picture, 1016 + 1000 * i, 2016 + 1000 * i), appSide);
        }
        // Before the last chunk the picture is incomplete, so the background must not be a bitmap
        // yet.
        assertFalse(activity.cameraView.getBackground() instanceof BitmapDrawable);
        send(toApp, Arrays.copyOfRange(picture, 1016 + 1000 * middle, picture.length), appSide);
        AppHost.waitFor(() -> activity.cameraView.getBackground() instanceof BitmapDrawable);
        // The width matches the 64-pixel bitmap the JPEG was made from.
        assertEquals(64, ((BitmapDrawable) activity.cameraView.getBackground()).getBitmap().getWidth());

        // The byte is written on a separate thread that is joined, so the write has finished
        // before the test waits.
        Thread client = new Thread(() -> {
            try {
                toApp.write('.');
            } catch (Exception ignored) {
            }
        });
        client.start();
        client.join();
        AppHost.waitFor(() -> message().equals("Remote Client disconnected."));
        // Moving the looper clock 2.5 s lets the app return to waiting for a new client, while its
        // server object remains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("Waiting for BT client...", message());
        assertTrue(activity.btServer != null);
    }

    @Test
    public void wifiClientGetsClickAndItsReplyShows() throws Exception {
        WifiManager wifi = (WifiManager) AppHost.app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The shadow Wi-Fi manager reports a connection with a loopback address, so the app finds
        // a Wi-Fi connection to serve on.
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putBoolean("ActAsWiFiTrigger", true).commit();
        ActivityController<TriggerShotActivity> controller = AppHost.launch();
        activity = controller.get();
        assertEquals("Waiting for WiFi client...", message());

        Socket client = null;
        // The server socket opens on a background thread, so connecting is retried up to 50 times,
        // 100 ms apart.
        for (int i = 0; i < 50 && client == null; i++) {
            try {
                client = new Socket("127.0.0.1", 5784);
            } catch (java.net.ConnectException notYet) {
                Thread.sleep(100);
            }
        }
        final WifiServer server = activity.wifiServer;
        AppHost.waitFor(() -> server.connected);
        activity.findViewById(R.id.btnSnap).performClick();
        assertEquals("click", read(client.getInputStream(), 5));
        client.getOutputStream().write("OK".getBytes());
        client.getOutputStream().flush();
        AppHost.waitFor(() -> message().equals("Client:OK"));
        client.close();

        byte[] jpeg = jpeg();
        // The layout is the same as over Bluetooth, with smaller sizes. A 990-byte first packet
        // holds FILE, the length and 982 picture bytes; middle packets hold 990 bytes and the last
        // one 500. For a 3000-byte JPEG, middle is (3000 − 1482 + 989) / 990 = 2 and the padded
        // length is 982 + 1980 + 500 = 3462.
        int middle = Math.max(0, (jpeg.length - 1482 + 989) / 990);
        byte[] picture = Arrays.copyOf(jpeg, 982 + 990 * middle + 500);
        wifiPacket(ByteBuffer.allocate(990).put("FILE".getBytes()).putInt(picture.length).put(picture, 0, 982).array());
        for (int i = 0; i < middle; i++) {
            wifiPacket(Arrays.copyOfRange(picture, 982 + 990 * i, 1972 + 990 * i));
        }
        wifiPacket(Arrays.copyOfRange(picture, 982 + 990 * middle, picture.length));
        AppHost.waitFor(() -> activity.cameraView.getBackground() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) activity.cameraView.getBackground()).getBitmap().getWidth());

        // An empty connection comes first, and the packet after it must still reach the screen.
        new Socket("127.0.0.1", 5784).close();
        wifiPacket("again".getBytes());
        AppHost.waitFor(() -> message().equals("Client:again"));
        // Tearing the activity down runs its pause, stop and destroy callbacks, as the platform
        // would.
        controller.pause().stop().destroy();
    }
}
