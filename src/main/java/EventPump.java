/*
 * Runs a background loop that services two SoundMixer slots and then briefly waits for the
 * client's event queue to drain, alongside static loaders that decode scene-object and entity
 * definitions from archive bytes, a scene-tag resolver and a char-to-byte encoder. run, runLoop
 * and pumpEvents share the volatile stopRequested and running flags with other threads: another
 * thread sets stopRequested to end the loop, and running is true only while a loop is active. The
 * loaders fill shared caches (AppCanvas.loadedGroups, SceneObjectDef.definitionsByIndex,
 * EntityDefinition.definitionCache) so repeat calls reuse earlier work. Many branches throw
 * IllegalStateException when the guard argument has an unexpected value.
 */
import java.awt.event.ActionEvent;

public class EventPump
  implements Runnable
{
  public static final int queueLimit = 228;
  static final int spinInterval = 54;
  
  /**
   * Decodes each file of group n into SceneObjectDef.definitionsByIndex[n] and marks the group
   * loaded, returning false while the host lacks the group's data so callers can poll until it
   * returns true. Slots already filled are skipped, so a repeat call fetches only those still
   * null.
   */
  public static boolean loadRegion(int n, int guard) {
    try {
      if (AppCanvas.loadedGroups[n]) {
        if (guard != 951641115) throw new IllegalStateException();
        return true;
      }
      if (!GameCanvas.host.hasGroupData(n, 1969990213)) {
        if (guard != 951641115) throw new IllegalStateException();
        return false;
      }
      
      int fileCount = GameCanvas.host.getFileCount(n, -795845561);
      if (0 == fileCount) {
        AppCanvas.loadedGroups[n] = true;
        return true;
      }
      if (SceneObjectDef.definitionsByIndex[n] == null) {
        if (guard != 951641115) throw new IllegalStateException();
        SceneObjectDef.definitionsByIndex[n] = new SceneObjectDef[fileCount]; }
      byte[] data;
      
      for (int file = 0; file < fileCount; 
          file++) {
        if (guard != 951641115) throw new IllegalStateException();
        if (SceneObjectDef.definitionsByIndex[n][file] == null) {
          if (guard != 951641115) throw new IllegalStateException();
          data = GameCanvas.host.getFile(n, file, 481502748);
          if (null != data) {
            if (guard != 951641115) throw new IllegalStateException();
            SceneObjectDef.definitionsByIndex[n][file] = new SceneObjectDef();
            // The id puts the group in bits 16 and up and the file in the low bits before the
            // constant factor is applied, e.g. n=2, file=5 gives 131072 + 5 = 131077.
            SceneObjectDef.definitionsByIndex[n][file].packedId = -1866966561 * (file + (n << 16));
            // A first byte of -1 selects decodeFullVariant; any other first byte goes to
            // decodeWithGuards.
            if (-1 == data[0]) {
              if (guard != 951641115) throw new IllegalStateException();
              SceneObjectDef.definitionsByIndex[n][file].decodeFullVariant(new PacketBuffer(data), (byte) -82);
            } else {
              SceneObjectDef.definitionsByIndex[n][file].decodeWithGuards(new PacketBuffer(data), (byte) 11);
            }
          }
          
        }
      }
      

      // Marked only after the loop, so an exception while decoding leaves the group unmarked and
      // it is tried again on the next call.
      AppCanvas.loadedGroups[n] = true;
      return true;
    } catch (RuntimeException runtimeexception) {
      // RuntimeExceptions, guard failures included, are rewrapped by ResourceIndex.wrapException
      // with a location tag and rethrown.
      throw ResourceIndex.wrapException(runtimeexception, "bl.k(" + ')');
    }
  }
  
  /**
   * Written by another thread to end the loop; volatile so the next loop check sees the change.
   */
  volatile boolean stopRequested;
  AsyncLoader client;
  volatile boolean running;
  
  /**
   * Runnable entry for the pump thread. Each pass services both mixer slots and sleeps 10 ms,
   * then, if the client has an event queue, sleeps in 1 ms steps while an event is pending,
   * capping that wait at 50 sleeps before the next mixer pass.
   */
  @Override
  public void run() {
    try {
      running = true;
      try {
        while (!stopRequested) {
          for (int n = 0; n < 2; n++) {
            // Each slot is read once into a local so the null check and the call see the same
            // mixer even if the slot is rewritten meanwhile.
            SoundMixer mixer = tasks[n];
            if (mixer != null) {
              mixer.processBuffer(-377033146);
            }
          }
          
          ModelDefinition.sleep(10L);
          Object obj = null;
          if (null == client.eventQueue) {
            // A null queue skips the wait but keeps looping, so stopRequested is still checked.
            continue;
          }
          for (int waited = 0; waited < 50 && 
              client.eventQueue.peekEvent() != null; waited++) {
            ModelDefinition.sleep(1L);
          }
          
          if (null != obj) {
            client.eventQueue.postEvent(new ActionEvent(obj, 1001, "dummy"));
          }
        }
      } catch (Exception exception) {
        CutsceneRunner.reportError(null, exception, (byte) 56);
        return;
      } finally {
        // In finally, so running drops to false on a requested stop and on an error exit alike.
        running = false;
      }
    } catch (RuntimeException runtimeexception) {
      throw ResourceIndex.wrapException(runtimeexception, "bl.run(" + ')');
    }
  }
  

  /**
   * Reads the scene tag for the slot's layer at its plane and tile (0 wall, 1 boundary decoration,
   * 2 floor decoration, 3 object; other layers find nothing). It then stores the object id, type
   * and rotation in the slot's previous fields, or -1, 0 and 0 when the tag is 0.
   */
  static final void resolveTile(SlugSpriteUtil slot, int guard)
  {
    try {
      int scene = 0;
      int tileTypirx = -1;
      int underlay_color = 0;
      int overlay_type = 0;
      if ((-1636215407 * slot.layer) == 0) { if (guard <= 2113252781) throw new IllegalStateException(); scene = WorldScene.sceneRenderer.getWallTag(-759280805 * slot.plane, 713386563 * slot.tileX, 361454267 * slot.tileY); }
      if ((-1636215407 * slot.layer) == 1) { if (guard <= 2113252781) throw new IllegalStateException(); scene = WorldScene.sceneRenderer.getBoundaryDecorTag(-759280805 * slot.plane, 713386563 * slot.tileX, 361454267 * slot.tileY); }
      if ((2 == (-1636215407 * slot.layer))) { if (guard <= 2113252781) throw new IllegalStateException(); scene = WorldScene.sceneRenderer.getFloorDecorTag(-759280805 * slot.plane, 713386563 * slot.tileX, 361454267 * slot.tileY); }
      if ((-1636215407 * slot.layer) == 3) { if (guard <= 2113252781) return; scene = WorldScene.sceneRenderer.getObjectTag(-759280805 * slot.plane, 713386563 * slot.tileX, 361454267 * slot.tileY); }
      if (0 != scene) {
        if (guard <= 2113252781) throw new IllegalStateException();
        int overlay = WorldScene.sceneRenderer.getObjectConfig(slot.plane * -759280805, slot.tileX * 713386563, 361454267 * slot.tileY, scene);
        // The id is bits 14 to 28 of the tag, e.g. a tag of 1234<<14 gives 1234.
        tileTypirx = scene >> 14 & 0x7FFF;
        // Type is the config's low five bits and rotation is bits 6 and 7: config 74 gives 74&31 =
        // 10 and (74>>6)&3 = 1.
        underlay_color = overlay & 0x1F;
        overlay_type = overlay >> 6 & 0x3;
      } 

      slot.previousId = tileTypirx * 596397521;
      slot.previousType = -1843326961 * underlay_color;
      slot.previousRotation = overlay_type * 1225193649;
    } catch (RuntimeException runtimeexception) {
      throw ResourceIndex.wrapException(runtimeexception, "bl.bc(" + ')');
    } 
  }
  
  /**
   * Same service-and-wait loop as run, but without its outer rewrap; it returns only after
   * stopRequested is set or an exception is reported.
   */
  public void runLoop() {
    running = true;
    try {
      while (!stopRequested) {
        for (int n = 0; n < 2; n++) {
          SoundMixer mixer = tasks[n];
          if (null != mixer) {
            mixer.processBuffer(-931206750);
          }
        }
        
        ModelDefinition.sleep(10L);
        Object obj = null;
        if (client.eventQueue == null) {
          continue;
        }
        for (int waited = 0; waited < 50 && 
            client.eventQueue.peekEvent() != null; waited++) {
          ModelDefinition.sleep(1L);
        }
        
        if (null != obj) {
          client.eventQueue.postEvent(new ActionEvent(obj, 1001, "dummy"));
        }
      }
    } catch (Exception exception) {
      CutsceneRunner.reportError(null, exception, (byte) 90);
      return;
    } finally {
      running = false;
    }
  }
  
  /**
   * Returns the cached EntityDefinition for entityid, or decodes file 0 of that group in
   * AppCanvas.mediaArchive, caches it and returns it. A missing file yields null without caching,
   * so later calls retry.
   */
  static EntityDefinition loadConfig(int entityid, int guard) {
    try {
      EntityDefinition cached = (EntityDefinition) EntityDefinition.definitionCache.get(entityid);
      if (null != cached) {
        if (guard != 1455393599) throw new IllegalStateException();
        return cached;
      }
      
      byte[] data = AppCanvas.mediaArchive.getFile(entityid, 0, 481502748);
      if (null == data) {
        if (guard != 1455393599) throw new IllegalStateException();
        return null;
      }
      
      EntityDefinition entityDefinition = new EntityDefinition();
      PacketBuffer buffer = new PacketBuffer(data);
      // The read position jumps to 12 bytes before the end to read the entry count and four size
      // and flag values, then returns to 0 for the body.
      buffer.position = -367282635 * (buffer.data.length - 12);
      int count = buffer.readInt(1102773592);
      entityDefinition.sizeX = buffer.readUShortSmartB((byte) 1) * 1742940669;
      entityDefinition.sizeZ = buffer.readUShortSmartB((byte) 1) * -1649675053;
      entityDefinition.sizeY = buffer.readUShortSmartB((byte) 1) * 362819557;
      entityDefinition.flags = buffer.readUShortSmartB((byte) 1) * -258429445;
      buffer.position = 0;
      buffer.readNullableString(-1260899332);
      
      // Sized by the trailer count; a body with more entries overruns these arrays and the
      // exception is rewrapped.
      entityDefinition.opcodes = new int[count];
      entityDefinition.values = new int[count];
      entityDefinition.strings = new String[count];
      int index = 0;
      while (163998749 * buffer.position < buffer.data.length - 12) {
        int opcode = buffer.readUShortSmartB((byte) 1);

        // Opcode 3 stores a string; opcodes below 100 other than 21, 38 and 39 store an int; those
        // three and every opcode of 100 or more store one unsigned byte.
        if (3 == opcode) {
          if (guard != 1455393599) throw new IllegalStateException();
          entityDefinition.strings[index] = buffer.readStringNullable();
        } else if (opcode < 100) {
          if (guard != 1455393599) throw new IllegalStateException();
          if (21 != opcode) {
            if (guard != 1455393599) throw new IllegalStateException();
            if (opcode != 38) {
              if (guard != 1455393599) throw new IllegalStateException();
              if (39 != opcode) {
                if (guard != 1455393599) throw new IllegalStateException();
                entityDefinition.values[index] = buffer.readInt(-90332177);
              } else {
                entityDefinition.values[index] = buffer.readUByteSimple(-25957097);
              }
            } else {
              entityDefinition.values[index] = buffer.readUByteSimple(-25957097);
            }
          } else {
            entityDefinition.values[index] = buffer.readUByteSimple(-25957097);
          }
        } else {
          entityDefinition.values[index] = buffer.readUByteSimple(-25957097);
        }
        
        entityDefinition.opcodes[index++] = opcode;
      }
      
      EntityDefinition.definitionCache.put(entityDefinition, entityid);
      return entityDefinition;
    } catch (RuntimeException runtimeexception) {
      throw ResourceIndex.wrapException(runtimeexception, "bl.x(" + ')');
    }
  }

  /**
   * Encodes each char to one byte, so the result always has src's length. Chars 1 to 127 and 160
   * to 255 keep their value, and a fixed set of other chars map to bytes from -128 to -97.
   * Anything else, including char 0 and each half of a surrogate pair, becomes 63. E.g. "a"
   * followed by char 8364 gives {97, -128}.
   */
  public static byte[] encodeCp1252(CharSequence src, byte guard) {
    try {
      int length = src.length();
      byte[] bytes = new byte[length];
      
      for (int i = 0; i < length; i++) {
        if (guard != 11) throw new IllegalStateException();
        char ch = src.charAt(i);
        if ((ch > 0 && ch < 128) || (ch >= 160 && ch <= 255)) { if (guard != 11) throw new IllegalStateException();
          bytes[i] = (byte) ch; continue; }
        if (ch == 8364) { if (guard != 11) throw new IllegalStateException();
          bytes[i] = -128;
        } else if (ch == 8218) { if (guard != 11) throw new IllegalStateException();
          bytes[i] = -126;
        } else if (ch == 402) { if (guard != 11) throw new IllegalStateException();
          bytes[i] = -125;
        } else if (ch == 8222) { if (guard != 11) throw new IllegalStateException();
          bytes[i] = -124;
        } else if (ch == 8230) { if (guard != 11) throw new IllegalStateException();
          bytes[i] = -123;
        } else if (ch == 8224) { if (guard != 11) throw new IllegalStateException();
          bytes[i] = -122;
        } else if (ch == 8225) { if (guard != 11) throw new IllegalStateException();
          bytes[i] = -121;
        } else if (ch == 710) {
          bytes[i] = -120;
        } else if (ch == 8240) { if (guard != 11) throw new IllegalStateException();
          bytes[i] = -119;
        } else if (ch == 352) { if (guard != 11) throw new IllegalStateException();
          bytes[i] = -118;
        } else if (ch == 8249) { if (guard != 11) throw new IllegalStateException();
          bytes[i] = -117;
        } else if (ch == 338) { if (guard != 11) throw new IllegalStateException();
          bytes[i] = -116;
        } else if (ch == 381) { if (guard != 11) throw new IllegalStateException();
          bytes[i] = -114;
        } else if (ch == 8216) { if (guard != 11) throw new IllegalStateException();
          bytes[i] = -111;
        } else if (ch == 8217) {
          bytes[i] = -110;
        } else if (ch == 8220) { if (guard != 11) throw new IllegalStateException();
          bytes[i] = -109;
        } else if (ch == 8221) { if (guard != 11) throw new IllegalStateException();
          bytes[i] = -108;
        } else if (ch == 8226) { if (guard != 11) throw new IllegalStateException();
          bytes[i] = -107;
        } else if (ch == 8211) {
          bytes[i] = -106;
        } else if (ch == 8212) { if (guard != 11) throw new IllegalStateException();
          bytes[i] = -105;
        } else if (ch == 732) { if (guard != 11) throw new IllegalStateException();
          bytes[i] = -104;
        } else if (ch == 8482) {
          bytes[i] = -103;
        } else if (ch == 353) { if (guard != 11) throw new IllegalStateException();
          bytes[i] = -102;
        } else if (ch == 8250) { if (guard != 11) throw new IllegalStateException();
          bytes[i] = -101;
        } else if (ch == 339) {
          bytes[i] = -100;
        } else if (ch == 382) { if (guard != 11) throw new IllegalStateException();
          bytes[i] = -98;
        } else if (ch == 376) { if (guard != 11) throw new IllegalStateException();
          bytes[i] = -97;
        } else {
          bytes[i] = 63;
        }
      }

      return bytes;
    } catch (RuntimeException runtimeexception) {
      throw ResourceIndex.wrapException(runtimeexception, "bl.p(" + ')');
    } 
  }
  /**
   * Returns whether bit 28 of flags is set, e.g. 0x10000000 gives true and 0x0FFFFFFF gives false;
   * the guard is checked only when the bit is set.
   */
  public static boolean isFlagSet(int flags, byte guard) {
    try {
      boolean set;
      if ((flags >> 28 & 0x1) != 0) {
        if (guard != 16) throw new IllegalStateException();
        set = true;
      } else {
        set = false;
      }
      return set;
    } catch (RuntimeException runtimeexception) {
      throw ResourceIndex.wrapException(runtimeexception, "bl.a(" + ')');
    } 
  }
  
  static byte[][][] regionData;
  static CacheModel clientState;
  /**
   * Two mixer slots the loop services; a null slot is skipped, so writing a slot attaches or
   * detaches a mixer.
   */
  volatile SoundMixer[] tasks;
  static Environment environment;

  /**
   * client is not set here and must be assigned before a loop runs, since the loop reads
   * client.eventQueue directly.
   */
  EventPump() {
    try {
      tasks = new SoundMixer[2];
      stopRequested = false;
      running = false;
    } catch (RuntimeException runtimeexception) {
      throw ResourceIndex.wrapException(runtimeexception, "bl.<init>(" + ')');
    }
  }
  
  /**
   * A third entry to the same loop, differing from runLoop only in the values passed to
   * processBuffer and reportError.
   */
  public void pumpEvents()
  {
    running = true;
    try {
      while (!stopRequested) {
        for (int n = 0; n < 2; n++) {
          SoundMixer mixer = tasks[n];
          if (null != mixer) {
            mixer.processBuffer(376511245);
          }
        }
        
        ModelDefinition.sleep(10L);
        Object obj = null;
        if (client.eventQueue == null) {
          continue;
        }
        for (int waited = 0; waited < 50 && 
            client.eventQueue.peekEvent() != null; waited++) {
          ModelDefinition.sleep(1L);
        }
        
        if (null != obj) {
          client.eventQueue.postEvent(new ActionEvent(obj, 1001, "dummy"));
        }
      }
    } catch (Exception exception) {
      CutsceneRunner.reportError(null, exception, (byte) 115);
      return;
    } finally {
      running = false;
    }
  }
}
