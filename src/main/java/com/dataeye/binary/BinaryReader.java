package com.dataeye.binary;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the library's binary layout: big-endian numbers, strings as UTF-8 with a length, byte
 * arrays as an int length and the bytes.
 */
public class BinaryReader {

    private final DataInputStream in;

    public BinaryReader(byte[] data) {
        in = new DataInputStream(new ByteArrayInputStream(data));
    }

    public int readInt() throws IOException {
        return in.readInt();
    }

    public long readLong() throws IOException {
        return in.readLong();
    }

    public double readDouble() throws IOException {
        return in.readDouble();
    }

    public boolean readBoolean() throws IOException {
        return in.readBoolean();
    }

    /**
     * Reads a 2-byte length and then modified UTF-8, matching writeUTF in UploadPacket, so no
     * string can exceed 65535 encoded bytes.
     */
    public String readString() throws IOException {
        return in.readUTF();
    }

    public byte[] readBytes() throws IOException {
        // A negative length throws NegativeArraySizeException; a stream shorter than the length
        // throws EOFException from readFully.
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return bytes;
    }
}
