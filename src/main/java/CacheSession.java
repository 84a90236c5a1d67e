/*
 * Holds the client's static cache-file registry and its session reset routines. setCacheDir must
 * succeed before any of the three open methods, which throw while ready is false. Each open method
 * resolves a name under cacheDir, probes the file for read-write access and memoizes the File in
 * the shared cacheFiles table. resetSession clears buffers, opcode history, menus and entity
 * interaction targets. resetClientState does the same and also empties players, npcs, ground
 * items, chat and settings tables, and unloads the active interface group. loadConfig memoizes
 * EntityDef entries, and clearGroupTable edits a ScriptRunner held in the script cache that both
 * resets replace.
 */
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Hashtable;

public class CacheSession {

	/**
	 * Root directory for every file opened here; setCacheDir stores it even when that call then
	 * throws.
	 */
	static File				cacheDir;
	/**
	 * Becomes true only after setCacheDir finds the directory; nothing in this class sets it back
	 * to false.
	 */
	static boolean			ready		= false;
	/** Base step of the scripted camera's moves (read times 854360125; set by the camera packet). */
	static int				baseStep;
	/**
	 * Maps each name passed to an open method to its probed File. All three open methods share it,
	 * and nothing in this class removes entries, so a file later deleted on disk is still returned
	 * from here.
	 */
	static Hashtable		cacheFiles	= new Hashtable( 16 );
	protected static boolean paused;
	static CacheModel[]		markerSprites;
	static final int		VALUE_33	= 33;
	static final int		VALUE_3		= 3;
	public static final int VALUE_35	= 35;
	static int				sequence;

	/**
	 * Performs the lighter reset: buffers, opcode history, idle and logout counters, menu, hint
	 * arrow, each live player's and npc's interactId, a new script cache, game state 30 and 100
	 * dirty widget flags. arg must be positive: with a non-empty players array, zero or less
	 * throws IllegalStateException on the first loop pass, which the catch then wraps.
	 */
	static void resetSession( byte arg ) {
		try {
			client.outBuffer.position 	= 0;
			client.inBuffer.position 		= 0;
			client.packetOpcode 		= 478789593;
			client.lastOpcode 			= -1031116303;
			client.secondLastOpcode 	= -545633223;
			client.thirdLastOpcode 		= -980200131;
			client.packetSize 			= 0;
			client.idlePacketTicks 		= 0;
			client.logoutTimer 			= 0;
			client.menuOptionCount 		= 0;
			client.menuOpen 			= false;
			client.hintArrowType 		= 0;
			client.hintArrowNpc 		= 0;
			
			// Only the interaction field of occupied slots changes and the entities stay, unlike
			// resetClientState, which nulls both arrays.
			for( int playerId = 0; playerId < client.players.length; ++playerId ) {
				if( arg <= 0 )
					throw new IllegalStateException();
				
				if( client.players[ playerId ] != null ) {
					if( arg <= 0 )
						return;
					
					client.players[ playerId ].interactId = 329907873;
				}
			}

			for( int npcId = 0; npcId < client.npcs.length; ++npcId ) {
				if( arg <= 0 )
					throw new IllegalStateException();
				
				if( null != client.npcs[ npcId ] ) {
					if( arg <= 0 )
						throw new IllegalStateException();
					
					client.npcs[ npcId ].interactId = 329907873;
				}
			}

			// Replacing the table discards every cached ScriptRunner, so clearGroupTable finds
			// none of the earlier ones afterwards.
			ScriptRunner.instanceCache 			= new EntryTable( 32 );
			ByteBlockWriter.setGameState( 30, ( byte ) 62 );
			
			// The fixed bound of 100 needs widgetRectDirty to hold at least 100 entries.
			for( int i = 0; i < 100; ++i ) {
				if( arg <= 0 )
					throw new IllegalStateException();
				client.widgetRectDirty[ i ] = true;
			}
		} catch( RuntimeException runtimeexception ) {
			throw ResourceIndex.wrapException( runtimeexception, "ba.t(" + ')' );
		}
	}

