/*
 * Stand-in for the JH message-center packet; not the real one.
 * A packet is an ordered list of key -> value commands plus one data blob. On the wire (big-endian):
 * u32 payload length, then payload = u16 command count, for each command u16 key length + key + u32 value length
 * + value, then u32 data length + data. The native stand-in stubs/jni/jni_socket_api.c uses the same format.
 */
package backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Packet {

    private static final int MAX_FRAME = 64 * 1024 * 1024;

    private final Map<String, byte[]> commands = new LinkedHashMap<>();
    private byte[] data = new byte[0];

    /** Sets a command to the UTF-8 bytes of value. */
    public Packet set(String key, String value) {
        return set(key, value.getBytes(StandardCharsets.UTF_8));
    }

    /** Sets a command to raw bytes (e.g. GBK text). */
    public Packet set(String key, byte[] value) {
        commands.put(key, value);
        return this;
    }

    /** The command's value decoded as UTF-8, or null if absent. */
    public String get(String key) {
        byte[] value = commands.get(key);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** The command's raw bytes, or null if absent. */
    public byte[] bytes(String key) {
        return commands.get(key);
    }

    public byte[] data() {
        return data;
    }

    public Packet data(byte[] data) {
        this.data = data == null ? new byte[0] : data;
        return this;
    }

    /** Reads one frame; null at the end of the stream. */
    public static Packet read(InputStream in) throws IOException {
        DataInputStream din = new DataInputStream(in);
        int length;
        try {
            length = din.readInt();
        } catch (EOFException e) {
            return null;
        }
        if (length < 0 || length > MAX_FRAME) {
            throw new IOException("bad frame length " + length);
        }
        byte[] payload = new byte[length];
        din.readFully(payload);
        DataInputStream p = new DataInputStream(new ByteArrayInputStream(payload));
        Packet packet = new Packet();
        int count = p.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            byte[] key = new byte[p.readUnsignedShort()];
            p.readFully(key);
            byte[] value = new byte[p.readInt()];
            p.readFully(value);
            packet.commands.put(new String(key, StandardCharsets.UTF_8), value);
        }
        byte[] blob = new byte[p.readInt()];
        p.readFully(blob);
        packet.data = blob;
        return packet;
    }

    /** Writes the packet as one frame. */
    public void write(OutputStream out) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream p = new DataOutputStream(buffer);
        p.writeShort(commands.size());
        for (Map.Entry<String, byte[]> command : commands.entrySet()) {
            byte[] key = command.getKey().getBytes(StandardCharsets.UTF_8);
            p.writeShort(key.length);
            p.write(key);
            p.writeInt(command.getValue().length);
            p.write(command.getValue());
        }
        p.writeInt(data.length);
        p.write(data);
        DataOutputStream dout = new DataOutputStream(out);
        dout.writeInt(buffer.size());
        buffer.writeTo(dout);
        dout.flush();
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("{");
        for (String key : commands.keySet()) {
            if (s.length() > 1) {
                s.append(", ");
            }
            s.append(key).append('=').append(get(key));
        }
        return s.append('}').toString();
    }
}
