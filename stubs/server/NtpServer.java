/*
 * Stand-in for the NTP server of synchronised audio (setting audio_synchro_ntp_server, "host:port"):
 * answers SNTP requests (RFC 4330) on UDP localhost with this machine's clock moved by shiftMs.
 * Run: java stubs/server/NtpServer.java <port> [shiftMs]
 */
package server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpServer {

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args.length > 1 ? Long.parseLong(args[1]) : 0);
        System.out.println("NtpServer: udp localhost:" + args[0]);
        Thread.currentThread().join();
    }

    /** Port 0 takes a free port: socket.getLocalPort(). */
    public static DatagramSocket start(int port, long shiftMs) throws IOException {
        DatagramSocket socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            byte[] b = new byte[48];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket request = new DatagramPacket(b, 48);
                    socket.receive(request);
                    System.arraycopy(b, 40, b, 24, 8); // originate = the client's transmit time
                    b[0] = 0x1C; // version 3, server
                    b[1] = 1; // stratum
                    long ms = System.currentTimeMillis() + shiftMs;
                    long seconds = ms / 1000 + 2208988800L, fraction = (ms % 1000) * 0x100000000L / 1000;
                    for (int i = 3; i >= 0; i--, seconds >>= 8, fraction >>= 8) {
                        b[32 + i] = b[40 + i] = (byte) seconds; // receive and transmit times
                        b[36 + i] = b[44 + i] = (byte) fraction;
                    }
                    socket.send(new DatagramPacket(b, 48, request.getSocketAddress()));
                } catch (IOException e) {
                    // closed
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return socket;
    }
}
