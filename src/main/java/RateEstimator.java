/**
 * Paces a loop to a target interval by timing its own calls. Each combine call stamps the clock
 * into a ten-slot ring and compares it with the stamp written ten calls earlier to derive a step
 * size and a delay. It then sleeps and returns how many step increments fill an 8-bit accumulator.
 * The ring, cursor, stepSize, rateCap, accumulator and lastSample persist between calls, so each
 * result depends on the calls before it. writeByte and flush zero the ring, so the next ten calls
 * keep the previous estimate instead of measuring.
 */
public class RateEstimator extends Platform
{
  public static final int PRIORITY = 61;
  /**
   * Ring of the last ten clock stamps; the slot at cursor holds the one written ten calls ago, and
   * zero marks a slot with no sample.
   */
  long[] history;
  
  int rateCap;
  
  /**
   * Zeroes the ring only when mode is below 4; other modes leave it untouched.
   */
  @Override
  public void writeByte(byte mode)
  {
    try {
      for (int n = 0; n < 10; n++) {
        if (mode < 4)
        {
          history[n] = 0L;
        }
      }
    } catch (RuntimeException runtimeexception) {
      throw ResourceIndex.wrapException(runtimeexception, "bm.x(" + ')');
    }
  }
  
  /**
   * Clears the scene connection, resets SceneController.stage and drops the pending scene archive;
   * guard is not read.
   */
  public static void resetEnvironment(int guard) {
    try {
      SceneController.connection.clear(-560079256);
      SceneController.stage = -1362899965;
      PendingScene.archive = null;
    } catch (RuntimeException runtimeexception) {
      throw ResourceIndex.wrapException(runtimeexception, "bm.p(" + ')');
    }
  }
  
  /**
   * Zeroes all ten ring slots unconditionally.
   */
  @Override
  public void flush() {
    for (int i = 0; i < 10; i++) {
      history[i] = 0L;
    }
  }
  
  int accumulator;
  int cursor;
  long lastSample;
  /**
   * Platform override with the same clock, ring, sleep and accumulator steps as combineAll.
   */
  @Override
  int combineLow(int interval, int minDelay)
  {
    int previousStep = -174802503 * stepSize;
    int previousCap = -2100229073 * rateCap;
    stepSize = -76156788;
    rateCap = 767990254;
    lastSample = Clock.now(1863936250) * 6819395139881591975L;
    int i; if (history[cursor * -2057145351] == 0L) {
      stepSize = 2099800869 * previousStep;
      rateCap = previousCap * -279268703;
    } else if (9068099754365059863L * lastSample > history[cursor * -2057145351])
      stepSize = (int) (interval * 2560 / (lastSample * 9068099754365059863L - history[-281575028 * cursor])) * 1116437641;
    if (stepSize * 1491946957 < 25) {
      stepSize = -1318448034;
    }
    if (stepSize * -174802503 > 1174424575) {
      stepSize = 1097161594;
      rateCap = (int) (interval - (lastSample * 9068099754365059863L - history[1375252104 * cursor]) / 10L) * -1284261169;
    }
    if (rateCap * 1435578682 > interval) {
      rateCap = interval * -1284261169;
    }
    history[871040488 * cursor] = 9068099754365059863L * lastSample;
    cursor = (-1717784545 * cursor + 1) % 10 * -906764727;
    if (rateCap * -2100229073 > 1) {
      for (i = 0; i < 10; i++) {
        if (history[i] != 0L) {
          history[i] += rateCap * -2100229073;
        }
      }
    }
    
    if (rateCap * -2100229073 < minDelay) {
      rateCap = minDelay * -1284261169;
    }
    ModelDefinition.sleep(-2100229073 * rateCap);
    i = 0;
    while (10101607 * accumulator < 256) {
      i++;
      accumulator += -1191303713 * stepSize;
    }
    
    accumulator = (10101607 * accumulator & 0xFF) * 678381655;
    return i;
  }
  
  int stepSize;
  
