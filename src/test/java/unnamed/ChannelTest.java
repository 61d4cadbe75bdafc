package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class ChannelTest
{
  @Test
  public void framesCrossBothWaysMaskedAndEndOfStreamIsALoss() throws Exception
  {
    ServerSocket server =new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    SocketChannel channel =new SocketChannel("socket://127.0.0.1:" +server.getLocalPort());
    Stream.channel =channel;
    new ChannelWorker(channel).start();
    Socket peer =server.accept();
    while(channel.readerThread ==null)
      Thread.sleep(5);
    channel.setState(0x5a);

    Interaction.report(0x0102030405060708L);
    DataInputStream in =new DataInputStream(peer.getInputStream());
    assertEquals(0x00 ^0x5a, in.read());
    assertEquals(0x09 ^0x5a, in.read());
    assertEquals(Stream.MSG_TOUCH, in.read());
    assertEquals(0x0102030405060708L, in.readLong());

    DataOutputStream out =new DataOutputStream(peer.getOutputStream());
    // a keep-alive, then an object spawn: uid 77, type 0, name "npc", at (40, 56), kind 2
    out.write(new byte[] {0x5a, 0x5a});
    byte[] spawn ={35, 0, 0, 0, 0, 0, 0, 0, 77, 0, 0, 3, 0, 'n', 0, 'p', 0, 'c', 0, 40, 0, 56, 1, 0, 2};
    out.write(spawn.length >>8 ^0x5a);
    out.write(spawn.length ^0x5a);
    out.write(spawn);
    out.flush();
    GameObject spawned =null;
    for(int i =0; i <200 && spawned ==null; i++)
    {
      Thread.sleep(10);
      Resources.ticker.tick();
      spawned =Resources.tileCache.findNode(77);
    }
    assertNotNull(spawned);
    assertEquals("npc", spawned.text);
    assertEquals(40, spawned.x);
    assertEquals(56, spawned.y);

    peer.close();
    for(int i =0; i <200 && Stream.networkStatus !=1; i++)
      Thread.sleep(10);
    assertEquals(1, Stream.networkStatus);
    assertFalse(channel.readerThread.running);
    assertFalse(channel.writerThread.running);
    server.close();
  }
}
