/**
 * Drives a music track change through shared static state. The configure and reset methods set
 * stage and queue an archive plus scaled track, delay, volume and loop values in other classes'
 * fields. advanceStage (or its Alt/Late copies) is called repeatedly to fade the current track out
 * and, once it has stopped, picks the next stage depending on whether an archive is queued.
 * loadPendingTrack then loads that track and its instruments over as many calls as needed and
 * starts playback. The boolean queries report busy while stage is nonzero or the connection is
 * still playing, and every failure path resets everything to idle.
 */
public class SceneController {
    public static final int DEFAULT_LIMIT = 166;
    static int timerBase;
    public static int stage = 0;
    public static MusicStream connection;
    public static int delayTicks;
    public static FileArchive pendingSession;
    public static FileArchive activeSession;
    public static FileArchive session;
    public static ModelLoader currentLoader;

    public static void configureScaled(FileArchive session, int value, int delay, int extra, boolean active) {
        // stage gets the same value that clearSession and reset use, but the connection is not
        // cleared here, so the playing track is left to advanceStage to fade out.
        SceneController.stage = -1362899965;
        PendingScene.archive = session;
        // loadPendingTrack reads these fields back through its own multipliers, so a change to any
        // factor here must be matched there.
        SceneConfig.value = value * -953434727;
        delayTicks = delay * -1610642119;
        SceneExtras.extra = extra * 1977248291;
        SceneFlags.active = active;
        // Fixed fade step, unlike configureWithOffset and the other timer-taking variants, which
        // derive timerBase from the caller's timer argument.
        timerBase = 736803888;
    }

    public static void configureScaledAlt(FileArchive session, int value, int delay, int extra, boolean active) {
        SceneController.stage = -1362899965;
        PendingScene.archive = session;
        SceneConfig.value = value * -953434727;
        delayTicks = delay * -1610642119;
        SceneExtras.extra = extra * 1977248291;
        SceneFlags.active = active;
        timerBase = 736803888;
    }

    public static void clearSession() {
        // Stops the connection first so nothing keeps playing after the queued archive is dropped.
        connection.clear(-560079256);
        SceneController.stage = -1362899965;
        PendingScene.archive = null;
    }

    public static void configureWithOffset(int timer, FileArchive session, int value, int delay, int extra, boolean active) {
        SceneController.stage = -1362899965;
        PendingScene.archive = session;
        SceneConfig.value = value * -953434727;
        delayTicks = -1610642119 * delay;
        SceneExtras.extra = 1977248291 * extra;
        SceneFlags.active = active;
        timerBase = 750404467 * timer;
    }

    public static void configureTimed(int timer, FileArchive session2, int value, int delay, int extra, boolean active) {
        SceneController.stage = -1362899965;
        PendingScene.archive = session2;
        SceneConfig.value = value * -953434727;
        delayTicks = -1610642119 * delay;
        SceneExtras.extra = 1977248291 * extra;
        SceneFlags.active = active;
        timerBase = 750404467 * timer;
    }

    public static void configureWithBase(int timer, FileArchive session, int value, int delay, int extra, boolean active) {
        SceneController.stage = -1362899965;
        PendingScene.archive = session;
        SceneConfig.value = value * -953434727;
        delayTicks = -1610642119 * delay;
        SceneExtras.extra = 1977248291 * extra;
        SceneFlags.active = active;
        timerBase = 750404467 * timer;
    }

    public static void advanceStage() {
        try {
            // Acts only in the fade-out stage; each call is one step of the fade, so the caller
            // must keep calling it every cycle.
            if (stage * 177880747 == 1)
            {
                int volume = connection.getMasterVolume((short) 25447);
                // A volume at or below zero, or a connection that stopped on its own, both end the
                // fade.
                if (volume <= 0 || !connection.isActive(1566429965)) {
                    connection.clear(-560079256);
                    connection.flushAll(-1172756434);
                    // With an archive queued the controller moves on to loading it; without one it
                    // goes idle.
                    if (PendingScene.archive != null) {
                        stage = 1569167366;
                    } else {
                        stage = 0;
                    }

                    // Dropping the track and loader makes loadPendingTrack build fresh ones for
                    // the next archive.
                    ModelConfig.listener = null;
                    currentLoader = null;
                } else {
                    // Volume falls by a fixed step per call; for example 100 with a step of 30
                    // gives 70, 40, 10, then clamps to 0, and the next call takes the stop branch
                    // above.
                    int remaining = volume - timerBase * 1771805115;
                    if (remaining < 0) {
                        remaining = 0;
                    }

                    connection.setMaxVolume(remaining, 1955974265);
                }

            }
        } catch (Exception e) {
            // Any failure leaves the controller idle with no track, loader or queued archive, so a
            // later configure call starts clean.
            e.printStackTrace();
            connection.clear(-560079256);
            stage = 0;
            ModelConfig.listener = null;
            currentLoader = null;
            PendingScene.archive = null;
        }
    }

