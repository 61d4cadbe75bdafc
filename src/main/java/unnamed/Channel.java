/*
 * Base for a network transport: subclasses supply buffers, outgoing packets and callbacks. Setting
 * the state also resets count to zero.
 */
package unnamed;

public abstract class Channel {
	protected int state;
	public String url = null;
	public boolean ready = false;
	public int count = 0;

	public abstract void onDataReceived();

	public abstract void release();

	public abstract PacketBuffer allocBuffer(int length);

	public abstract boolean accept(PacketBuffer receiverBuffer, int length);

	public abstract void onError(Exception error);

	public abstract PacketBuffer nextPacket();

	public final void setState(int state) {
		this.state = state;
		this.count = 0;
	}

	public final int getState() {
		return state;
	}
}
