package com.aldenor.orpheodroidui.stop.player.synchro;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.stop.player.controller.IMediaPlayerController;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.util.Scanner;

/**
 * Synchronised playback: asks the NTP server ("host[:port]") for the time and the URL for the
 * time the media started (ms since 1970, as text), then plays the player from where the media is now.
 */
public class RequestSynchroTaskThenPlay extends AsyncTask<Void, Void, Long> {
    private final String ntpServer;
    private final String urlStartVideo;
    private final IMediaPlayerController player;
    private boolean stopped;
    private IMediaPlayerController.OnPreparedListener preparedListener;

    public RequestSynchroTaskThenPlay(Activity activity, IDataPersistence dataPersistence, Tour tour,
                                      String ntpServer, String urlStartVideo, IMediaPlayerController player) {
        this.ntpServer = ntpServer;
        this.urlStartVideo = urlStartVideo;
        this.player = player;
    }

    /** @return the start time on this device's clock, null on failure */
    @Override
    protected Long doInBackground(Void... voids) {
        try (InputStream in = new URL(urlStartVideo).openStream()) {
            return new Scanner(in).nextLong() - ntpClockOffset();
        } catch (Exception e) {
            Log.w("RequestSynchroTask", "no synchro: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Long localStart) {
        if (stopped || localStart == null || player == null) return;
        player.prepare(() -> {
            if (stopped) return;
            if (preparedListener != null) preparedListener.onMediaPlayerPrepared();
            player.seekTo(System.currentTimeMillis() - localStart);
            player.start();
        });
    }

    /** Told once the player is prepared, before it is moved to the synchronised position and started. */
    public void setOnPreparedListener(IMediaPlayerController.OnPreparedListener listener) {
        preparedListener = listener;
    }

    /** The player is not started after this. */
    public void stopProcessing() {
        stopped = true;
    }

    /** SNTP (RFC 4330): the server's time less this device's, in ms. */
    private long ntpClockOffset() throws Exception {
        String[] hostPort = ntpServer.split(":");
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(5000);
            byte[] b = new byte[48];
            b[0] = 0x1B; // version 3, client
            long sent = System.currentTimeMillis();
            socket.send(new DatagramPacket(b, 48, InetAddress.getByName(hostPort[0]), hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 123));
            socket.receive(new DatagramPacket(b, 48));
            long received = System.currentTimeMillis();
            long seconds = 0, fraction = 0; // transmit timestamp, from 1900
            for (int i = 0; i < 4; i++) {
                seconds = seconds << 8 | b[40 + i] & 0xFF;
                fraction = fraction << 8 | b[44 + i] & 0xFF;
            }
            long serverTime = (seconds - 2208988800L) * 1000 + fraction * 1000 / 0x100000000L;
            return serverTime + (received - sent) / 2 - received;
        }
    }
}