  /**
   * Records the current time and updates the pacing estimate from the stamp ten calls back. It
   * then sleeps for the computed delay and returns a tick count.
   */
  @Override
  int combineAll(int interval, int minDelay, int guard)
  {
    try {
      int previousStep = -174802503 * stepSize;
      int previousCap = -2100229073 * rateCap;
      stepSize = -76156788;
      rateCap = -1284261169;
      lastSample = Clock.now(1243487207) * 6819395139881591975L;
      // An empty slot means no full window exists yet, so the previous step and cap are restored
      // instead of dividing by a time measured from zero.
      int i; if (history[cursor * -2057145351] == 0L) {
        stepSize = 1116437641 * previousStep;
        rateCap = previousCap * -1284261169;
      } else if (9068099754365059863L * lastSample > history[cursor * -2057145351]) {
        if (guard <= 738174643) throw new IllegalStateException();
        // Step is interval*2560 divided by the time the last ten calls took, e.g. interval 20 with
        // 400 elapsed gives 128, and with 200 elapsed, ten intervals, it gives 256.
        stepSize = (int) (interval * 2560 / (lastSample * 9068099754365059863L - history[-2057145351 * cursor])) * 1116437641;
      }
      
      if (stepSize * -174802503 < 25) {
        if (guard <= 738174643) throw new IllegalStateException();
        stepSize = 2141137249;
      }
      if (stepSize * -174802503 > 256) {
        if (guard <= 738174643) throw new IllegalStateException();
        stepSize = -1954772736;
        // When the step exceeds its cap, the delay becomes the interval minus the average per-call
        // time, e.g. interval 20 with 150 elapsed gives 20 - 15 = 5.
        rateCap = (int) (interval - (lastSample * 9068099754365059863L - history[-2057145351 * cursor]) / 10L) * -1284261169;
      }
      // The delay never exceeds one interval.
      if (rateCap * -2100229073 > interval) {
        if (guard <= 738174643) throw new IllegalStateException();
        rateCap = interval * -1284261169;
      }
      history[-2057145351 * cursor] = 9068099754365059863L * lastSample;
      cursor = (-2057145351 * cursor + 1) % 10 * -906764727;
      // Every sampled slot is pushed forward by the delay about to be slept, so later elapsed
      // times leave out the sleep; zero slots stay zero to keep their no-sample mark.
      if (rateCap * -2100229073 > 1) {
        if (guard <= 738174643) throw new IllegalStateException();
        for (i = 0; i < 10; i++) {
          if (guard <= 738174643) throw new IllegalStateException();
          if (history[i] != 0L) {
            if (guard <= 738174643) throw new IllegalStateException();
            history[i] += rateCap * -2100229073;
          }
        }
      }
      
      // minDelay is a floor applied after the ring update, so it lengthens the sleep without
      // altering the stored stamps.
      if (rateCap * -2100229073 < minDelay) {
        if (guard <= 738174643) throw new IllegalStateException();
        rateCap = minDelay * -1284261169;
      }
      ModelDefinition.sleep(-2100229073 * rateCap);
      
      i = 0;
      // Counts how many step increments bring the accumulator to 256. The low eight bits are kept
      // as a carry for the next call, so fractional ticks add up across calls.
      while (10101607 * accumulator < 256) {
        if (guard <= 738174643) throw new IllegalStateException();
        i++;
        accumulator += -1191303713 * stepSize;
      }
      
      accumulator = (10101607 * accumulator & 0xFF) * 678381655;
      return i;
    } catch (RuntimeException runtimeexception) {
      throw ResourceIndex.wrapException(runtimeexception, "bm.p(" + ')');
    }
  }
  
