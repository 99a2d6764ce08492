/*
 * Stand-in for the JH message center, the TCP router that pushes messages to the app through libjni_socket_api;
 * not the real one. Clients register a user and app ids (REGISTER_CLIENT, ADD_APP, REMOVE_APP on xns XNS_ROUTER);
 * push() stores a message as pending for a user and app and sends it to every connected client registered for them,
 * pending messages are sent when the user and app register later, and an ACK removes them. Packets: see Packet.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class MessageServer {

    private static final Charset GBK = Charset.forName("GBK");

    private record Message(String id, String userId, String appId, String msgtype, String content) {
    }

    private record Registration(String userId, String appId) {
    }

    // all guarded by this
    private final Map<String, Message> pending = new LinkedHashMap<>();
    private final Set<String> acked = new HashSet<>();
    private final List<Client> clients = new ArrayList<>();
    private ServerSocket server;

    synchronized void start(InetAddress address, int port) throws IOException {
        server = new ServerSocket(port, 50, address);
        Thread acceptor = new Thread(this::accept, "message-center");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    synchronized void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
        for (Client client : new ArrayList<>(clients)) {
            client.close();
        }
        clients.clear();
    }

    /** The port the message center listens on (127.0.0.1). */
    public synchronized int port() {
        return server.getLocalPort();
    }

    /**
     * Stores a message as pending for the user and app and sends it to every connected client registered for them.
     * @param msgtype BUSI_MSG, SYS_MSG or UP_MSG
     * @return the new message id
     */
    public synchronized String push(String userId, String appId, String msgtype, String content) {
        Message message = new Message(UUID.randomUUID().toString(), userId, appId, msgtype, content);
        pending.put(message.id(), message);
        Registration registration = new Registration(userId, appId);
        for (Client client : clients) {
            if (client.registrations.contains(registration)) {
                client.send(pushPacket(message));
            }
        }
        return message.id();
    }

    /** Whether a client acked the message. */
    public synchronized boolean isAcked(String msgid) {
        return acked.contains(msgid);
    }

    /** Whether the message is still waiting for an ack. */
    public synchronized boolean isPending(String msgid) {
        return pending.containsKey(msgid);
    }

    /** Whether a connected client is registered for the user. */
    public synchronized boolean hasClient(String userId) {
        for (Client client : clients) {
            if (userId.equals(client.userId)) {
                return true;
            }
            for (Registration registration : client.registrations) {
                if (registration.userId().equals(userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a connected client is registered for the user and app. */
    public synchronized boolean hasClient(String userId, String appId) {
        Registration registration = new Registration(userId, appId);
        for (Client client : clients) {
            if (client.registrations.contains(registration)) {
                return true;
            }
        }
        return false;
    }

    private void accept() {
        while (true) {
            Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                return;
            }
            try {
                Client client = new Client(socket);
                synchronized (this) {
                    clients.add(client);
                }
                Thread reader = new Thread(client, "message-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                closeQuietly(socket);
            }
        }
    }

    private synchronized void handle(Client client, Packet packet) {
        if (!"XNS_ROUTER".equals(packet.get("xns"))) {
            return;
        }
        String cmd = String.valueOf(packet.get("cmd"));
        String uid = orEmpty(packet.get("uid"));
        String appid = orEmpty(packet.get("appid"));
        if (cmd.equals("ACK")) {
            for (String msgid : msgids(packet.get("msgid"))) {
                pending.remove(msgid);
                acked.add(msgid);
            }
            return;
        }
        if (!clients.contains(client)) {
            // kicked or closed
            return;
        }
        switch (cmd) {
            case "REGISTER_CLIENT":
                for (Client other : new ArrayList<>(clients)) {
                    if (other != client && uid.equals(other.userId)) {
                        other.send(new Packet().set("xns", "XNS_ROUTER").set("cmd", "REGISTER_CLIENT").set("ret", "2"));
                        clients.remove(other);
                        other.registrations.clear();
                        other.shutdownOutput();
                    }
                }
                client.userId = uid;
                client.registrations.add(new Registration(uid, appid));
                client.send(new Packet().set("xns", "XNS_ROUTER").set("cmd", "REGISTER_CLIENT").set("ret", "0"));
                sendPending(client, uid, appid);
                break;
            case "ADD_APP":
                client.registrations.add(new Registration(uid, appid));
                sendPending(client, uid, appid);
                break;
            case "REMOVE_APP":
                client.registrations.remove(new Registration(uid, appid));
                break;
            default:
                break;
        }
    }

    private void sendPending(Client client, String userId, String appId) {
        for (Message message : pending.values()) {
            if (Objects.equals(message.userId(), userId) && Objects.equals(message.appId(), appId)) {
                client.send(pushPacket(message));
            }
        }
    }

    private static Packet pushPacket(Message message) {
        String ids = BackEnd.GSON.toJson(Collections.singletonList(message.id()));
        String msg = BackEnd.GSON.toJson(Collections.singletonList(Collections.singletonList(message.content())));
        return new Packet()
                .set("xns", "XNS_CLIENT_MSG")
                .set("cmd", "PUSH_MSG")
                .set("msgtype", message.msgtype())
                .set("appid", message.appId())
                .set("msgid", ids)
                .set("msg", msg.getBytes(GBK))
                .set("reback", "1");
    }

    /** The ids an ACK names: a JSON array of ids, or one id. */
    private static List<String> msgids(String msgid) {
        List<String> ids = new ArrayList<>();
        if (msgid == null || msgid.isBlank()) {
            return ids;
        }
        if (msgid.trim().startsWith("[")) {
            for (JsonElement id : JsonParser.parseString(msgid).getAsJsonArray()) {
                ids.add(id.getAsString());
            }
        } else {
            ids.add(msgid.trim());
        }
        return ids;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    /** One connected client: its registered user and the user/app pairs it receives pushes for. */
    private class Client implements Runnable {
        private final Socket socket;
        private final OutputStream out;
        private String userId;
        private final Set<Registration> registrations = new HashSet<>();

        Client(Socket socket) throws IOException {
            this.socket = socket;
            socket.setTcpNoDelay(true);
            this.out = new BufferedOutputStream(socket.getOutputStream());
        }

        @Override
        public void run() {
            try (InputStream in = new BufferedInputStream(socket.getInputStream())) {
                Packet packet;
                while ((packet = Packet.read(in)) != null) {
                    handle(this, packet);
                }
            } catch (IOException | RuntimeException e) {
                // the client went away or sent a bad frame
            } finally {
                synchronized (MessageServer.this) {
                    clients.remove(this);
                }
                close();
            }
        }

        /** Called with the server locked. */
        void send(Packet packet) {
            try {
                packet.write(out);
            } catch (IOException e) {
                // the reader sees the broken connection and drops the client
                close();
            }
        }

        void shutdownOutput() {
            try {
                socket.shutdownOutput();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            closeQuietly(socket);
        }
    }
}
