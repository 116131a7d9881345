/*
 * Multiplexes request/reply messaging and command dispatch over a single ILink. Each outgoing
 * message is tagged with a generated UUID, and a Request is registered under that UUID so that
 * waitReply can block until the matching reply or error arrives. setLinkReady starts reading from
 * the link, either on a dedicated daemon thread or through one MultiReader thread shared by all
 * polling connections. Each received message is wrapped in a PollRunner and run on a shared thread
 * pool. The runner routes the message to a UUID handler first, then to a command handler, then to
 * the default handler. disconnect fails every pending Request, stops the reader and clears both
 * handler tables.
 */
package com.wm.util.comm;

import com.wm.data.IData;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.ILinkListener;
import com.wm.io.comm.ILinkParameters;
import com.wm.io.comm.IMessage;
import com.wm.io.comm.IMessageHandler;
import com.wm.util.BasisRuntimeException;
import com.wm.util.pool.ThreadPool;
import com.wm.util.text.UUID;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class Connection {
   /**
    * Read only by the static initializer that builds the shared pool, so changing these later has
    * no effect; use setThreadPoolBounds instead.
    */
   private static int poolMin = 10;
   private static int poolMax = 100;
   private static final String MSG0023 = "BAC.0006.0023";
   private static final String MSG0024 = "BAC.0006.0024";
   /**
    * Shared by every Connection built with poll=true; it is created lazily, exactly once, in
    * setLinkReady.
    */
   private static MultiReader mlr = null;
   /**
    * One pool serves message dispatch for all Connection instances in the JVM.
    */
   private static ThreadPool threadPool;
   private ILink link;
   private boolean poll;
   private Hashtable handleMsg;
   /**
    * Maps a UUID to an IMessageHandler, holding both the Request objects created by send and the
    * handlers added through registerUUIDHandler; waitReply casts its entry to Request.
    */
   private Hashtable handleUUID;
   private Reader reader;
   private Thread readerThread;
   private IMessageHandler defHandle;
   private ILinkListener listener;

   /**
    * Changes the bounds of the pool shared by all connections, not just this one.
    */
   public static synchronized void setThreadPoolBounds(int min, int max) {
      threadPool.setBounds(min, max);
   }

   public Connection(ILink link) {
      this(link, false);
   }

   public Connection(ILink link, boolean poll) {
      this.link = link;
      this.poll = poll;
      this.handleMsg = new Hashtable(11);
      this.handleUUID = new Hashtable(11);
   }

   public String toString() {
      return "" + this.link + " (UUIDHandlers=" + this.handleUUID.size() + ":Msg Handlers=" + this.handleMsg.size() + ")";
   }

   public void handleLinkError(CommException err) {
      if (this.listener != null) {
         this.listener.linkError(err);
      }

   }

   public void handleMessage(IMessage msg) {
      if (this.defHandle != null) {
         this.defHandle.handleMessage(this.link, msg);
      }

   }

   public void setDefaultHandler(IMessageHandler mh) {
      this.defHandle = mh;
   }

   /**
    * The listener is kept for handleLinkError and is also passed to the link itself.
    */
   public void setLinkListener(ILinkListener cl) {
      this.listener = cl;
      this.link.setLinkListener(cl);
   }

   public ILinkParameters getLinkInfo() {
      return this.link.getLinkInfo();
   }

   /**
    * Only the first call creates the reader; later calls do nothing. Reader threads are daemons,
    * so they never keep the JVM alive on their own.
    */
   public synchronized void setLinkReady() {
      if (this.reader == null) {
         this.reader = new Reader();
         if (this.poll) {
            if (mlr == null) {
               mlr = new MultiReader();
               mlr.setDaemon(true);
               mlr.start();
            }

            mlr.add(this.reader);
         } else {
            this.readerThread = new Thread(this.reader);
            this.readerThread.setDaemon(true);
            this.readerThread.start();
         }
      }

   }

   public IData sendReceive(String cmd, IData data) throws CommException {
      String uuid = this.send(cmd, (Properties)null, data);
      // A wait of 0 is passed to Object.wait, which means no timeout: the call returns only on a
      // reply, an error or an interrupt.
      IMessage reply = this.waitReply(uuid, 0L);
      return reply.getData();
   }

   public String send(String cmd, Properties prop, IData data) throws CommException {
      String uuid = UUID.generate();
      // The Request is registered before link.send, so a reply that arrives quickly on the reader
      // thread already finds its entry.
      synchronized(this.handleUUID) {
         this.handleUUID.put(uuid, new Request());
      }

      this.link.send(uuid, cmd, prop, data);
      return uuid;
   }

   /**
    * Sends under the caller's UUID and registers nothing, so waitReply on this UUID throws
    * BasisRuntimeException unless a Request is already stored under it.
    */
   public void send(String uuid, String cmd, Properties prop, IData data) throws CommException {
      this.link.send(uuid, cmd, prop, data);
   }

   /**
    * Dispatches in the calling thread rather than on the pool, using the same routing order as
    * received messages.
    */
   public void handleSyncMsg(ILink lk, IMessage msg) {
      PollRunner runner = new PollRunner(lk, msg);
      runner.run();
   }

   public IMessage waitReply(String uuid, long wait) throws CommException {
      Request mreq = null;
      IMessage msg = null;
      // Only the lookup and the removal hold the table lock; the wait itself happens outside it,
      // so other threads can send and dispatch in the meantime.
      synchronized(this.handleUUID) {
         mreq = (Request)this.handleUUID.get(uuid);
         if (mreq == null) {
            throw new BasisRuntimeException("BAC.0009.0031", new String[]{"uuid:" + uuid});
         }
      }

      // With wait > 0 this can return null on timeout. If it throws, the removal below is skipped
      // and the entry stays until disconnect.
      msg = mreq.getData(wait);
      synchronized(this.handleUUID) {
         this.handleUUID.remove(uuid);
         return msg;
      }
   }

   public void registerMessageHandler(String cmd, IMessageHandler handler) {
      synchronized(this) {
         if (handler != null) {
            this.handleMsg.put(cmd, handler);
         } else {
            this.handleMsg.remove(cmd);
         }

      }
   }

   public void registerUUIDHandler(String uuid, IMessageHandler handler) {
      synchronized(this) {
         if (handler != null) {
            this.handleUUID.put(uuid, handler);
         } else {
            this.handleUUID.remove(uuid);
         }

      }
   }

   public void disconnect() {
      // The link is closed first, then every blocked waitReply is woken with this error, then the
      // reader is stopped and the tables are emptied. Entries that are not Requests are dropped
      // without notice.
      CommException err = new CommException("BAC.0006.0023");
      this.link.disconnect();
      synchronized(this.handleUUID) {
         Enumeration enumvar = this.handleUUID.keys();

         while(enumvar.hasMoreElements()) {
            String uuid = (String)enumvar.nextElement();
            Object entry = this.handleUUID.get(uuid);
            if (entry instanceof Request) {
               ((Request)entry).setError(err);
            }
         }
      }

      if (this.reader != null) {
         this.reader.terminate();
      }
      // terminate only sets a flag; the interrupt is what wakes a dedicated reader thread that is
      // blocked inside the link.
      if (this.readerThread != null && this.readerThread.isAlive()) {
         this.readerThread.interrupt();
      }

      // For polling connections this drops the reader from the shared thread, which also prunes
      // finished readers by itself.
      if (mlr != null) {
         mlr.remove(this.reader);
      }

      this.handleMsg.clear();
      this.handleUUID.clear();
   }

   public void runTarget(Runnable run) {
      threadPool.getThread().runTarget(run);
   }

   static {
      threadPool = new ThreadPool(poolMin, poolMax, "Connection");
   }

   /**
    * Routing order: a handler registered under the message UUID wins, even when the message also
    * carries a command. Otherwise a command handler is used, and anything left goes to the default
    * handler. RuntimeExceptions thrown by handlers are caught and dropped.
    */
   final class PollRunner implements Runnable {
      private ILink mylink;
      private IMessage msg;

      public PollRunner(IMessage msg) {
         this(Connection.this.link, msg);
      }

      public PollRunner(ILink lk, IMessage msg) {
         this.mylink = lk;
         this.msg = msg;
      }

      public void run() {
         try {
            String cmd = this.msg.getCommand();
            String uuid = this.msg.getUUID();
            IMessageHandler uuidHandler = (IMessageHandler)Connection.this.handleUUID.get(uuid);
            if (uuidHandler != null) {
               uuidHandler.handleMessage(this.mylink, this.msg);
            } else if (cmd == null) {
               Connection.this.handleMessage(this.msg);
            } else {
               IMessageHandler cmdHandler = (IMessageHandler)Connection.this.handleMsg.get(cmd);
               if (cmdHandler != null) {
                  cmdHandler.handleMessage(this.mylink, this.msg);
               } else {
                  Connection.this.handleMessage(this.msg);
               }

            }
         } catch (RuntimeException e) {
         }
      }
   }

   /**
    * Each readLink call receives at most one message and passes it to the pool. It returns true
    * even after a CommException, so link errors are reported and reading continues; only terminate
    * stops the loop.
    */
   final class Reader implements Runnable {
      boolean done = false;

      public Reader() {
      }

      public void run() {
         while(!this.done && this.readLink()) {
         }

      }

      public boolean done() {
         return this.done;
      }

      public boolean readLink() {
         if (this.done) {
            return false;
         } else {
            try {
               // The connection's poll flag is passed to receive; a null result dispatches nothing
               // and reading simply continues.
               IMessage msg = Connection.this.link.receive(Connection.this.poll);
               if (msg != null) {
                  PollRunner runner = Connection.this.new PollRunner(msg);
                  Connection.this.runTarget(runner);
               }

               return true;
            } catch (CommException e) {
               Connection.this.handleLinkError(e);
               return true;
            }
         }
      }

      public void terminate() {
         this.done = true;
      }
   }

   /**
    * Round-robins over all registered readers, giving each one readLink call per pass and removing
    * readers that have been terminated.
    */
   static final class MultiReader extends Thread {
      private Vector readers = new Vector();

      public void add(Reader reader) {
         this.readers.addElement(reader);
      }

      public void remove(Reader reader) {
         this.readers.removeElement(reader);
      }

      public void run() {
         while(true) {
            int reads = 0;
            Enumeration e = this.readers.elements();

            while(e.hasMoreElements()) {
               Reader reader = (Reader)e.nextElement();
               if (reader.done()) {
                  this.readers.removeElement(reader);
               } else {
                  reader.readLink();
                  ++reads;
               }
            }

            // The thread sleeps 100 ms only when no live reader was found; otherwise it starts the
            // next pass at once.
            if (reads == 0) {
               try {
                  sleep(100L);
               } catch (Exception ignored) {
               }
            }
         }
      }
   }

   // Holds the reply (or error) for a sent message until waitReply collects it.
   static final class Request implements IMessageHandler {
      private IMessage msg;
      private CommException err;

      Request() {
      }

      synchronized void setData(IMessage msg) {
         this.msg = msg;
         this.notifyAll();
      }

      synchronized void setError(CommException err) {
         this.err = err;
         this.notifyAll();
      }

      /**
       * Waits at most once, for up to wait ms (0 means unbounded). Afterwards an error takes
       * precedence over data, and a timeout returns null. An interrupt is turned into a
       * CommException.
       */
      synchronized IMessage getData(long wait) throws CommException {
         if (this.msg == null && this.err == null) {
            try {
               this.wait(wait);
            } catch (InterruptedException e) {
               throw new CommException("BAC.0006.0024");
            }
         }

         if (this.err != null) {
            throw this.err;
         } else {
            return this.msg;
         }
      }

      public void handleMessage(ILink conn, IMessage msg) {
         // A reply that carries an error is stored as the error, so waitReply throws it instead of
         // returning the message.
         CommException err = msg.getError();
         if (err != null) {
            this.setError(err);
         } else {
            this.setData(msg);
         }

      }
   }
}
