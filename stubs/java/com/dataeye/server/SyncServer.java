/*
 * Stand-in for the analytics sync server, which can't be had here. It listens on loopback port 80
 * (stubs/hosts points the host name that the code uses at this machine):
 *   POST /dc/sync_adr  reads an upload packet in the library's layout (BinaryReader), keeps it and
 *                      answers syncStatus (200 unless set), or 400 for a packet it can't read;
 *   POST /dc/cfg_b     answers the online config built from this server's settings below.
 */
package com.dataeye.server;

import com.dataeye.binary.BinaryReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SyncServer {

    public static final int PORT = 80;

    public int syncIntervalSeconds = 180;
    public int minSyncIntervalSeconds = 60;
    public int retryTime = 3;
    public int firstSyncIntervalSeconds = 60;
    public int serverTimeOffsetSeconds = 0;
    public int mobileMaxUploadTime = 100;
    public int wifiMaxUploadTime = 100;
    public List<String> mobileIps = new ArrayList<String>(List.of("rd.sync-service.example"));
    public List<String> telecomIps = new ArrayList<String>();
    public List<String> unicomIps = new ArrayList<String>();
    public int syncStatus = 200;

    private final List<Map<String, Object>> received = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/dc/sync_adr", this::sync);
        server.createContext("/dc/cfg_b", this::config);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The packets received, each decoded into its fields. */
    public List<Map<String, Object>> received() {
        return received;
    }

    private void sync(HttpExchange exchange) throws IOException {
        int status;
        try {
            Map<String, Object> packet = decode(new BinaryReader(exchange.getRequestBody().readAllBytes()));
            received.add(packet);
            status = syncStatus;
        } catch (IOException e) {
            status = 400;
        }
        answer(exchange, status, new byte[0]);
    }

    private void config(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(syncIntervalSeconds);
        out.writeInt(minSyncIntervalSeconds);
        out.writeInt(retryTime);
        out.writeInt(firstSyncIntervalSeconds);
        out.writeInt((int) (System.currentTimeMillis() / 1000) + serverTimeOffsetSeconds);
        out.writeInt(mobileMaxUploadTime);
        out.writeInt(wifiMaxUploadTime);
        for (List<String> ips : List.of(mobileIps, telecomIps, unicomIps)) {
            out.writeInt(ips.size());
            for (String ip : ips) {
                out.writeUTF(ip);
            }
        }
        answer(exchange, 200, bytes.toByteArray());
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> decode(BinaryReader in) throws IOException {
        Map<String, Object> packet = new LinkedHashMap<String, Object>();
        for (String key : new String[] { "appId", "channelId", "appVersion", "uid", "accountId" }) {
            packet.put(key, in.readString());
        }
        for (String key : new String[] { "accountType", "gender", "age", "loginFlag" }) {
            packet.put(key, in.readInt());
        }
        for (String key : new String[] { "deviceModel", "osVersion", "resolution", "sdkVersion", "wifiSsid" }) {
            packet.put(key, in.readString());
        }
        packet.put("level", in.readInt());
        packet.put("gameServer", in.readString());
        packet.put("noAct", in.readInt());
        packet.put("noReg", in.readInt());
        packet.put("userCount", in.readInt());
        List<Map<String, Object>> online = new ArrayList<Map<String, Object>>();
        for (int i = in.readInt(); i > 0; i--) {
            Map<String, Object> session = new LinkedHashMap<String, Object>();
            session.put("loginTime", in.readInt());
            session.put("onlineTime", in.readInt());
            session.put("level", in.readInt());
            session.put("firstLogin", in.readBoolean());
            online.add(session);
        }
        packet.put("online", online);
        List<Map<String, Object>> payments = new ArrayList<Map<String, Object>>();
        for (int i = in.readInt(); i > 0; i--) {
            Map<String, Object> payment = new LinkedHashMap<String, Object>();
            payment.put("iapId", in.readString());
            payment.put("payType", in.readString());
            payment.put("currencyAmount", in.readDouble());
            payment.put("currencyType", in.readString());
            payment.put("virtualCurrencyAmount", in.readDouble());
            payment.put("payTime", in.readInt());
            payment.put("level", in.readInt());
            payment.put("firstPayment", in.readBoolean());
            payments.add(payment);
        }
        packet.put("payments", payments);
        List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
        for (int i = in.readInt(); i > 0; i--) {
            Map<String, Object> event = new LinkedHashMap<String, Object>();
            event.put("eventId", in.readString());
            event.put("duration", in.readLong());
            event.put("onlineDuration", in.readLong());
            Map<String, String> params = new LinkedHashMap<String, String>();
            for (int j = in.readInt(); j > 0; j--) {
                params.put(in.readString(), in.readString());
            }
            event.put("params", params);
            events.add(event);
        }
        packet.put("events", events);
        List<Map<String, Object>> monitors = new ArrayList<Map<String, Object>>();
        for (int i = in.readInt(); i > 0; i--) {
            Map<String, Object> monitor = new LinkedHashMap<String, Object>();
            monitor.put("monitorName", in.readString());
            monitor.put("callerDesc", in.readString());
            monitor.put("costTime", in.readLong());
            monitor.put("succTimes", in.readInt());
            monitor.put("failTimes", in.readInt());
            monitors.add(monitor);
        }
        packet.put("monitors", monitors);
        List<Map<String, Object>> errors = new ArrayList<Map<String, Object>>();
        for (int i = in.readInt(); i > 0; i--) {
            Map<String, Object> error = new LinkedHashMap<String, Object>();
            error.put("errorTime", in.readInt());
            error.put("title", in.readString());
            error.put("contentBytes", in.readBytes().length);
            errors.add(error);
        }
        packet.put("errors", errors);
        return packet;
    }
}
