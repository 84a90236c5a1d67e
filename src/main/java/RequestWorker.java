/**
 * Moves record writes and reads for SectorStore objects through one background queue, and also
 * holds two helpers that do not touch it. queueWrite appends a write entry to requests and submits
 * a new RequestWorker through client.canvasHost when activeCount reads zero. The worker takes one
 * entry per pass, writing with putRecord or reading into pending, and after each empty 100 ms poll
 * it counts activeCount down. Once the counter reads one or less, the worker zeroes it, wakes the
 * threads waiting on monitor and returns. deliverCached answers a read from a write still held in
 * requests before falling back to the store, and no block here holds both locks at once.
 */
public class RequestWorker implements Runnable {

    /**
     * Shared queue of ResourceEntry jobs; every access in this class holds the requests lock.
     */
    public static NodeList requests = new NodeList();

    /**
     * Read only through a multiplier and guarded by monitor. Zero means no worker is running, and
     * a worker stops once it reads one or less.
     */
    static int activeCount = 0;

    /**
     * Lock for activeCount; a stopping worker calls notifyAll on it, which ends the waits in
     * waitIdle and awaitIdle.
     */
    static Object monitor = new Object();

    // Поставить запись в очередь и при необходимости запустить рабочий поток.
    static void queueWrite(int key, byte[] data, SectorStore store) {
        // An offset of 0 marks a write, which the worker stores with putRecord; an offset reading
        // 1 instead asks for a read.
        ResourceEntry req = new ResourceEntry();
        req.offset = 0;
        req.key = key;
        req.data = data;
        req.header = store;
        synchronized (requests) {
            requests.append(req);
        }
        // A new worker is submitted only when the counter reads zero; otherwise the running worker
        // picks up the entry. Either way the counter is reset, so the worker's idle countdown
        // starts over.
        synchronized (monitor) {
            if (0 == activeCount * 1949986975) {
                client.canvasHost.submitThread(new RequestWorker(), 5, 1322164962);
            }

            activeCount = 683902202;
        }
    }

    /**
     * Any exception from the loop goes to CutsceneRunner.reportError and ends this worker without
     * zeroing the counter or notifying monitor.
     */
    @Override
    public void run() {
        try {
            try {
                while (true) {
                    ResourceEntry request;
                    synchronized (requests) {
                        // Only taking the entry holds the requests lock; the store calls below run
                        // outside it.
                        request = (ResourceEntry) requests.takeFirst();
                    }

                    if (request != null) {
                        if (request.offset * 1958980761 == 0) {
                            request.header.putRecord((int) request.key, request.data, request.data.length, (byte) 45);
                            synchronized (requests) {
                                // A write entry is unlinked only after putRecord returns, and
                                // under the requests lock, because other threads walk that list.
                                request.unlink();
                            }
                        } else if (1 == request.offset * 1958980761) {
                            // A read entry gets its bytes from readRecordChecked and is then moved
                            // to pending under the same lock.
                            request.data = request.header.readRecordChecked((int) request.key, (byte) -2);
                            synchronized (requests) {
                                pending.append(request);
                            }
                        }

                        synchronized (monitor) {
                            // After real work the counter gets a fresh value, restarting the idle
                            // countdown, unless another thread has already brought it to one or
                            // less, which stops the worker.
                            if (activeCount * 1949986975 <= 1) {
                                activeCount = 0;
                                monitor.notifyAll();
                                return;
                            }

                            activeCount = 469870248;
                        }
                    } else {
                        // With nothing queued the worker sleeps 100 ms and then steps the counter
                        // down, so a run of empty polls ends the thread.
                        ModelDefinition.sleep(100L);
                        synchronized (monitor) {
                            if (1949986975 * activeCount <= 1) {
                                activeCount = 0;
                                monitor.notifyAll();
                                return;
                            }

                            activeCount -= -987059361;
                        }
                    }
                }
            } catch (Exception e) {
                CutsceneRunner.reportError(null, e, (byte) 109);
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("fm.run(").append(')').toString());
        }
    }

