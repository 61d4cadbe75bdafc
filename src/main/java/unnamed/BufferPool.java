/*
 * Hands out reusable PacketBuffers for a SocketChannel. The second constructor builds thirty
 * 256-byte buffers in the ring, five fixed ones and one 1024-byte buffer. acquire returns the slot
 * at head; head, tail and count are volatile so other threads' updates are seen.
 */
package unnamed;

public final class BufferPool {
	public BufferPool() {

	}

	public BufferPool(SocketChannel sc) {
		owner = sc;

		fixed = new PacketBuffer[5];
		ring = new PacketBuffer[30];
		int i = -1;
		while (++i < fixed.length)
			fixed[i] = new PacketBuffer(256);

		i = -1;
		while (++i < ring.length)
			ring[i] = new PacketBuffer(256);

		large = new PacketBuffer(1024);
	}

	PacketBuffer[] fixed;
	PacketBuffer[] ring;
	SocketChannel owner;
	PacketBuffer large;
	int index;
	volatile int tail;
	volatile int head;
	volatile int count;

	public final PacketBuffer acquire(int length) {
		int i = head;
		// wait while the ring is full
		while ((i + 1) % ring.length == tail) {
			try {
				Thread.sleep(10L);
			} catch (Exception e) {
			}
		}

		// A head slot that is too small is swapped with the first slot from head+1 up to tail,
		// wrapping at 30, that is large enough. For example, asking for 300 bytes when every slot
		// holds 256 finds no match, so the head slot gets a new 300-byte array.
		if (ring[i].data.length < length) {
			int j, last = tail;
			if ((j = (i + 1) % ring.length) != last)
				while (j != last) {
					if (ring[j].data.length >= length) {
						PacketBuffer swap = ring[i];

						ring[i] = ring[j];
						ring[j] = swap;
						break;
					} else if (++j == ring.length)
						j = 0;
				}

			if (ring[i].data.length < length)
				ring[i].data = new byte[length];
		}
		ring[i].reset();
		return ring[i];
	}
}
