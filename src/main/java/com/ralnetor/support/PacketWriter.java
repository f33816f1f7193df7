/*
 * Accumulates a binary packet in a growable byte array, writing big-endian values through a
 * ByteBuffer that wraps the array. Each write calls ensureCapacity first. When too few bytes
 * remain, it allocates a larger array, copies the written prefix and rewraps at the same position,
 * so buffer and byteBuffer keep sharing storage. toByteArray copies out only the bytes written so
 * far, and writing can continue afterward.
 */
package com.ralnetor.support;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PacketWriter {
    private byte[] buffer;
    private ByteBuffer byteBuffer;

    public PacketWriter() {
        this(0);
    }

    public PacketWriter(int bytes) {
        // Requested sizes of 4 or less, including the default 0, fall back to 32 bytes.
        buffer = new byte[(bytes > 4) ? bytes : 32];
        byteBuffer = ByteBuffer.wrap(buffer);
    }

    private void ensureCapacity(int needed) {
        if (byteBuffer.remaining() < needed) {
            // The new length is (old length + needed) * 2. From 32 bytes with 30 used, writing an
            // int needs 4 while only 2 remain, so the array grows to 72.
            byte[] newBuffer = new byte[(buffer.length + needed) * 2];
            System.arraycopy(buffer, 0, newBuffer, 0, byteBuffer.position());
            buffer = newBuffer;
            ByteBuffer newByteBuffer = ByteBuffer.wrap(buffer);
            ((Buffer) newByteBuffer).position(byteBuffer.position());
            byteBuffer = newByteBuffer;
        }
    }

    public PacketWriter writeByte(byte value) {
        ensureCapacity(1);
        byteBuffer.put(value);
        return this;
    }

    /** Writes the low 24 bits of the value, high byte first. */
    public PacketWriter writeMedium(int value) {
        ensureCapacity(3);
        byteBuffer.put((byte) (value >> 16));
        byteBuffer.putShort((short) value);
        return this;
    }

    public PacketWriter writeShort(short value) {
        ensureCapacity(2);
        byteBuffer.putShort(value);
        return this;
    }

    public PacketWriter writeBytes(byte[] bytes) {
        ensureCapacity(bytes.length);
        byteBuffer.put(bytes);
        return this;
    }

    public byte[] toByteArray() {
        int position = byteBuffer.position();
        byte[] copy = new byte[position];
        System.arraycopy(buffer, 0, copy, 0, position);
        return copy;
    }

    public PacketWriter writeInt(int value) {
        ensureCapacity(4);
        byteBuffer.putInt(value);
        return this;
    }

    public PacketWriter writeLengthPrefixedBytes(byte[] bytes) {
        ensureCapacity(bytes.length + 1);
        // The length is cast to a byte, so only the low 8 bits of bytes.length are written.
        byteBuffer.put((byte) bytes.length);
        byteBuffer.put(bytes);
        return this;
    }

    public PacketWriter writeShortPrefixedBytes(byte[] bytes) {
        ensureCapacity(bytes.length + 2);
        // Only the low 16 bits of bytes.length are written, big-endian.
        byteBuffer.putShort((short) bytes.length);
        byteBuffer.put(bytes);
        return this;
    }
}