    public static void resetWithTimer(int timer) {
        SceneController.stage = -1362899965;
        PendingScene.archive = null;
        // Clears the queued parameters to fixed defaults and queues no archive, but still takes
        // the fade step from the caller's timer.
        SceneConfig.value = 953434727;
        delayTicks = 1610642119;
        SceneExtras.extra = 0;
        SceneFlags.active = false;
        SceneController.timerBase = 750404467 * timer;
    }

    public static void resetTimed(int timer) {
        SceneController.stage = -1362899965;
        PendingScene.archive = null;
        SceneConfig.value = 953434727;
        delayTicks = 1610642119;
        SceneExtras.extra = 0;
        SceneFlags.active = false;
        SceneController.timerBase = 750404467 * timer;
    }

    public static void reset() {
        connection.clear(-560079256);
        SceneController.stage = -1362899965;
        PendingScene.archive = null;
    }

    public static void resetWithDelay(int timer) {
        SceneController.stage = -1362899965;
        PendingScene.archive = null;
        SceneConfig.value = 953434727;
        delayTicks = 1610642119;
        SceneExtras.extra = 0;
        SceneFlags.active = false;
        SceneController.timerBase = 750404467 * timer;
    }

    public static boolean hasPendingWork() {
        return SceneController.stage * 531860142 != 0 || connection.isActive(1566429965);
    }

    public static boolean isLoading() {
        // Busy while a stage is set or the connection is still playing, so a stopped connection
        // alone does not report idle if a stage is pending.
        return stage * 177880747 != 0 || connection.isActive(1566429965);
    }

