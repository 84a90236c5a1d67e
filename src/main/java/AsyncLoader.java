/*
 * Runs blocking network and thread-start work away from the caller through a first-in, first-out
 * list of SharedState requests. Submit methods call enqueue, which links a request at the tail
 * under the object's lock and notifies. The daemon worker started in the constructor takes
 * requests from the head in run and performs the work: a socket connect, a thread start, opening a
 * URL stream or a reverse host lookup. It then records result and status for the caller to check.
 * processQueue and runLoop drain the same list on the calling thread, and the stop methods set
 * stopped and join the worker. Three unrelated static helpers reorder sort tables, step down or
 * tear down a scene connection, and wrap counts in colour tags.
 */
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

public class AsyncLoader implements Runnable {
   static int instanceCount;
   /**
    * Same number as the worker's reverse host lookup case; TYPE_STREAM and TYPE_STREAM_ALT (4)
    * match its URL stream case.
    */
   static final int TYPE_HOSTNAME = 3;
   static BufferedConnection sharedQueue;
   static final int TYPE_STREAM = 4;
   public static final int CELL_HEIGHT = 85;
   public EventQueue eventQueue;
   /**
    * Head of the pending-request list; head and tail change only while this object's lock is held,
    * and tail is null exactly when head is.
    */
   SharedState head;
   SharedState tail;
   AudioOutput dispatcher;
   /**
    * Set under the lock by the stop methods; once true, consumers return even if requests are
    * still queued.
    */
   boolean stopped;
   /**
    * Daemon thread running run(), created and started by the constructor.
    */
   Thread worker;
   static String javaVendor;
   public static final int CELL_WIDTH = 80;
   static final int TYPE_STREAM_ALT = 4;

   /**
    * Queues type 2: the worker starts task on a new daemon thread, then applies priority to it,
    * and the request's result becomes that Thread.
    */
   public final SharedState submitThread(Runnable task, int priority, int ignored) {
      try {
         return this.enqueue(2, priority, 0, task, (short)1332);
      } catch (RuntimeException e) {
         // Runtime failures are rethrown through ResourceIndex.wrapException with a method label,
         // a pattern repeated across this class.
         throw ResourceIndex.wrapException(e, "bp.j(" + ')');
      }
   }

