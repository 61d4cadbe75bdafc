/*
 * Runs a network transport on its own thread, in a mode taken from the channel's url or passed by
 * the private constructor. Mode 2 loops over HTTP requests, posting any pending request and
 * reading a typed response. Mode 3 opens a socket, starts a writer worker (mode 0) and a reader
 * worker (mode 1) that share its streams, then stops. Every pass of the loop sleeps 30 ms.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

public final class ChannelWorker extends Thread {
	private InputStream input;
	private OutputStream output;
	private Channel channel;
	public boolean running;
	private byte mode;
	private SocketConnection socket;

	/**
	 * A running byte tally shared by every worker: payload lengths plus 54 per packet sent and per
	 * 1460-byte chunk received.
	 */
	private static volatile int totalBytes;

	public ChannelWorker(Channel channel) {
		this.channel = channel;

		if (channel.url.startsWith("http")) {
			mode = 2;
		} else if (channel.url.startsWith("socket")) {
			mode = 3;
		} else if (!channel.url.startsWith("sms")) {
			throw new RuntimeException("invaild type!");
		}

		running = true;
	}

	/**
	 * The writer (mode 0) gets both streams and the socket so that it can close them on exit; the
	 * reader gets only the input stream.
	 */
	private ChannelWorker(ChannelWorker other, byte mode) {
		channel = other.channel;
		this.mode = mode;
		if (mode == 0) {
			output = other.output;
			input = other.input;
			socket = other.socket;
		} else {
			input = other.input;
		}

		running = true;
	}

	public final void run() {
		String contentType;
		try {
			while (running) {
				switch (mode) {
				case 2: {
					InputStream is = null;
					HttpConnection conn = null;
					try {
						conn = (HttpConnection) Connector.open(
								channel.url, Connector.READ_WRITE, true);
						// A waiting message is posted; otherwise the request only polls.
						PacketBuffer request = Stream.nextRequest(channel);
						if (request != null) {
							conn.setRequestMethod(HttpConnection.POST);
							OutputStream os = conn.openOutputStream();
							request.writeTo(os);
							os.close();
						}

						int responseCode;
						// A status outside 200–299, or a Content-Type that is missing or does not
						// start with "sky", is thrown into the catch below. That catch closes the
						// connection, stops this worker and calls onError.
						if ((responseCode = conn.getResponseCode()) < 200
								|| responseCode >= 300
								|| (contentType = conn.getHeaderField("Content-Type")) == null
								|| !contentType.startsWith("sky")) {
							throw new Exception("invaild responsecode:"
									+ responseCode);
						}

						Resources.onResponseAccepted();

						is = conn.openInputStream();
						int responseLength;
						// getLength is -1 when the length is unknown, so such a response is not
						// read. Otherwise bytes build up until responseLength has arrived, because
						// readFrom asks only for what is still missing.
						if ((responseLength = (int) conn
								.getLength()) > 0) {
							PacketBuffer receiverBuffer = channel
									.allocBuffer(responseLength);
							int length = 0;
							int count;
							while (length < responseLength) {
								if ((count = receiverBuffer.readFrom(is,
										responseLength)) < 0) {
									throw new EOFException();
								}
								length += count;
							}

							channel.onDataReceived();
							channel.release();
						}

						is.close();
						conn.close();
					} catch (Exception e) {
						try {
							if (is != null) {
								is.close();
							}
							if (conn != null) {
								conn.close();
							}
						} catch (Exception ee) {
						}
						running = false;
						channel.onError(e);
					}
					break;
				}
				case 3: {
					SocketChannel sc = (SocketChannel) channel;
					// Reset to state 0 so that frame lengths are XORed with 0, and are therefore
					// unmasked, until the state changes.
					sc.setState(0);

					socket = (SocketConnection) Connector.open(sc.url,
							Connector.READ_WRITE, true);
					// KEEPALIVE off, DELAY 1, LINGER 5.
					socket.setSocketOption(SocketConnection.KEEPALIVE, 0);
					socket.setSocketOption(SocketConnection.DELAY, 0x01);
					socket.setSocketOption(SocketConnection.LINGER, 5);

					output = socket
							.openOutputStream();
					input = socket
							.openInputStream();

					// Both new workers share this worker's streams. This worker stops once they
					// start.
					sc.writerThread = new ChannelWorker(this, (byte) 0);
					sc.writerThread.start();

					sc.readerThread = new ChannelWorker(this, (byte) 1);
					sc.readerThread.start();
					running = false;

					break;
				}
				case 0: {
					// read next message to send.
					PacketBuffer packet;
					// The channel's accept is called with the packet before it is written.
					if (channel.ready
							&& (packet = channel.nextPacket()) != null) {
						channel.accept(packet, packet.limit());
						packet.writeTo(output);
						output.flush();
						totalBytes += packet.limit() + 54;
					}
					break;
				}
				case 1: {
					readFrame();
					break;
				}
				}

				try {
					Thread.sleep(30);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			// An exception from any mode closes the connection and sets network status 1 before
			// the error is reported.
			System.gc();
			((SocketChannel) channel).closeConnection();
			System.gc();
			SocketChannel.setNetworkStatus(1);
			channel.onError(e);
		}

		try {
			// Only the writer closes the shared streams and socket, which also ends the reader's
			// input.
			if (mode == 0) {
				input.close();
				output.close();
				socket.close();
				input = null;
				output = null;
				socket = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads a two-byte big-endian length, with both bytes XORed with the channel state, then reads
	 * that many bytes and passes them to handleFrame. End of stream on the first byte closes the
	 * connection instead of throwing.
	 */
	private void readFrame() throws IOException {
		SocketChannel sc = (SocketChannel) channel;
		int high = input.read();
		if (high < 0) {
			sc.closeConnection();
			System.gc();
			SocketChannel.setNetworkStatus(1);
			return;
		}

		int low = input.read();
		int readState = sc.getState();
		// the frame length is XOR-masked with the channel state
		high = (high ^ readState) & 255;
		low = (low ^ readState) & 255;
		int length = (high << 8) | low;

		// For example, length 3000 counts 3000 + 2*54 = 3108, and length 100 counts 154. A length
		// of 0 still counts 54 but reads nothing.
		int counted = length + ((length / 1460 == 0) ? 1 : (length / 1460))
				* 54;
		ChannelWorker.totalBytes += counted;
		if (length <= 0) {
			return;
		}

		PacketBuffer receiverBuffer = sc.allocBuffer(length);
		int received = 0;
		while (received < length) {
			int count = receiverBuffer.readFrom(input, length);

			if (count < 0) {
				throw new EOFException();
			}
			received += count;
		}

		sc.handleFrame(receiverBuffer, receiverBuffer.position());
		sc.onDataReceived();
	}
}