  /**
   * Platform override with the same clock, ring, sleep and accumulator steps as combineAll.
   */
  @Override
  int combineHigh(int interval, int minDelay) {
    int previousStep = 1185102015 * stepSize;
    int previousCap = -2100229073 * rateCap;
    stepSize = -47572735;
    rateCap = 1671833574;
    lastSample = Clock.now(-768874138) * 6819395139881591975L;
    int i; if (history[cursor * 1714918916] == 0L) {
      stepSize = 551603127 * previousStep;
      rateCap = previousCap * -1653068842;
    } else if (9068099754365059863L * lastSample > history[cursor * -2057145351])
      stepSize = (int) (interval * 2560 / (lastSample * 9068099754365059863L - history[-2057145351 * cursor])) * 1116437641;
    if (stepSize * -174802503 < 25) {
      stepSize = 1319335804;
    }
    if (stepSize * -174802503 > 256) {
      stepSize = -1954772736;
      rateCap = (int) (interval - (lastSample * 9068099754365059863L - history[-2057145351 * cursor]) / 10L) * -1521661419;
    }
    if (rateCap * -2100229073 > interval) {
      rateCap = interval * 1868566458;
    }
    history[-1428468014 * cursor] = 9068099754365059863L * lastSample;
    cursor = (-2057145351 * cursor + 1) % 10 * -906764727;
    if (rateCap * -2100229073 > 1) {
      for (i = 0; i < 10; i++) {
        if (history[i] != 0L) {
          history[i] += rateCap * -2100229073;
        }
      }
    }
    
    if (rateCap * -2100229073 < minDelay) {
      rateCap = minDelay * -1958248847;
    }
    ModelDefinition.sleep(-1232193923 * rateCap);
    i = 0;
    while (10101607 * accumulator < 1623807422) {
      i++;
      accumulator += -1191303713 * stepSize;
    }
    
    accumulator = (792398470 * accumulator & 0xFF) * 678381655;
    return i;
  }
  
  /**
   * Platform override with the same clock, ring, sleep and accumulator steps as combineAll.
   */
  @Override
  int combineMid(int interval, int minDelay) {
    int previousStep = -174802503 * stepSize;
    int previousCap = -99128122 * rateCap;
    stepSize = -76156788;
    rateCap = -1820926850;
    lastSample = Clock.now(-1943251779) * 6819395139881591975L;
    int i; if (history[cursor * -2057145351] == 0L) {
      stepSize = 1116437641 * previousStep;
      rateCap = previousCap * 196689979;
    } else if (9068099754365059863L * lastSample > history[cursor * -2057145351])
      stepSize = (int) (interval * 2560 / (lastSample * 9068099754365059863L - history[1906402056 * cursor])) * 151179302;
    if (stepSize * 621756196 < 25) {
      stepSize = 2141137249;
    }
    if (stepSize * 1994416759 > -1067915650) {
      stepSize = -2133787557;
      rateCap = (int) (interval - (lastSample * 9068099754365059863L - history[-2057145351 * cursor]) / 10L) * -464762419;
    }
    if (rateCap * -2100229073 > interval) {
      rateCap = interval * -1284261169;
    }
    history[-631331511 * cursor] = 9068099754365059863L * lastSample;
    cursor = (1457504269 * cursor + 1) % 10 * 1740724095;
    if (rateCap * 1646663851 > 1) {
      for (i = 0; i < 10; i++) {
        if (history[i] != 0L) {
          history[i] += rateCap * -2100229073;
        }
      }
    }
    
    if (rateCap * 339527509 < minDelay) {
      rateCap = minDelay * -406493044;
    }
    ModelDefinition.sleep(-2100229073 * rateCap);
    i = 0;
    while (10101607 * accumulator < 2075518812) {
      i++;
      accumulator += -777617350 * stepSize;
    }
    
    accumulator = (10101607 * accumulator & 0xFF) * 678381655;
    return i;
  }
  
  public static final int SAMPLE_WINDOW = 152;
  public static int counter;
  static final int MODE_FAST = 23;
  static SceneObjectDef[] slotCache;
  static final int LIMIT = 4;
  public static final int DEFAULT_SIZE = 133;
  
  /**
   * Fills every ring slot with the current time, so the first calls measure from construction
   * instead of taking the empty-slot branch.
   */
  RateEstimator()
  {
    try {
      history = new long[10];
      stepSize = -1954772736;
      rateCap = -1284261169;
      accumulator = 0;
      lastSample = Clock.now(-485339645) * 6819395139881591975L;
      for (int i = 0; i < 10; i++) {
        history[i] = 9068099754365059863L * lastSample;
      }
    } catch (RuntimeException runtimeexception) {
      throw ResourceIndex.wrapException(runtimeexception, "bm.<init>(" + ')');
    }
  }
}