	/**
	 * The constructor throws Error, which the RuntimeException catch does not intercept, so the
	 * class is used only through its static members.
	 */
	CacheSession() throws Throwable {
		try {
			throw new Error();
		} catch( RuntimeException runtimeexception ) {
			throw ResourceIndex.wrapException( runtimeexception, "ba.<init>(" + ')' );
		}
	}

	/**
	 * A missing directory leaves cacheDir set but ready unchanged and throws RuntimeException; a
	 * null dir throws NullPointerException from exists().
	 */
	static void setCacheDir( File dir ) {
		cacheDir = dir;
		if( !cacheDir.exists() ) throw new RuntimeException( "" );
		ready = true;
	}

	/**
	 * Returns the memoized File for name when present. Otherwise it resolves name under cacheDir
	 * and returns the File only after the probe below succeeds. Any failure throws a
	 * RuntimeException and memoizes nothing, so a later call tries again.
	 */
	static File openCacheFile( String name ) {
		if( !ready ) 
			throw new RuntimeException( "" );
		
		File cachedFile = (File) cacheFiles.get( name );
		if( cachedFile != null ) 
			return cachedFile;
		
		File file = new File( cacheDir, name );
		RandomAccessFile cache = null;
		
		try {
			File parentDir = new File( file.getParent() );
			// The parent directory must already exist because this method creates no directories.
			if( !parentDir.exists() ) {
				throw new RuntimeException( "" );
			}
			
			// Mode rw creates the file when it is absent, so a new name yields a file on disk.
			cache = new RandomAccessFile( file, "rw" );
			// Reading byte 0 and writing it back proves read and write access while leaving a
			// non-empty file's content as it was. On an empty file read returns -1, and write
			// keeps only its low 8 bits, so the file ends up holding one byte, 0xFF.
			int ra = cache.read();
			cache.seek( 0L );
			cache.write( ra );
			cache.seek( 0L );
			cache.close();
			
			cacheFiles.put( name, file );
			return file;
		} catch( Exception exception ) {
			try {
				if( cache != null ) {
					cache.close();
					cache = null;
				}
			} catch( Exception exception_14_ ) {
				/* empty */
			}
			
			throw new RuntimeException();
		}
	}

	/**
	 * Performs the same steps as openCacheFile on the same table, so a name probed by either
	 * method returns the identical File from both.
	 */
	static File openCacheFileCopy(String id ) {
		if( !ready ) {
			throw new RuntimeException( "" );
		}

		File cacheFile = (File) cacheFiles.get( id );
		if( cacheFile != null ) {
			return cacheFile;
		}

		File file = new File( cacheDir, id );
		RandomAccessFile cache = null;

		try {
			File parentDir = new File( file.getParent() );
			if( !parentDir.exists() ) {
				throw new RuntimeException( "" );
			}

			cache = new RandomAccessFile( file, "rw" );
			int ra = cache.read();
			cache.seek( 0L );
			cache.write( ra );
			cache.seek( 0L );
			cache.close();

			cacheFiles.put( id, file );
			return file;
		} catch( Exception exception ) {
			try {
				if( cache != null ) {
					cache.close();
					cache = null;
				}
			} catch( Exception exception_ ) {
				/* empty */
			}

			throw new RuntimeException();
		}
	}

	/**
	 * Tests bit 21 of bits; arg is ignored. For example 0x200000 (2097152) gives true and 0x1FFFFF
	 * gives false, since only that one bit is masked.
	 */
	public static boolean hasFlag21( int bits, byte arg ) {
		try {
			return ( bits >> 21 & 0x1 ) != 0;
		} catch( RuntimeException runtimeexception ) {
			throw ResourceIndex.wrapException( runtimeexception, "ba.k(" + ')' );
		}
	}