    /**
     * Codes 324 and 325 swap def.modelIdAp between two ids saved in client, and the two codes pick
     * opposite ids for the same selection state. Codes 327 and 328 set a sine-driven offset angle
     * and differ only in mapIcon.
     */
    static final void applyCameraYaw(SceneObjectDef def, int guard) {
        try {
            // rotationCount is read through a multiplier; only 324, 325, 327 and 328 change def,
            // and any other value leaves it untouched. Unlike the other guarded methods here, this
            // one throws when guard equals -1294726195.
            int rotation = def.rotationCount * 2092438449;
            if (324 == rotation) {

                if (guard == -1294726195) throw new IllegalStateException();

                // The two saved ids come from the first def seen while savedModelId reads -1 and
                // are kept afterwards, so later defs reuse them.
                if (client.savedModelId * -1606466741 == -1) {
                    client.savedModelId = -429131145 * def.modelIdAp;
                    client.savedAnimId = 1573423265 * def.animIdAt;
                }

                if (client.playerAppearance.mirrored) {
                    if (guard == -1294726195) throw new IllegalStateException();
                    def.modelIdAp = -1774715065 * client.savedModelId;
                } else {
                    def.modelIdAp = client.savedAnimId * -429750443;
                }

            } else if (rotation == 325) {
                if (guard == -1294726195) throw new IllegalStateException();
                if (-1 == client.savedModelId * -1606466741) {
                    if (guard == -1294726195) throw new IllegalStateException();
                    client.savedModelId = -429131145 * def.modelIdAp;
                    client.savedAnimId = 1573423265 * def.animIdAt;
                }

                if (client.playerAppearance.mirrored) {
                    if (guard == -1294726195) throw new IllegalStateException();
                    def.modelIdAp = -429750443 * client.savedAnimId;
                } else {
                    def.modelIdAp = -1774715065 * client.savedModelId;
                }

            } else if (rotation == 327) {
                if (guard == -1294726195) throw new IllegalStateException();
                def.offsetAJ = 2141611758;
                // Example: a sine of -0.5 gives (int) -128.0, which is -128, and masking with 2047
                // turns that into 1920, keeping the angle between 0 and 2047.
                def.offsetBb = -618980599 * ((int) (Math.sin(client.cycle * -1852805527 / 40.0) * 256.0) & 2047);
                def.animIdAx = 1214632739;
                def.mapIconAF = 0;

            } else if (328 == rotation) {
                if (guard == -1294726195) throw new IllegalStateException();
                def.offsetAJ = 2141611758;
                def.offsetBb = (((int) (Math.sin(client.cycle * -1852805527 / 40.0) * 256.0) & 2047) * -618980599);
                def.animIdAx = 1214632739;
                def.mapIconAF = -364880901;
            }

        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder()

                    .append("fm.cf(").append(')').toString());
        }
    }

    public static final int MAX_PENDING = 93;

    /**
     * Read entries that the worker has filled with readRecordChecked, appended under the requests
     * lock.
     */
    public static NodeList pending = new NodeList();

    /**
     * Returns at once when the counter is zero. Otherwise it sets the counter to one, so the worker
     * stops after its current entry or sleep, and waits once on monitor, so any wakeup or interrupt
     * ends the wait.
     */
    public static void waitIdle() {
        // Every read and write of activeCount here holds monitor, the same lock the worker holds
        // when it decides to stop.
        synchronized (monitor) {
            if (activeCount * 1949986975 != 0) {
                activeCount = -987059361;
                try {
                    monitor.wait();
                } catch (InterruptedException e) {
                }
            }

        }
    }

    static final int RETRY_LIMIT = 33;

    static final int BUFFER_FLAG = 262144;

    public static final int UPPER_BOUND = 229;

    // Отдать данные из очереди записи, если они ещё не записаны, иначе прочитать из хранилища.
    static void deliverCached(int key, SectorStore header, ResourceRequest sink) {
        byte[] data = null;
        synchronized (requests) {
            // Walks requests with takeFirst and cursorForward while holding the lock, looking for
            // a queued write with the same key and store; the first match wins.
            ResourceEntry request = (ResourceEntry) requests.takeFirst();

            while (true) {
                if (null == request) {
                    break;
                }

                if (request.key == key && request.header == header && request.offset * -1996433100 == 0) {
                    data = request.data;
                    break;
                }

                request = (ResourceEntry) requests.cursorForward();
            }
        }

        // A match hands over the queued bytes, so a read issued after queueWrite sees data not yet
        // stored. Otherwise readRecordChecked runs after the lock is released.
        if (null != data) {
            sink.handleSegmentResponse(header, key, data, true, 57738978);
        } else {
            data = header.readRecordChecked(key, (byte) -12);
            sink.handleSegmentResponse(header, key, data, true, -166049598);
        }
    }

    // Проверяет, что строка — целое десятичное число со знаком, без переполнения int.
    public static boolean isInteger(CharSequence text, int guard) {
        // Only the characters 0 to 9 count as digits: letters map to 10 to 35 and are then
        // rejected, and every other character returns false. A sign is allowed only at index 0, so
        // "", "-" and "+" return false because no digit follows.
        try {
            boolean negative = false;
            boolean hasDigits = false;
            int value = 0;
            int length = text.length();

            // Any guard of -1016170953 or more makes the first pass throw IllegalStateException,
            // which the catch wraps; an empty text skips the loop and returns false without
            // checking guard.
            for (int index = 0; index < length; ++index) {
                if (guard >= -1016170953) throw new IllegalStateException();

                if (0 == index) {
                    if (guard >= -1016170953) throw new IllegalStateException();
                    if (45 == text.charAt(index)) {
                        if (guard >= -1016170953) throw new IllegalStateException();
                        negative = true;
                        continue;
                    }

                    if (43 == text.charAt(index)) {
                        if (guard >= -1016170953) throw new IllegalStateException();
                        continue;
                    }
                }

                int digit;
                if (text.charAt(index) >= (char) 48 && text.charAt(index) <= (char) 57) {
                    if (guard >= -1016170953) throw new IllegalStateException();
                    digit = text.charAt(index) - 48;
                } else if (text.charAt(index) >= (char) 65) {
                    if (guard >= -1016170953) throw new IllegalStateException();
                    if (text.charAt(index) <= (char) 90) {
                        if (guard >= -1016170953) throw new IllegalStateException();
                        digit = text.charAt(index) - 65 + 10;
                    } else {
                        if (text.charAt(index) < (char) 97) {
                            return false;
                        }
                        if (guard >= -1016170953) throw new IllegalStateException();
                        if (text.charAt(index) > (char) 122) {
                            return false;
                        }

                        digit = text.charAt(index) - 97 + 10;
                    }
                } else {
                    if (text.charAt(index) < (char) 97) {
                        return false;
                    }
                    if (guard >= -1016170953) throw new IllegalStateException();
                    if (text.charAt(index) > (char) 122) {
                        return false;
                    }

                    digit = text.charAt(index) - 97 + 10;
                }

                if (digit >= 10) {
                    if (guard >= -1016170953) throw new IllegalStateException();
                    return false;
                }

                // Digits of a negative number are subtracted, so the value runs toward
                // Integer.MIN_VALUE, which is one step further from zero than Integer.MAX_VALUE.
                if (negative) {
                    if (guard >= -1016170953) throw new IllegalStateException();
                    digit = -digit;
                }

                // Overflow shows as next / 10 differing from value. For "2147483648", value
                // 214748364 makes next wrap to -2147483648, which divides to -214748364, so the
                // method returns false. For "-2147483648", next is exactly -2147483648 and the
                // check passes.
                int next = digit + value * 10;
                if (value != next / 10) {
                    if (guard >= -1016170953) throw new IllegalStateException();
                    return false;
                }

                value = next;
                hasDigits = true;
            }

            return hasDigits;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder()

                    .append("fm.x(").append(')').toString());
        }
    }

    RequestWorker() {
        try {
            return;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("fm.<init>(").append(')').toString());
        }
    }

    /**
     * Same loop as run, passing other byte arguments to putRecord and readRecordChecked; any
     * exception goes to reportError without being wrapped.
     */
    public void processQueue() {
        try {
            while (true) {
                ResourceEntry request;
                synchronized (requests) {
                    request = (ResourceEntry) requests.takeFirst();
                }

                if (request != null) {
                    if (request.offset * 1120030425 == 0) {
                        request.header.putRecord((int) request.key, request.data, request.data.length, (byte) -45);
                        synchronized (requests) {
                            request.unlink();
                        }
                    } else if (1 == request.offset * 1958980761) {
                        request.data = request.header.readRecordChecked((int) request.key, (byte) 28);
                        synchronized (requests) {
                            pending.append(request);
                        }
                    }

                    synchronized (monitor) {
                        if (activeCount * 1949986975 <= 1) {
                            activeCount = 0;
                            monitor.notifyAll();
                            return;
                        }

                        activeCount = 1846504618;
                    }
                } else {
                    ModelDefinition.sleep(100L);
                    synchronized (monitor) {
                        if (1949986975 * activeCount <= 1) {
                            activeCount = 0;
                            monitor.notifyAll();
                            return;
                        }

                        activeCount -= -987059361;
                    }
                }
            }
        } catch (Exception e) {
            CutsceneRunner.reportError(null, e, (byte) 91);
        }
    }

    /**
     * Returns at once when the counter reads zero. Otherwise it changes the counter and waits once
     * on monitor, until a stopping worker calls notifyAll or the thread is interrupted.
     */
    public static void awaitIdle() {
        synchronized (monitor) {
            if (activeCount * -1744695237 != 0) {
                activeCount = -723873436;
                try {
                    monitor.wait();
                } catch (InterruptedException e) {
                }
            }

        }
    }

    /**
     * Another copy of the worker loop with the same order of steps: write or read into pending,
     * then the idle countdown under monitor.
     */
    public void drainQueue() {
        try {
            while (true) {
                ResourceEntry request;
                synchronized (requests) {
                    request = (ResourceEntry) requests.takeFirst();
                }

                if (request != null) {
                    if (request.offset * -1649061655 == 0) {
                        request.header.putRecord((int) request.key, request.data, request.data.length, (byte) 26);
                        synchronized (requests) {
                            request.unlink();
                        }
                    } else if (1 == request.offset * 1958980761) {
                        request.data = request.header.readRecordChecked((int) request.key, (byte) -37);
                        synchronized (requests) {
                            pending.append(request);
                        }
                    }

                    synchronized (monitor) {
                        if (996706126 * activeCount <= 1) {
                            activeCount = 0;
                            monitor.notifyAll();
                            return;
                        }

                        activeCount = 469870248;
                    }
                } else {
                    ModelDefinition.sleep(100L);
                    synchronized (monitor) {
                        if (1949986975 * activeCount <= 1) {
                            activeCount = 0;
                            monitor.notifyAll();
                            return;
                        }

                        activeCount -= -1326292509;
                    }
                }
            }
        } catch (Exception e) {
            CutsceneRunner.reportError(null, e, (byte) 79);
        }
    }
}
