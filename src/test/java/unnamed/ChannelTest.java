/*
 * Runs both transport channels against a loopback socket. SocketChannel frames carry a two-byte
 * length XORed with the byte given to setState, followed by an unmasked body. HttpChannel posts
 * the queued message and then polls, accepting only responses typed sky/bin. In both tests the
 * channel is installed as Stream.channel and driven by a ChannelWorker. Spawn messages reach
 * Resources.objects once awaitSpawn pumps Resources.ticker. A closed peer or a rejected response
 * sets Stream.networkStatus to 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class ChannelTest
{
  // Pumps the dispatcher as the game thread does until the object spawned.
  private static GameObject awaitSpawn(long uid) throws InterruptedException
  {
    // Polls up to 200 times at 10 ms intervals, ticking the dispatcher once per round and looking
    // the uid up in the object tree; assertNotNull fails the test if the object never appears.
    GameObject spawned =null;
    for(int i =0; i <200 && spawned ==null; i++)
    {
      Thread.sleep(10);
      Resources.ticker.tick();
      spawned =Resources.objects.findNode(uid);
    }
    assertNotNull(spawned);
    return spawned;
  }

  @Test
  public void framesCrossBothWaysMaskedAndEndOfStreamIsALoss() throws Exception
  {
    // Port 0 lets the system choose a free port, and the channel's URL is built from it; the
    // backlog of 1 is enough for the single peer.
    ServerSocket server =new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    SocketChannel channel =new SocketChannel("socket://127.0.0.1:" +server.getLocalPort());
    Stream.channel =channel;
    Stream.networkStatus =0;
    new ChannelWorker(channel).start();
    Socket peer =server.accept();
    // The mask is set only after the worker has created the reader thread.
    while(channel.readerThread ==null)
      Thread.sleep(5);
    channel.setState(0x5a);

    Interaction.report(0x0102030405060708L);
    DataInputStream in =new DataInputStream(peer.getInputStream());
    // The length 9 (type byte plus 8-byte uid) is sent high byte first, with each byte XORed by
    // 0x5a; the type and uid that follow are not masked.
    assertEquals(0x00 ^0x5a, in.read());
    assertEquals(0x09 ^0x5a, in.read());
    assertEquals(Stream.MSG_TOUCH, in.read());
    assertEquals(0x0102030405060708L, in.readLong());

    DataOutputStream out =new DataOutputStream(peer.getOutputStream());
    // a keep-alive, then an object spawn: uid 77, type 0, name "npc", at (40, 56), kind 2
    out.write(new byte[] {0x5a, 0x5a});
    // The name is a count of 3 followed by two bytes per letter, making 25 bytes in all; the HTTP
    // test sends the same record with a zero-length name.
    byte[] spawn ={35, 0, 0, 0, 0, 0, 0, 0, 77, 0, 0, 3, 0, 'n', 0, 'p', 0, 'c', 0, 40, 0, 56, 1, 0, 2};
    // The length 25 goes out high byte then low byte, each XORed with 0x5a, the same way as the
    // client's own frames.
    out.write(spawn.length >>8 ^0x5a);
    out.write(spawn.length ^0x5a);
    out.write(spawn);
    out.flush();
    GameObject spawned =awaitSpawn(77);
    assertEquals("npc", spawned.text);
    assertEquals(40, spawned.x);
    assertEquals(56, spawned.y);

    // Closing the peer gives the reader end of stream; the client must then report status 1 and
    // stop both threads.
    peer.close();
    for(int i =0; i <200 && Stream.networkStatus !=1; i++)
      Thread.sleep(10);
    assertEquals(1, Stream.networkStatus);
    assertFalse(channel.readerThread.running);
    assertFalse(channel.writerThread.running);
    server.close();
  }

  // Reads one request; returns its body (empty for a GET).
  private static byte[] request(Socket peer) throws Exception
  {
    DataInputStream in =new DataInputStream(peer.getInputStream());
    int length =0;
    StringBuffer line =new StringBuffer();
    while(true)
    {
      // Reads header lines a byte at a time until a blank line and keeps only Content-Length, so a
      // request without that header yields an empty body.
      int c =in.read();
      if(c =='\n')
      {
        String header =line.toString().trim();
        if(header.length() ==0)
          break;
        if(header.toLowerCase().startsWith("content-length:"))
          length =Integer.parseInt(header.substring(15).trim());
        line.setLength(0);
      }
      else
        line.append((char)c);
    }
    byte[] body =new byte[length];
    in.readFully(body);
    return body;
  }

  private static void respond(Socket peer, String type, byte[] body) throws Exception
  {
    // Closing the stream after the body marks the end of the response for the client.
    OutputStream out =peer.getOutputStream();
    out.write(("HTTP/1.0 200 OK\r\nContent-Type: " +type +"\r\nContent-Length: " +body.length +"\r\n\r\n").getBytes("ISO-8859-1"));
    out.write(body);
    out.close();
  }

  @Test
  public void httpPostsAWaitingMessageAndAcceptsOnlySkyResponses() throws Exception
  {
    ServerSocket server =new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    HttpChannel channel =new HttpChannel();
    channel.url ="http://127.0.0.1:" +server.getLocalPort() +"/?s=ab";
    Resources.requestTag ="ab";
    Stream.channel =channel;
    Stream.networkStatus =0;
    // The touch is queued before the worker starts, so the first request is a POST that carries
    // it.
    Interaction.report(0x0102030405060708L);
    new ChannelWorker(channel).start();

    // 00 01, the type, a count of the rest, the uid, then the session tag
    Socket peer =server.accept();
    byte[] body =request(peer);
    // 19 bytes: 00 01, the type, a two-byte count of 14, the 8-byte uid whose last byte 08 sits at
    // index 12, then 6 bytes of tag ending in 'b' at index 18.
    assertEquals(19, body.length);
    assertEquals(1, body[1]);
    assertEquals(Stream.MSG_TOUCH, body[2]);
    assertEquals(14, body[4]);
    assertEquals(8, body[12]);
    assertEquals('b', body[18]);
    byte[] spawn ={35, 0, 0, 0, 0, 0, 0, 0, 78, 0, 0, 0, 0, 40, 0, 56, 1, 0, 2};
    respond(peer, "sky/bin", spawn);
    awaitSpawn(78);

    // the next poll answered with another content type stops the channel as a lost connection
    peer =server.accept();
    // The follow-up request is a poll with an empty body; answering it with text/html must drive
    // networkStatus to 1.
    assertEquals(0, request(peer).length);
    respond(peer, "text/html", new byte[] {1});
    for(int i =0; i <200 && Stream.networkStatus !=1; i++)
      Thread.sleep(10);
    assertEquals(1, Stream.networkStatus);
    server.close();
  }
}