    /**
     * Same fade-out logic as advanceStage; only the short passed to getMasterVolume and the second
     * argument to setMaxVolume differ.
     */
    public static void advanceStageAlt() {
        try {
            if (stage * 177880747 == 1)
            {
                int volume = connection.getMasterVolume((short) 20353);
                if (volume <= 0 || !connection.isActive(1566429965)) {
                    connection.clear(-560079256);
                    connection.flushAll(-1172756434);
                    if (PendingScene.archive != null) {
                        stage = 1569167366;
                    } else {
                        stage = 0;
                    }

                    ModelConfig.listener = null;
                    currentLoader = null;
                } else {
                    int remaining = volume - timerBase * 1771805115;
                    if (remaining < 0) {
                        remaining = 0;
                    }

                    connection.setMaxVolume(remaining, 1850041043);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            connection.clear(-560079256);
            stage = 0;
            ModelConfig.listener = null;
            currentLoader = null;
            PendingScene.archive = null;
        }
    }

    public static void advanceStageLate() {
        try {
            if (stage * 177880747 == 1)
            {
                int volume = connection.getMasterVolume((short) 23360);
                if (volume <= 0 || !connection.isActive(1566429965)) {
                    connection.clear(-560079256);
                    connection.flushAll(-1172756434);
                    if (PendingScene.archive != null) {
                        stage = 1569167366;
                    } else {
                        stage = 0;
                    }

                    ModelConfig.listener = null;
                    currentLoader = null;
                } else {
                    int remaining = volume - timerBase * 1771805115;
                    if (remaining < 0) {
                        remaining = 0;
                    }

                    connection.setMaxVolume(remaining, 294159577);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            connection.clear(-560079256);
            stage = 0;
            ModelConfig.listener = null;
            currentLoader = null;
            PendingScene.archive = null;
        }
    }

    /**
     * Error is not a RuntimeException, so it passes the handler and every construction attempt
     * ends with that Error.
     */
    SceneController() throws Throwable {
        try {
            throw new Error();
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("er.<init>(").append(')').toString());
        }
    }

    static final void updateMovement(Mob mob, int phase) {
        try {
            // Cycles left before the move ends; if it is zero the divisions below throw
            // ArithmeticException, which the handler wraps.
            int steps = mob.destY * -1922016499 - -1852805527 * client.cycle;
            int targetX = mob.moveStartX * 246710144 + 251430336 * mob.originOffset;
            int targetY = mob.hitTimer * -418579840 + 251430336 * mob.originOffset;
            // Moves a 1/steps share of the remaining distance each call, so the position lands on
            // the target when steps reaches 1; for example a distance of 120 with 4 steps left
            // moves 30.
            mob.fineX += (targetX - mob.fineX * 463876355) / steps * 1336852907;
            mob.fineY += (targetY - 1716044407 * mob.fineY) / steps * 74037063;
            // Resets pathWait on every call, before any of the direction checks can return or
            // throw.
            mob.pathWait = 0;
            // pathCursor picks one of four direction targets; for cursor 0 a low phase returns
            // before the direction is set.
            if (0 == -254192999 * mob.pathCursor) {
                if (phase <= -18859774) {
                    return;
                }

                mob.dirTarget = 830878720;
            }

            if (-254192999 * mob.pathCursor == 1) {
                mob.dirTarget = 1246318080;
            }

            if (-254192999 * mob.pathCursor == 2) {
                // For cursors 2 and 3 a low phase throws instead, and the handler below wraps that
                // exception as well.
                if (phase <= -18859774) {
                    throw new IllegalStateException();
                }

                mob.dirTarget = 0;
            }

            if (mob.pathCursor * -254192999 == 3) {
                if (phase <= -18859774) {
                    throw new IllegalStateException();
                }

                mob.dirTarget = 415439360;
            }

        } catch (RuntimeException e) {
            // Wraps any runtime failure, including division by zero, with a short context string
            // before rethrowing.
            throw ResourceIndex.wrapException(e, "" + ')');
        }
    }

    public static boolean isWaitingOnSession() {
        // Same test as isLoading and isStageActive, so the three always agree.
        return stage * 177880747 != 0 || connection.isActive(1566429965);
    }

    public static boolean isStageActive() {
        return stage * 177880747 != 0 || connection.isActive(1566429965);
    }

    public static void clearPending() {
        connection.clear(-560079256);
        SceneController.stage = -1362899965;
        PendingScene.archive = null;
    }

    public static void clearQueued() {
        connection.clear(-560079256);
        SceneController.stage = -1362899965;
        PendingScene.archive = null;
    }

    /**
     * Stage 2, once a cycle: loads the queued track and its instruments (over as many cycles as
     * that takes), then starts it at the queued volume and loop flag and returns to stage 0.
     */
    public static void loadPendingTrack() {
        try {
            if (stage * 177880747 == 2) {
                // The track is loaded only once per archive; a null result means it is not ready
                // yet, and the next call retries.
                if (ModelConfig.listener == null) {
                    ModelConfig.listener = MusicTrack.load(PendingScene.archive, SceneConfig.value * -1652013399,
                            delayTicks * -1946332919);
                    if (ModelConfig.listener == null) {
                        return;
                    }
                }
                if (currentLoader == null) {
                    // One loader is created and then reused across calls until the track starts or
                    // an error clears it.
                    currentLoader = new ModelLoader(session, activeSession);
                }
                // While loadPatches returns false nothing else changes, so this stage repeats on
                // the next call.
                if (connection.loadPatches(ModelConfig.listener, pendingSession, currentLoader, new int[] {1 << 20})) {
                    // Volume is applied before play so the track starts at the queued level.
                    connection.setMaxVolume(SceneExtras.extra * 1475777931, 0);
                    // The loop argument is the inverse of SceneFlags.active.
                    connection.play(ModelConfig.listener, !SceneFlags.active);
                    // The archive is cleared before stage returns to 0, so a later fade-out ends
                    // in the idle branch rather than loading this track again.
                    PendingScene.archive = null;
                    stage = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Same full reset as in advanceStage, so a failed load leaves nothing half-started.
            connection.clear(-560079256);
            stage = 0;
            ModelConfig.listener = null;
            currentLoader = null;
            PendingScene.archive = null;
        }
    }
}
