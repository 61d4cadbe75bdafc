/*
 * HTTP transport that uses one response buffer, grown on demand. nextPacket appends requestTag to
 * that buffer and frames its contents as bytes 0 and 1, the buffer's first byte, a two-byte count,
 * then every byte after the first.
 */
package unnamed;

public final class HttpChannel extends Channel {
	private PacketBuffer buffer;

	public final boolean accept(PacketBuffer receiverBuffer, int length) {
		return true;
	}

	public final void onError(Exception error) {
		SocketChannel.setNetworkStatus(1);
	}

	public final PacketBuffer nextPacket() {
		buffer.putString(Resources.requestTag);

		PacketBuffer frame = new PacketBuffer(this.buffer.data.length);
		frame.putByte(0);
		frame.putByte(1);

		// flip makes the written bytes readable, and getByte leaves position at 1, so the count
		// and the copy both exclude the first byte.
		frame.putByte(buffer.flip().getByte());
		buffer.firstByte();
		frame.putShort(buffer.remaining());
		frame.putBuffer(buffer);
		frame.flip();
		return frame;
	}

	public final PacketBuffer allocBuffer(int length) {
		if (buffer == null) {
			buffer = new PacketBuffer(length);
		} else {
			if (buffer.data.length < length) {
				buffer.data = new byte[length];
			}
		}
		buffer.reset();
		return buffer;
	}

	public final void onDataReceived() {
	}

	public final void release() {
		// flip turns the received bytes into the readable range before the buffer is recycled.
		BufferRecycler.recycle(buffer.flip());
	}
}
