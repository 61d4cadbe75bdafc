/*
 * Stand-in for the game's server, which is not part of this project: a small local program that
 * speaks the client's protocol (see unnamed.Stream) over a socket or HTTP on one port, sends the
 * fixed pages, maps, objects and battle rounds the client's jobs need, and answers its commands.
 * It is not a game server. Usage: java -cp target/client-1.0.jar server.StandInServer <port>
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public final class StandInServer
{
  private final ServerSocket listener;
  private final Map<String, Session> httpSessions =new HashMap<String, Session>();

  public StandInServer(int port) throws IOException
  {
    listener =new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
  }

  public static void main(String[] args) throws IOException
  {
    StandInServer server =new StandInServer(Integer.parseInt(args[0]));
    System.out.println("stand-in server on 127.0.0.1:" +server.port());
    server.serve();
  }

  public int port()
  {
    return listener.getLocalPort();
  }

  // Accepts until closed; each connection gets a thread.
  public void serve()
  {
    while(true)
    {
      final Socket socket;
      try
      {
        socket =listener.accept();
      }
      catch(IOException e)
      {
        return;
      }
      new Thread()
      {
        public void run()
        {
          handle(socket);
        }
      }.start();
    }
  }

  // HTTP clients speak first; a socket client waits for the server's first page.
  private void handle(Socket socket)
  {
    try
    {
      InputStream in =socket.getInputStream();
      socket.setSoTimeout(300);
      int first;
      try
      {
        first =in.read();
      }
      catch(SocketTimeoutException e)
      {
        first =-2;
      }
      socket.setSoTimeout(0);
      if(first =='G' || first =='P')
        handleHttp(socket, (char)first);
      else
        handleSocket(socket, first);
    }
    catch(IOException e)
    {
    }
    finally
    {
      try
      {
        socket.close();
      }
      catch(IOException e)
      {
      }
    }
  }

  private void handleSocket(Socket socket, int first) throws IOException
  {
    final Session session =new Session();
    final DataOutputStream out =new DataOutputStream(socket.getOutputStream());
    Thread writer =new Thread()
    {
      public void run()
      {
        try
        {
          while(true)
          {
            byte[] payload =session.take();
            out.writeShort(payload.length);
            out.write(payload);
            out.flush();
          }
        }
        catch(Exception e)
        {
        }
      }
    };
    writer.setDaemon(true);
    writer.start();
    session.start();
    DataInputStream in =new DataInputStream(socket.getInputStream());
    int high =first;
    while(true)
    {
      if(high ==-2)
        high =in.read();
      if(high <0)
        break;
      int length =(high <<8) |in.readUnsignedByte();
      high =-2;
      byte[] payload =new byte[length];
      in.readFully(payload);
      if(length >0)
        session.handle(payload);
    }
    writer.interrupt();
  }

  // One request per connection: a POST carries a message, a GET only polls.
  private void handleHttp(Socket socket, char first) throws IOException
  {
    DataInputStream in =new DataInputStream(socket.getInputStream());
    String requestLine =first +readLine(in);
    int length =0;
    String line;
    while((line =readLine(in)).length() >0)
      if(line.toLowerCase().startsWith("content-length:"))
        length =Integer.parseInt(line.substring(15).trim());
    String tag ="";
    int at =requestLine.indexOf("s=");
    if(at >=0)
      tag =requestLine.substring(at +2).split("[ &]")[0];
    Session session;
    synchronized(httpSessions)
    {
      session =httpSessions.get(tag);
      if(session ==null)
      {
        httpSessions.put(tag, session =new Session());
        session.start();
      }
    }
    if(length >0)
    {
      byte[] body =new byte[length];
      in.readFully(body);
      // 00 01, type, u16 count, fields, then the session tag string, which is dropped here.
      int tagBytes =2 +2 *tag.length();
      byte[] payload =new byte[length -5 -tagBytes +1];
      payload[0] =body[2];
      System.arraycopy(body, 5, payload, 1, payload.length -1);
      session.handle(payload);
    }
    byte[] reply =session.poll();
    OutputStream out =socket.getOutputStream();
    String head ="HTTP/1.0 200 OK\r\nContent-Type: sky/bin\r\nContent-Length: " +(reply ==null ? 0 : reply.length) +"\r\nConnection: close\r\n\r\n";
    out.write(head.getBytes("ISO-8859-1"));
    if(reply !=null)
      out.write(reply);
    out.flush();
  }

  private static String readLine(InputStream in) throws IOException
  {
    StringBuilder sb =new StringBuilder();
    int c;
    while((c =in.read()) >=0 && c !='\n')
      if(c !='\r')
        sb.append((char)c);
    return sb.toString();
  }

  /**
   * Writes a payload the way the client's PacketBuffer reads it.
   */
  static final class Out
  {
    final ByteArrayOutputStream bytes =new ByteArrayOutputStream();
    final DataOutputStream data =new DataOutputStream(bytes);

    Out(int type)
    {
      u8(type);
    }

    Out u8(int v)
    {
      try
      {
        data.writeByte(v);
      }
      catch(IOException e)
      {
      }
      return this;
    }

    Out i16(int v)
    {
      return u8(v >>8).u8(v);
    }

    Out i32(int v)
    {
      return i16(v >>16).i16(v);
    }

    Out i64(long v)
    {
      return i32((int)(v >>32)).i32((int)v);
    }

    Out str(String s)
    {
      i16(s.length());
      for(int i =0; i <s.length(); i++)
        i16(s.charAt(i));
      return this;
    }

    Out raw(byte[] b)
    {
      bytes.write(b, 0, b.length);
      return this;
    }

    byte[] done()
    {
      return bytes.toByteArray();
    }
  }

  /**
   * Reads a payload the client wrote.
   */
  static final class In
  {
    final byte[] b;
    int pos;

    In(byte[] b)
    {
      this.b =b;
    }

    int u8()
    {
      return b[pos++] &0xff;
    }

    int i16()
    {
      return (short)((u8() <<8) |u8());
    }

    long i64()
    {
      long v =0;
      for(int i =0; i <8; i++)
        v =(v <<8) |u8();
      return v;
    }

    String str()
    {
      int n =i16();
      StringBuilder sb =new StringBuilder();
      for(int i =0; i <n; i++)
        sb.append((char)i16());
      return sb.toString();
    }
  }
}
