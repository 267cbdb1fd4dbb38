/*
 * Starts a socketio server on a free local port, points ChannelActivity at it through the
 * score.server system property, and drives the activity's lifecycle while counting connections. A
 * broadcast score must appear in the log, and a restart must leave exactly one live socket. A
 * disconnect from the server side must bring a new socket, and after destroy no new connection may
 * arrive.
 */
package com.belnebex.livelinetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** ChannelActivity's score socket against a real Socket.IO server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ScoreSocketTest {

    @Test
    public void scoreSocketLogsScoresAndReconnects() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port, which is closed again so the server can
        // take it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // a client closed while it is still connecting is dropped within seconds
        config.setPingInterval(1000);
        config.setPingTimeout(3000);
        SocketIOServer server = new SocketIOServer(config);
        // Connect listeners run on server threads while the test reads on its own, hence a
        // concurrent list.
        List<SocketIOClient> connections = new CopyOnWriteArrayList<>();
        server.addConnectListener(connections::add);
        server.start();
        // The previous value is put back in finally.
        String closedPort = System.getProperty("score.server");
        System.setProperty("score.server", "http://127.0.0.1:" + port + "/");
        try {
            ActivityController<ChannelActivity> controller = ChannelActivityTest.start();

            waitFor(() -> !connections.isEmpty());
            // The socket's connect URL carries matchId 123.
            assertEquals("123", connections.get(0).getHandshakeData().getSingleUrlParam("matchId"));

            server.getBroadcastOperations().sendEvent("sendUpdatedScore", "IND 120/3");
            // Shows the event reached the activity, whose handler logs each score under this tag.
            waitFor(() -> ShadowLog.getLogsForTag("ChannelActivity: ").stream()
                    .anyMatch(log -> log.msg.equals("message back: IND 120/3")));

            // back from the background: a new socket, and the earlier ones closed
            int started = connections.size();
            controller.pause().stop().start().resume();
            // Both conditions must hold at once: a new connection arrived, and the server holds
            // only one client.
            waitFor(() -> connections.size() > started && server.getAllClients().size() == 1);

            int before = connections.size();
            for (SocketIOClient client : server.getAllClients()) {
                client.disconnect();
            }
            // A dropped socket connects again on its own.
            waitFor(() -> connections.size() > before);

            // destroyed: closed for good
            controller.pause().stop().destroy();
            waitFor(() -> server.getAllClients().isEmpty());
            int closed = connections.size();
            // About a second of looping (20 × 50 ms) gives a late reconnect time to show up.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals(closed, connections.size());
        } finally {
            System.setProperty("score.server", closedPort);
            server.stop();
        }
    }

    /** Runs the main looper, where the socket's listeners post their work, until done, or fails after 10 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms make 10 s; the final assert turns a timeout into a test failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
