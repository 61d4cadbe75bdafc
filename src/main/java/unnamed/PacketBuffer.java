/*
 * A big-endian byte buffer with a position and a limit over a public array: put methods write at
 * position, get methods read from it, flip turns what was written into what can be read, and reset
 * reopens the whole array. Each bounds check throws ArrayIndexOutOfBoundsException before any byte
 * moves. A string is stored as a two-byte length followed by two bytes per char.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PacketBuffer {
	private int position;
	private int limit;
	/**
	 * Shared by every instance; getString clears it on each call.
	 */
	private static final StringBuffer sharedBuffer = new StringBuffer();
	public byte[] data;

	public PacketBuffer(int size) {
		data = new byte[size];
		position = 0;
		limit = data.length;
	}

	public final PacketBuffer putByte(int value) {
		if (position >= limit)
			throw new ArrayIndexOutOfBoundsException();

		data[position++] = (byte) value;
		return this;
	}

	public final PacketBuffer putShort(int value) {
		// Two bytes fit only when position + 2 <= limit.
		if (position + 1 >= limit) {
			throw new ArrayIndexOutOfBoundsException();
		}
		data[position++] = (byte) (value >>> 8);
		data[position++] = (byte) value;

		return this;
	}

	public final PacketBuffer putInt(int value) {
		if (position + 3 >= limit) {
			throw new ArrayIndexOutOfBoundsException();
		}
		data[position++] = (byte) (value >> 0x18);
		data[position++] = (byte) (value >>> 0x10);
		data[position++] = (byte) (value >>> 8);
		data[position++] = (byte) value;

		return this;
	}

	public final PacketBuffer putLong(long value) {
		if (position + 7 >= limit) {
			throw new ArrayIndexOutOfBoundsException();
		}
		data[position++] = (byte) (value >>> 0x38);
		data[position++] = (byte) (value >>> 0x30);
		data[position++] = (byte) (value >>> 0x28);
		data[position++] = (byte) (value >>> 0x20);
		data[position++] = (byte) (value >>> 0x18);
		data[position++] = (byte) (value >>> 0x10);
		data[position++] = (byte) (value >>> 8);
		data[position++] = (byte) value;

		return this;
	}

	public final PacketBuffer putString(String s) {
		if (s == null) {
			s = "";
		}
		int length = s.length();
		// Space for the whole string is checked first, so a string that is too long writes
		// nothing. For example, "ab" at position 0 needs a limit of at least 6.
		if (position + 1 + 2 * length >= limit) {
			throw new ArrayIndexOutOfBoundsException();
		}
		putShort(length);
		int i = -1;
		while (++i < length)
			putShort(s.charAt(i));
		return this;
	}

	/**
	 * Copies source's unread bytes and then marks source as fully consumed.
	 */
	public final void putBuffer(PacketBuffer source) {
		// Throws before copying when the source has more unread bytes than this buffer has room
		// for.
		if (source.remaining() > remaining()) {
			throw new ArrayIndexOutOfBoundsException();
		}
		System.arraycopy(source.data, source.position, data, position,
				source.remaining());
		// Must use source.remaining() before source.position moves to its limit, which makes it zero.
		position = position + source.remaining();
		source.position = source.limit;
	}

	public final int position() {
		return position;
	}

	public final PacketBuffer setPosition(int position) {
		this.position = position;
		return this;
	}

	public final int limit() {
		return limit;
	}

	public final PacketBuffer setLimit(int limit) {
		this.limit = limit;
		return this;
	}

	public final long getLong() {
		if (position + 7 >= limit) {
			throw new ArrayIndexOutOfBoundsException();
		}
		byte[] bytes = data;
		int offset = position;
		long value = ((long) (bytes[offset++] & 0xff)) << 0x38
				| (((long) (bytes[offset++] & 0xff)) << 0x30)
				| (((long) (bytes[offset++] & 0xff)) << 0x28)
				| (((long) (bytes[offset++] & 0xff)) << 0x20)
				| (((long) (bytes[offset++] & 0xff)) << 0x18)
				| (((long) (bytes[offset++] & 0xff)) << 0x10)
				| (((long) (bytes[offset++] & 0xff)) << 8)
				| (((long) (bytes[offset++] & 0xff)));
		position += 8;
		return value;
	}

	public final int getInt() {
		if (position + 3 >= limit) {
			throw new ArrayIndexOutOfBoundsException();
		}
		return (data[position++] & 0xff) << 0x18
				| (data[position++] & 0xff) << 0x10
				| (data[position++] & 0xff) << 8 | (data[position++] & 0xff);
	}

	public final short getShort() {
		if (position + 1 >= limit) {
			throw new ArrayIndexOutOfBoundsException();
		}
		// The result is signed, so a string length above 32767 reads as negative and getString
		// returns an empty string.
		return (short) ((data[position++] & 0xff) << 8 | data[position++] & 0xff);
	}

	public final short getShortAt(int offset) {
		if (offset + 1 >= limit) {
			throw new ArrayIndexOutOfBoundsException();
		}
		return (short) ((data[offset++] & 0xff) << 8 | data[offset++] & 0xff);
	}

	public final int getUnsignedByte() {
		if (position >= limit) {
			throw new ArrayIndexOutOfBoundsException();
		}
		return data[position++] & 0xff;
	}

	public final byte getByte() {
		if (position >= limit) {
			throw new ArrayIndexOutOfBoundsException();
		}
		return data[position++];
	}

	public final byte[] getBytes(int length) {
		if (position + length - 1 >= limit) {
			throw new ArrayIndexOutOfBoundsException();
		}
		byte[] result = new byte[length];
		System.arraycopy(data, position, result, 0, length);
		position += length;
		return result;
	}

	/**
	 * Reads index 0 no matter where position is, and does not move position.
	 */
	public final byte firstByte() {
		if (limit <= 0) {
			throw new ArrayIndexOutOfBoundsException();
		}
		return data[0];
	}

	public final String getString() {
		short length = getShort();
		StringBuffer sb = sharedBuffer;
		sb.setLength(0);
		int i = -1;
		while (++i < length) {
			sb.append((char) getShort());
		}
		return sb.toString();
	}

	public final PacketBuffer reset() {
		position = 0;
		limit = data.length;
		return this;
	}

	public final int remaining() {
		return limit - position;
	}

	public final void skip(int size) {
		position += size;
	}

	/**
	 * For example, after 10 bytes are written, limit becomes 10 and position 0, ready to read them
	 * back.
	 */
	final public PacketBuffer flip() {
		limit = position;
		position = 0;

		return this;
	}

	public static final byte byteAt(byte[] b, int pos) {
		return b[pos];
	}

	/**
	 * Reads array bytes 7 and 8 as a signed big-endian short, ignoring position and limit.
	 */
	public static final short headerShort(byte[] b) {
		return (short) ((b[7] & 0xff) << 8 | b[8] & 0xff);
	}

	public static final void setByteAt(byte[] b, int pos, int value) {
		b[pos] = (byte) value;
	}

	/**
	 * size is the total byte count wanted in data, so each call asks only for what is still missing.
	 * Returns InputStream.read's count, which is negative at end of stream and leaves position.
	 */
	public final int readFrom(InputStream is, int size) throws IOException {
		int count = is.read(data, position, size - position);
		if (count > 0)
			position += count;
		return count;
	}

	public final void writeTo(OutputStream os) throws IOException {
		// Writes from position to limit, then marks those bytes as consumed.
		os.write(data, position, remaining());
		position = limit;
	}

	/**
	 * Returns the backing array itself at full length, including any bytes past limit.
	 */
	public final byte[] toArray() {
		return data;
	}
}
