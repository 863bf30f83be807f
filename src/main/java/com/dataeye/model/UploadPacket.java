package com.dataeye.model;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A packet posted to the sync server in the layout that BinaryReader reads.
 */
public abstract class UploadPacket {

    public abstract byte[] toBytes() throws IOException;

    protected static void writeString(DataOutputStream out, String value) throws IOException {
        // Null goes out as "", so a reader cannot tell null from empty. writeUTF throws
        // UTFDataFormatException if the string encodes to more than 65535 bytes.
        out.writeUTF(value == null ? "" : value);
    }
}