	/**
	 * Returns the EntityDef cached under i. Otherwise it builds one from file i of group 9 in
	 * spriteArchive, calls hook and caches it. A missing file still yields a cached default that
	 * was never decoded, so the file is not fetched again. An arg of 1026271300 throws
	 * IllegalStateException on a cache hit or when data is present.
	 */
	public static EntityDef loadConfig( int i, int arg ) {
		try {
			EntityDef cached = ( EntityDef ) EntityDef.instanceCache.get( i );
			if( cached != null ) {
				if( arg == 1026271300 )
					throw new IllegalStateException();
				return cached;
			}

			final byte[] data = EntityDef.spriteArchive.getFile( 9, i, 481502748 );
			cached = new EntityDef();
			cached.cacheKey = i * 1403233331;

			if( null != data ) {
				if( arg == 1026271300 )
					throw new IllegalStateException();
				cached.decode( new PacketBuffer( data ), (byte) -1 );
			}

			// hook runs after any decoding and before caching, so every cached entry has passed
			// through it.
			cached.hook( 71177066 );
			EntityDef.instanceCache.put( cached, i );
			return cached;
		} catch( RuntimeException runtimeexception ) {
			throw ResourceIndex.wrapException( runtimeexception, "ba.p(" + ')' );
		}
	}

	/**
	 * Finds the ScriptRunner under hashCode and returns quietly if there is none. Otherwise it
	 * sets each intLocals entry to -1 and the intArgs entry at the same index to 0, so intArgs
	 * must be at least as long as intLocals. A non-zero arg throws on the first pass when
	 * intLocals is non-empty.
	 */
	static void clearGroupTable( int hashCode, byte arg ) {
		try {
			ScriptRunner scriptRunner = ( ScriptRunner ) ScriptRunner.instanceCache.get( hashCode );
			if( scriptRunner == null ) {
				if( arg != 0 )
					return;
				return;
			}
			
			for( int group = 0; group < scriptRunner.intLocals.length; ++group ) {
				if( arg != 0 )
					throw new IllegalStateException();
				scriptRunner.intLocals[ group ] = -1;
				scriptRunner.intArgs[ group ] = 0;
			}
		} catch( RuntimeException runtimeexception ) {
			throw ResourceIndex.wrapException( runtimeexception, "ba.a(" + ')' );
		}
	}

	/**
	 * Same probe and memoization as openCacheFile, sharing the cacheFiles table.
	 */
	static File openCacheFileById(String id ) {
		if( !ready ) {
			throw new RuntimeException( "" );
		}
		File cacheFile = (File) cacheFiles.get( id );
		if( cacheFile != null ) {
			return cacheFile;
		}

		File file = new File( cacheDir, id );
		RandomAccessFile cache = null;
		try {
			File parentDir = new File( file.getParent() );
			if( !parentDir.exists() ) 
				throw new RuntimeException( "" );

			cache = new RandomAccessFile( file, "rw" );
			int ra = cache.read();
			cache.seek( 0L );
			cache.write( ra );
			cache.seek( 0L );
			cache.close();

			cacheFiles.put( id, file );
			return file;
		} catch( Exception exception ) {
			try {
				if( cache != null ) {
					cache.close();
					cache = null;
				}
			} catch( Exception exception_ ) {
				/* empty */
			}

			throw new RuntimeException();
		}
	}