   /**
    * Sets stopped and wakes every waiter so the worker leaves its loop, then joins it. An
    * interrupted join is swallowed, so this can return before the worker ends. Called from the
    * worker thread itself, the join would wait forever.
    */
   final void halt(int ignored) {
      try {
         synchronized(this) {
            this.stopped = true;
            this.notifyAll();
         }

         try {
            this.worker.join();
         } catch (InterruptedException e) {
            ;
         }

      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "bp.k(" + ')');
      }
   }

   // Worker loop: takes queued requests and performs socket, thread, stream or reverse-DNS work
   @Override
   public final void run() {
      try {
         while(true) {
            SharedState request;
            synchronized(this) {
               while(true) {
                  // Stop is checked before each dequeue, so requests still queued when stopped is
                  // set are never performed.
                  if (this.stopped) {
                     return;
                  }

                  // Taking from head keeps first-in, first-out order; clearing tail when the list
                  // empties lets enqueue start a fresh list.
                  if (this.head != null) {
                     request = this.head;
                     this.head = this.head.next;
                     if (null == this.head) {
                        this.tail = null;
                     }
                     break;
                  }

                  try {
                     // wait releases the lock so enqueue can add a request and call notify.
                     this.wait();
                  } catch (InterruptedException e) {
                     ;
                  }
               }
            }

            try {
               // The scaled code is compared with 1 to 4, the same numbers the submit methods pass
               // as type to enqueue, which stores it multiplied by a different constant.
               int type = request.typeCode * 1960158921;
               if (type == 1) {
                  request.result = new Socket(InetAddress.getByName((String)request.target), request.argument);
               } else if (2 == type) {
                  // Daemon threads do not keep the JVM running once all non-daemon threads have
                  // ended.
                  Thread thread = new Thread((Runnable)request.target);
                  thread.setDaemon(true);
                  thread.start();
                  // Priority is applied only after start, so the new thread may begin at its
                  // default priority.
                  thread.setPriority(request.argument);
                  request.result = thread;
               } else if (type == 4) {
                  request.result = new DataInputStream(((URL)request.target).openStream());
               } else if (3 == type) {
                  request.result = InetAddress.getByName((request.argument >> 24 & 255) + "." + (request.argument >> 16 & 255) + "." + (request.argument >> 8 & 255) + "." + (request.argument & 255)).getHostName();
               }

               // Status 1 is written after result. A type code matching no case also ends here
               // with result left unset.
               request.status = 1;
            } catch (ThreadDeath death) {
               throw death;
            } catch (Throwable e) {
               request.status = 2;
            }
         }
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "bp.run(" + ')');
      }
   }

   /**
    * Same stop-and-join sequence as halt, without exception wrapping.
    */
   final void joinWorker() {
      synchronized(this) {
         this.stopped = true;
         this.notifyAll();
      }

      try {
         this.worker.join();
      } catch (InterruptedException e) {
         ;
      }

   }

   /**
    * Rebuilds both four-slot sort tables with the given id/value pair first, followed by the other
    * pairs in their existing order, then re-sorts all of GameState.entries with them. For example,
    * primarySort {5,7,9,2} with id 9 becomes {9,5,7,2}. id must occur among the first four ids for
    * the pairs to fit; if it occurs twice, the last slot stays 0.
    */
   static void removeEntry(int id, int value, byte check) {
      try {
         int[] ids = new int[4];
         int[] values = new int[4];
         ids[0] = id;
         values[0] = value;
         int count = 1;

         for(int index = 0; index < 4; ++index) {
            if (check == 16) {
               throw new IllegalStateException();
            }

            if (GameState.primarySort[index] != id) {
               if (check == 16) {
                  throw new IllegalStateException();
               }

               ids[count] = GameState.primarySort[index];
               values[count] = GameState.secondarySort[index];
               ++count;
            }
         }

         GameState.primarySort = ids;
         GameState.secondarySort = values;
         GraphicsUtil.quickSort(GameState.entries, 0, GameState.entries.length - 1, GameState.primarySort, GameState.secondarySort, 588819096);
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "bp.w(" + ')');
      }
   }

   /**
    * Queues type 3: address holds four bytes, highest first, and the result becomes the host name
    * String.
    */
   public final SharedState submitHostLookup(int address) {
      return this.enqueue(3, address, 0, null, (short)-31523);
   }

   public final SharedState submitHostLookupChecked(int address, byte ignored) {
      try {
         return this.enqueue(3, address, 0, null, (short)3509);
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "bp.v(" + ')');
      }
   }

   /**
    * Queues type 4: the worker opens url, and the result is a DataInputStream that the caller then
    * holds.
    */
   public final SharedState submitUrlStream(URL url, short ignored) {
      try {
         return this.enqueue(4, 0, 0, url, (short)-14910);
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "bp.w(" + ')');
      }
   }

   public final AudioOutput getLoader(int ignored) {
      try {
         return this.dispatcher;
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "bp.l(" + ')');
      }
   }

   /**
    * Drains the list on the calling thread with the same dispatch as run, competing with the
    * worker for requests. It blocks while the list is empty and returns only after stopped is set.
    */
   public final void processQueue() {
      while(true) {
         SharedState request;
         synchronized(this) {
            while(true) {
               if (!this.stopped) {
                  if (this.head == null) {
                     try {
                        this.wait();
                     } catch (InterruptedException e) {
                        ;
                     }
                     continue;
                  }

                  request = this.head;
                  this.head = this.head.next;
                  if (null == this.head) {
                     this.tail = null;
                  }
                  break;
               }

               return;
            }
         }

         try {
            int type = request.typeCode * 1960158921;
            if (type == 1) {
               request.result = new Socket(InetAddress.getByName((String)request.target), request.argument);
            } else if (2 == type) {
               Thread thread = new Thread((Runnable)request.target);
               thread.setDaemon(true);
               thread.start();
               thread.setPriority(request.argument);
               request.result = thread;
            } else if (type == 4) {
               request.result = new DataInputStream(((URL)request.target).openStream());
            } else if (3 == type) {
               request.result = InetAddress.getByName((request.argument >> 24 & 255) + "." + (request.argument >> 16 & 255) + "." + (request.argument >> 8 & 255) + "." + (request.argument & 255)).getHostName();
            }

            request.status = 1;
         } catch (ThreadDeath death) {
            throw death;
         } catch (Throwable e) {
            request.status = 2;
         }
      }
   }

   /**
    * Links the new request at the tail under the lock. One notify is enough because each request
    * is removed by exactly one consumer. The returned object is the handle whose status and result
    * the caller checks later.
    */
   final SharedState enqueue(int type, int argument, int reserved, Object target, short check) {
      try {
         SharedState request = new SharedState();
         request.typeCode = type * -1914088583;
         request.argument = argument;
         request.target = target;
         synchronized(this) {
            if (null != this.tail) {
               if (check >= 4106) {
                  throw new IllegalStateException();
               }

               this.tail.next = request;
               this.tail = request;
            } else {
               this.head = request;
               this.tail = request;
            }

            this.notify();
            return request;
         }
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "bp.a(" + ')');
      }
   }

   final void close() {
      synchronized(this) {
         this.stopped = true;
         this.notifyAll();
      }

      try {
         this.worker.join();
      } catch (InterruptedException e) {
         ;
      }

   }

   /**
    * Stores fallback vendor and version first, because reading system properties can throw under a
    * restricted security manager. eventQueue stays null if the toolkit can't be reached.
    */
   AsyncLoader() {
      try {
         this.head = null;
         this.tail = null;
         this.stopped = false;
         javaVendor = "Unknown";
         NameUtil.lastName = "1.1";

         try {
            javaVendor = System.getProperty("java.vendor");
            NameUtil.lastName = System.getProperty("java.version");
         } catch (Exception e) {
            ;
         }

         try {
            this.eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
         } catch (Throwable e) {
            ;
         }

         this.stopped = false;
         // The worker starts last, so head, tail and stopped are already set when run first reads
         // them.
         this.worker = new Thread(this);
         // Priority 10 is Thread.MAX_PRIORITY; as a daemon, the worker does not keep the JVM
         // alive.
         this.worker.setPriority(10);
         this.worker.setDaemon(true);
         this.worker.start();
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "bp.<init>(" + ')');
      }
   }

   final void interrupt() {
      synchronized(this) {
         this.stopped = true;
         this.notifyAll();
      }

      try {
         this.worker.join();
      } catch (InterruptedException e) {
         ;
      }

   }

   final void stopWorker() {
      synchronized(this) {
         this.stopped = true;
         this.notifyAll();
      }

      try {
         this.worker.join();
      } catch (InterruptedException e) {
         ;
      }

   }

   /**
    * Same queuing as enqueue, with no check argument and no exception wrapping; appendRequest is
    * identical.
    */
   final SharedState enqueueUnchecked(int type, int argument, int reserved, Object target) {
      SharedState request = new SharedState();
      request.typeCode = type * -1914088583;
      request.argument = argument;
      request.target = target;
      synchronized(this) {
         if (null != this.tail) {
            this.tail.next = request;
            this.tail = request;
         } else {
            this.head = request;
            this.tail = request;
         }

         this.notify();
         return request;
      }
   }

   final SharedState appendRequest(int type, int argument, int reserved, Object target) {
      SharedState request = new SharedState();
      request.typeCode = type * -1914088583;
      request.argument = argument;
      request.target = target;
      synchronized(this) {
         if (null != this.tail) {
            this.tail.next = request;
            this.tail = request;
         } else {
            this.head = request;
            this.tail = request;
         }

         this.notify();
         return request;
      }
   }

   /**
    * Queues type 1: the worker resolves host and opens a Socket to port, stored as the result.
    */
   public final SharedState submitSocket(String host, int port) {
      return this.enqueue(1, port, 0, host, (short)-23442);
   }

   public final SharedState submitUrl(URL url) {
      return this.enqueue(4, 0, 0, url, (short)-26005);
   }

   /**
    * submitTaskRun, submitRunnable and submitThreadStart all queue the same type-2 thread start as
    * submitThread.
    */
   public final SharedState submitTaskRun(Runnable task, int priority) {
      return this.enqueue(2, priority, 0, task, (short)-4616);
   }

   public final SharedState submitRunnable(Runnable task, int priority) {
      return this.enqueue(2, priority, 0, task, (short)-4034);
   }

   /**
    * Same type-3 reverse lookup as submitHostLookup.
    */
   public final SharedState submitAddressLookup(int address) {
      return this.enqueue(3, address, 0, null, (short)-17517);
   }

   /**
    * Same type-4 stream open as submitUrl and submitUrlLoad.
    */
   public final SharedState submitUrlFetch(URL url) {
      return this.enqueue(4, 0, 0, url, (short)-31147);
   }

   public final SharedState submitSocketConnect(String host, int port, int ignored) {
      try {
         return this.enqueue(1, port, 0, host, (short)-32288);
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "bp.q(" + ')');
      }
   }

   public final SharedState submitUrlLoad(URL url) {
      return this.enqueue(4, 0, 0, url, (short)-18412);
   }

   /**
    * Another copy of the caller-thread drain loop in processQueue.
    */
   public final void runLoop() {
      while(true) {
         SharedState request;
         synchronized(this) {
            while(true) {
               if (!this.stopped) {
                  if (this.head == null) {
                     try {
                        this.wait();
                     } catch (InterruptedException e) {
                        ;
                     }
                     continue;
                  }

                  request = this.head;
                  this.head = this.head.next;
                  if (null == this.head) {
                     this.tail = null;
                  }
                  break;
               }

               return;
            }
         }

         try {
            int type = request.typeCode * 1960158921;
            if (type == 1) {
               request.result = new Socket(InetAddress.getByName((String)request.target), request.argument);
            } else if (2 == type) {
               Thread thread = new Thread((Runnable)request.target);
               thread.setDaemon(true);
               thread.start();
               thread.setPriority(request.argument);
               request.result = thread;
            } else if (type == 4) {
               request.result = new DataInputStream(((URL)request.target).openStream());
            } else if (3 == type) {
               request.result = InetAddress.getByName((request.argument >> 24 & 255) + "." + (request.argument >> 16 & 255) + "." + (request.argument >> 8 & 255) + "." + (request.argument & 255)).getHostName();
            }

            request.status = 1;
         } catch (ThreadDeath death) {
            throw death;
         } catch (Throwable e) {
            request.status = 2;
         }
      }
   }

   /**
    * Works only when the scaled stage equals 1; in any other stage nothing changes.
    */
   public static void resetState(byte check) {
      try {
         try {
            if (SceneController.stage * 177880747 == 1) {
               if (check != 1) {
                  throw new IllegalStateException();
               }

               // While volume remains and the connection is active, each call lowers it by the
               // scaled timerBase, clamped at 0, and returns. For example, volume 30 with a step
               // of 12 goes 18, 6, 0. Teardown below runs once the volume is 0 or the connection
               // is inactive.
               int remaining = SceneController.connection.getMasterVolume((short)12269);
               if (remaining > 0) {
                  if (check != 1) {
                     throw new IllegalStateException();
                  }

                  if (SceneController.connection.isActive(1566429965)) {
                     int adjusted = remaining - SceneController.timerBase * 1771805115;
                     if (adjusted < 0) {
                        if (check != 1) {
                           throw new IllegalStateException();
                        }

                        adjusted = 0;
                     }

                     SceneController.connection.setMaxVolume(adjusted, 462347241);
                     return;
                  }
               }

               SceneController.connection.clear(-560079256);
               SceneController.connection.flushAll(-1172756434);
               // The stage moves to a nonzero value when an archive is pending and to 0 otherwise;
               // the listener and loader references are dropped in both cases.
               if (PendingScene.archive != null) {
                  if (check != 1) {
                     throw new IllegalStateException();
                  }

                  SceneController.stage = 1569167366;
               } else {
                  SceneController.stage = 0;
               }

               ModelConfig.listener = null;
               SceneController.currentLoader = null;
            }

         } catch (Exception e) {
            // On any failure, everything goes back to stage 0 and the pending archive is discarded
            // too, unlike the normal path.
            e.printStackTrace();
            SceneController.connection.clear(-560079256);
            SceneController.stage = 0;
            ModelConfig.listener = null;
            SceneController.currentLoader = null;
            PendingScene.archive = null;
         }
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "bp.j(" + ')');
      }
   }

   public final SharedState submitThreadStart(Runnable task, int priority) {
      return this.enqueue(2, priority, 0, task, (short)-3036);
   }

   /**
    * Below 100000 the exact count is shown, below 10000000 whole thousands with thousandsSuffix,
    * and otherwise whole millions with millionsSuffix, each in its own colour tag. Division
    * truncates: 1234567 shows 1234 with the thousands suffix, and 25000000 shows 25 with the
    * millions suffix. Negative counts take the first branch.
    */
   static final String formatColoredCount(int count, int check) {
      try {
         if (count < 100000) {
            if (check != -813556977) {
               throw new IllegalStateException();
            }

            return "<col=ffff00>" + count + "</col>";
         }

         if (count < 10000000) {
            if (check != -813556977) {
               throw new IllegalStateException();
            }

            return "<col=ffffff>" + count / 1000 + Clock.thousandsSuffix + "</col>";
         }

         return "<col=00ff80>" + count / 1000000 + Clock.millionsSuffix + "</col>";
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "bp.n(" + ')');
      }
   }
}