	/**
	 * Resets client stats values, player data, connection data, etc.
	 */
	static void resetClientState( byte arg ) {
		try {
			client.idleTimestamp 		= 6210586051677874733L;
			client.sessionState 		= -1967218947;
			DigitEnum.registry.writeIndex = 0;
			paused 			= true;
			client.initialised 		= true;
			client.lastClickTime 		= 6984416302341915507L;
			// A new NodeList discards anything pending in the old one.
			ReflectionLoader2.pending = new NodeList();
			// These buffer, opcode and menu resets match the first steps of resetSession.
			client.outBuffer.position 	= 0;
			client.inBuffer.position 		= 0;
			client.packetOpcode 		= 478789593;
			client.lastOpcode 			= -1031116303;
			client.secondLastOpcode 	= -545633223;
			client.thirdLastOpcode 		= -980200131;
			client.idlePacketTicks 		= 0;
			client.logoutTimer 			= 0;
			client.moveStep 			= 0;
			client.clickTime 			= 0;
			client.menuOptionCount 		= 0;
			client.menuOpen 			= false;
			ModelConfig.setTimeout( 0, -876637697 );
			
			// This is the first arg check: with arg 5 the method throws here, leaving the fields
			// above already reset. Later checks also make 5 throw or return early, so callers must
			// pass another value.
			for( int i = 0; i < 100; ++i ) {
				if( arg == 5 )
					throw new IllegalStateException();
				client.chatMessages[ i ] = null;
			}
			
			client.chatMessageCount 		= 0;
			client.itemSelectionState 	= 0;
			client.spellSelected 		= false;
			client.spellSelectState 	= 0;
			// Each camera and minimap offset gets a random value around zero. For example
			// (int)(Math.random() * 100.0) is 0 to 99, and minus 50 gives -50 to 49, which is then
			// multiplied by a fixed constant before storing.
			client.cameraOffsetX 		= ( (int) ( Math.random() * 100.0 ) - 50 ) * -353161781;
			client.cameraOffsetY 		= ( (int) ( Math.random() * 110.0 ) - 55 ) * -2006051355;
			client.cameraAngleOffset 	= ( (int) ( Math.random() * 80.0 ) - 40 ) * 1232355375;
			client.minimapRotation 	= ( (int) ( Math.random() * 120.0 ) - 60 ) * 260043991;
			client.minimapZoom 	= ( (int) ( Math.random() * 30.0 ) - 20 ) * 2036732775;
			// The yaw offset of -10 to 9 is masked with 2047, so negatives wrap: -1 becomes 2047
			// and 9 stays 9.
			client.cameraYaw 			= ( (int) ( Math.random() * 20.0 ) - 10 & 2047 ) * 2059235427;
			client.hintArrowType 		= 0;
			client.planeKey 		= 166136735;
			client.hintArrowNpc 		= 0;
			client.hintArrowOffsetX 		= 0;
			client.npcCount 		= 0;
			client.playerCount 	= 0;

			// The fixed bounds 2048 and 32768 require players, cachedAppearances and npcs to have
			// at least that many slots.
			for( int n = 0; n < 2048; ++n ) {
				if( arg == 5 )
					return;
				client.players[ n ] = null;
				client.cachedAppearances[ n ] = null;
			}

			for( int n = 0; n < 32768; ++n ) {
				client.npcs[ n ] = null;
			}

			// Slot 2047 gets its fresh Player only after the clearing loop, which would otherwise
			// null it again; Game.fileStore refers to the same object.
			Game.fileStore = client.players[ 2047 ] = new Player();
			client.projectiles.clear();
			client.graphicsObjects.clear();

			// All 4 × 104 × 104 ground item cells are emptied.
			for( int n = 0; n < 4; ++n ) {
				for( int m = 0; m < 104; ++m ) {
					for( int k = 0; k < 104; ++k ) {
						client.groundItems[ n ][ m ][ k ] = null;
					}
				}
			}

			client.pendingSpawns = new NodeList();
			client.soundCount = 0;
			client.pendingSoundDelay = 0;

			// For each settings id, the SettingsLoader comes from its cache or is built from file
			// i of group 16. It is cached even when that file is absent. When its scaled hp is 0,
			// entry i of both PackedBits tables is zeroed.
			for( int i = 0; i < SettingsLoader.loadedCount * 1825312149; ++i ) {
				if( arg == 5 )
					throw new IllegalStateException();
				SettingsLoader settingsLoader = ( ( (SettingsLoader)
						SettingsLoader.cache.get( i ) ) );
				if( settingsLoader == null ) {
					final byte[] data = SettingsLoader.configSource.getFile( 16, i, 481502748 );
					settingsLoader = new SettingsLoader();
					if( data != null ) {
						settingsLoader.decodeStream( new PacketBuffer( data ),
								-636107453 );
					}
					SettingsLoader.cache.put( settingsLoader, i );
				} else {
					if( arg == 5 )
						throw new IllegalStateException();
				}

				if( settingsLoader != null
						&& 0 == 541836409 * settingsLoader.hp ) {
					if( arg == 5 )
						throw new IllegalStateException();
					PackedBits.primaryTable[ i ] = 0;
					PackedBits.secondaryTable[ i ] = 0;
				}
			}

			for( int index = 0; index < client.settingIds.length; ++index ) {
				if( arg == 5 )
					throw new IllegalStateException();
				client.settingIds[ index ] = -1;
			}

			// When an interface group is active and loaded, clearGroup runs on it, and each of its
			// definitions whose scaled typeId is not 2 is dropped. For example, a row holding
			// types 2, 5 and null keeps only the type-2 entry and the row stays. A row with no
			// type-2 entry is nulled whole. loadedGroups is cleared only when the row existed.
			if( client.activeGroupId * 1999755827 != -1 ) {
				if( arg == 5 )
					return;

				int n = 1999755827 * client.activeGroupId;
				if( -1 != n ) {
					if( !AppCanvas.loadedGroups[ n ] ) {
						if( arg == 5 )
							return;
					} else {
						GameCanvas.host.clearGroup( n, (short) 449 );

						if( SceneObjectDef.definitionsByIndex[ n ] == null ) {
							if( arg == 5 )
								throw new IllegalStateException();
						} else {
							int set = 1;
							for( int i = 0; i < SceneObjectDef.definitionsByIndex[ n ].length; ++i ) {
								if( null != SceneObjectDef.definitionsByIndex[ n ][ i ] ) {
									if( arg == 5 )
										throw new IllegalStateException();
									else if( 2 != SceneObjectDef.definitionsByIndex[ n ][ i ]
											.typeId
											* -1319674721 ) {
										SceneObjectDef.definitionsByIndex[ n ][ i ] = null;
									} else
										set = 0;
								}
							}

							if( set != 0 ) {
								if( arg == 5 )
									return;
								SceneObjectDef.definitionsByIndex[ n ] = null;
							}

							AppCanvas.loadedGroups[ n ] = false;
						}
					}
				}
			}

			// Each open interface goes to SincResampler.resetClientState before openInterfaces is
			// replaced below; reversing the order would lose them.
			for( SceneObjectLoader sceneObjectLoader = ( SceneObjectLoader ) client.openInterfaces
					.first(); null != sceneObjectLoader; sceneObjectLoader = ( SceneObjectLoader ) client.openInterfaces
					.next() ) {
				if( arg == 5 )
					return;
				SincResampler.resetClientState( sceneObjectLoader, true,
						1793793225 );
			}

			client.activeGroupId 		= -259305723;
			client.openInterfaces 			= new EntryTable( 8 );
			client.selectedLoader 		= null;
			client.menuOpen 			= false;
			client.menuOptionCount 		= 0;
			// The appearance is reinitialised with a null first argument and five zero values.
			client.playerAppearance.initialize( null,
					new int[] { 0, 0, 0, 0, 0 },
					false, -1, -978235251 );

			// All 8 player action slots and their priority flags are cleared.
			for( int i = 0; i < 8; ++i ) {
				client.playerActions[ i ] = null;
				client.playerActionPriority[ i ] = false;
			}

			ScriptRunner.instanceCache 			= new EntryTable( 32 );
			client.fullRedraw 			= true;

			for( int j1 = 0; j1 < 100; ++j1 ) {
				if( arg == 5 )
					throw new IllegalStateException();

				client.widgetRectDirty[ j1 ] = true;
			}

			Mob.renderer 			= null;
			ScriptInterpreter.mvCount 	= 0;
			CounterHolder.current 	= null;
		} catch( RuntimeException runtimeexception ) {
			throw ResourceIndex.wrapException( runtimeexception, "ba.b(" + ')' );
		}
	}
}
