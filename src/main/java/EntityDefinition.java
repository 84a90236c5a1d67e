/**
 * Decodes definition records for an id from the media archive (group npcId, file 0) into three
 * parallel arrays: opcodes, int values and strings. Results go into a shared LRU cache of 128
 * entries. load, loadLegacy, loadAlt and loadCompact have the same body, so a change to the record
 * format must be made in all four. The class also holds unrelated static helpers: configure copies
 * scene settings into shared static fields, sampleLevel turns three interpolated height samples
 * into a clamped level, and updateNpcs reads entity entries from the client's bit buffer into the
 * players table.
 */
public class EntityDefinition extends ChainNode
{

	static LruCache	definitionCache	= new LruCache(128);

	EntityDefinition()
	{
	}

	static EntityDefinition load(int npcId)
	{
		// A cache hit returns the shared instance, so callers that change its arrays change them
		// for every later caller.
		EntityDefinition npcType = (EntityDefinition) definitionCache.get(npcId);

		if( null != npcType )
		{
			return npcType;
		}
		else
		{
			byte[] rawData = AppCanvas.mediaArchive.getFile(npcId, 0, 481502748);

			if( null == rawData )
			{
				// A missing file returns null and caches nothing, so a later call reads the
				// archive again.
				return null;
			}
			else
			{
				/**
				 * Trailer of 12 bytes: an int and four smart values
				 */
				npcType = new EntityDefinition();
				PacketBuffer buf = new PacketBuffer(rawData);
				// The trailer is read first because its int gives the size of the three arrays
				// before the records are decoded.
				buf.position = (buf.data.length - 12) * -367282635;
				int opcodeCount = buf.readInt(789281210);
				npcType.sizeX = buf.readUShortSmartB((byte) 1)
						* 1742940669;
				npcType.sizeZ = buf.readUShortSmartB((byte) 1)
						* -1649675053;
				npcType.sizeY = buf.readUShortSmartB((byte) 1)
						* 362819557;
				npcType.flags = buf.readUShortSmartB((byte) 1)
						* -258429445;
				// The position is rewound so the records are read from the start, after the
				// leading string.
				buf.position = 0;

				// Skip the leading string
				buf.readNullableString(-1968442031);
				npcType.opcodes = new int[opcodeCount];
				npcType.values = new int[opcodeCount];
				npcType.strings = new String[opcodeCount];

				// Records run until the read position reaches the 12-byte trailer, and each record
				// fills slot i of the arrays. The trailer count must be at least the number of
				// records, or the array write throws.
				for( int i = 0; 163998749 * buf.position < buf.data.length - 12; i++ )
				{
					int opcode = buf.readUShortSmartB((byte) 1);
					// Opcode 3 carries a string, and its values slot stays 0. Every other opcode
					// fills values and leaves its strings slot null.
					if( 3 == opcode )
					{
						npcType.strings[i] = buf
								.readStringNullable();
					}
					else if( opcode < 100 && 21 != opcode
							&& 38 != opcode && 39 != opcode )
					{
						npcType.values[i] = buf
								.readInt(183683742);
					}
					else
					{
						npcType.values[i] = buf
								.readUByteSimple(-1300586386);
					}
					npcType.opcodes[i] = opcode;
				}

				// The definition is cached only after a full decode, so a decode that throws
				// leaves no partial entry behind.
				definitionCache.put(npcType, npcId);
				return npcType;
			}
		}
	}

	static EntityDefinition loadLegacy(int npcId)
	{
		EntityDefinition npcType = (EntityDefinition) definitionCache.get(npcId);

		if( null != npcType )
		{
			return npcType;
		}
		else
		{
			byte[] rawData = AppCanvas.mediaArchive.getFile(npcId, 0, 481502748);

			if( null == rawData )
			{
				return null;
			}
			else
			{
				npcType = new EntityDefinition();
				PacketBuffer buf = new PacketBuffer(rawData);
				buf.position = (buf.data.length - 12) * -367282635;
				int recordCount = buf.readInt(1053412125);
				npcType.sizeX = buf.readUShortSmartB((byte) 1)
						* 1742940669;
				npcType.sizeZ = buf.readUShortSmartB((byte) 1)
						* -1649675053;
				npcType.sizeY = buf.readUShortSmartB((byte) 1)
						* 362819557;
				npcType.flags = buf.readUShortSmartB((byte) 1)
						* -258429445;
				buf.position = 0;

				// Skip the leading string
				buf.readNullableString(-1496106889);
				npcType.opcodes = new int[recordCount];
				npcType.values = new int[recordCount];
				npcType.strings = new String[recordCount];

				// Same record layout and opcode-to-width rules as load.
				for( int i = 0; 163998749 * buf.position < buf.data.length - 12; i++ )
				{
					int type = buf.readUShortSmartB((byte) 1);
					if( 3 == type )
					{
						npcType.strings[i] = buf
								.readStringNullable();
					}
					else if( type < 100 && 21 != type
							&& 38 != type && 39 != type )
					{
						npcType.values[i] = buf
								.readInt(-673299245);
					}
					else
					{
						npcType.values[i] = buf
								.readUByteSimple(1723166464);
					}
					npcType.opcodes[i] = type;
				}

				definitionCache.put(npcType, npcId);
				return npcType;
			}
		}
	}

	static EntityDefinition loadAlt(int npcId)
	{
		EntityDefinition npcType = (EntityDefinition) definitionCache.get(npcId);

		if( null != npcType )
		{
			return npcType;
		}
		else
		{
			byte[] rawData = AppCanvas.mediaArchive.getFile(npcId, 0, 481502748);

			if( null == rawData )
			{
				return null;
			}
			else
			{
				/**
				 * Trailer of 12 bytes: an int and four smart values
				 */
				npcType = new EntityDefinition();
				PacketBuffer buf = new PacketBuffer(rawData);
				buf.position = (buf.data.length - 12) * -367282635;
				int opcodeCount = buf.readInt(-1012024921);
				npcType.sizeX = buf.readUShortSmartB((byte) 1)
						* 1742940669;
				npcType.sizeZ = buf.readUShortSmartB((byte) 1)
						* -1649675053;
				npcType.sizeY = buf.readUShortSmartB((byte) 1)
						* 362819557;
				npcType.flags = buf.readUShortSmartB((byte) 1)
						* -258429445;
				buf.position = 0;

				buf.readNullableString(-1440659224);
				npcType.opcodes = new int[opcodeCount];
				npcType.values = new int[opcodeCount];
				npcType.strings = new String[opcodeCount];

				// Same record layout and opcode-to-width rules as load.
				for( int item = 0; 163998749 * buf.position < buf.data.length - 12; item++ )
				{
					int recordOffset = buf.readUShortSmartB((byte) 1);
					if( 3 == recordOffset )
					{
						npcType.strings[item] = buf
								.readStringNullable();
					}
					else if( recordOffset < 100 && 21 != recordOffset
							&& 38 != recordOffset && 39 != recordOffset )
					{
						npcType.values[item] = buf
								.readInt(-1538114648);
					}
					else
					{
						npcType.values[item] = buf
								.readUByteSimple(-957147174);
					}
					npcType.opcodes[item] = recordOffset;
				}

				definitionCache.put(npcType, npcId);
				return npcType;
			}
		}
	}

	static EntityDefinition loadCompact(int npcId)
	{
		EntityDefinition result = (EntityDefinition) definitionCache.get(npcId);

		if( null != result )
		{
			return result;
		}
		else
		{
			byte[] rawData = AppCanvas.mediaArchive.getFile(npcId, 0, 481502748);

			if( null == rawData )
			{
				return null;
			}
			else
			{
				result = new EntityDefinition();
				PacketBuffer buf = new PacketBuffer(rawData);
				buf.position = (buf.data.length - 12) * -367282635;
				int opCount = buf.readInt(-283957918);
				result.sizeX = buf.readUShortSmartB((byte) 1)
						* 1742940669;
				result.sizeZ = buf.readUShortSmartB((byte) 1)
						* -1649675053;
				result.sizeY = buf.readUShortSmartB((byte) 1)
						* 362819557;
				result.flags = buf.readUShortSmartB((byte) 1)
						* -258429445;
				buf.position = 0;

				buf.readNullableString(-1574464094);
				result.opcodes = new int[opCount];
				result.values = new int[opCount];
				result.strings = new String[opCount];

				// Same record layout and opcode-to-width rules as load.
				for( int i = 0; 163998749 * buf.position < buf.data.length - 12; i++ )
				{
					int v = buf.readUShortSmartB((byte) 1);
					if( 3 == v )
					{
						result.strings[i] = buf
								.readStringNullable();
					}
					else if( v < 100 && 21 != v && 38 != v
							&& 39 != v )
					{
						result.values[i] = buf
								.readInt(116540966);
					}
					else
					{
						result.values[i] = buf
								.readUByteSimple(-1868227504);
					}
					result.opcodes[i] = v;
				}

				definitionCache.put(result, npcId);
				return result;
			}
		}
	}

	protected static final int	SIZE_LIMIT	= 32;
	static ClippedRasterizer	cacheLoader;
	static ResourceRequest		pendingRequest;
	int							sizeX;
	int							sizeY;
	int[]						opcodes;
	int[]						values;
	String[]					strings;
	int							sizeZ;
	int							flags;

	/**
	 * Writes the archive and the scaled group, file, volume and start values into static fields of
	 * the scene classes, and sets the stage to a fixed value. The last parameter is not read.
	 */
	public static void configure( int startValue, FileArchive archive, int groupId, int fileId, int volume,
			boolean enabled, byte unused )
	{
		try
		{
			SceneController.stage = -1362899965;
			PendingScene.archive = archive;
			SceneConfig.value = groupId * -953434727;
			SceneController.delayTicks = fileId * -1610642119;
			SceneExtras.extra = volume * 1977248291;
			SceneFlags.active = enabled;
			SceneController.timerBase = startValue * 750404467;
		}
		catch( RuntimeException e )
		{
			throw ResourceIndex.wrapException(e, "q.k(" + ')');
		}
	}

	static final int sampleLevel( int x, int y, int guard )
	{
		try
		{
			// Three samples are taken at offset coordinates with scale arguments 4, 2 and 1. Each
			// sample is centred on 128, and the second and third are shifted right by 1 and 2,
			// because subtraction binds tighter than the shift.
			int real = WorldScene.interpolateHeight(45365 + x, y + 91923, 4, -1955838239);
			real -= 128;
			real += WorldScene.interpolateHeight(x + 10294, 37821 + y, 2, -1955838239)
					- 128 >> 1;
			real += WorldScene.interpolateHeight(x, y, 1, -1955838239) - 128 >> 2;
			// Example: if all three samples are 128, real is 0 and the level is 35. If the first
			// sample is 228 and the others are 128, real is 100, giving 65, which is clamped to
			// 60.
			int level = 35 + (int) ((double) real * 0.3D);

			// The result is kept in the range 10 to 60. When a clamp is needed and guard is at or
			// below the bound, IllegalStateException is thrown instead.
			if( level < 10 )
			{
				if( guard <= -585122684 )
				{
					throw new IllegalStateException();
				}
				level = 10;
			}
			else if( level > 60 )
			{
				if( guard <= -585122684 )
				{
					throw new IllegalStateException();
				}
				level = 60;
			}

			return level;
		}
		catch( RuntimeException e )
		{
			throw ResourceIndex.wrapException(e, "q.v(" + ')');
		}
	}

	/**
	 * Reads 11-bit player indices until index 2047 or until fewer than 11 bits remain. Bit access is
	 * ended on either exit.
	 */
	static final void updateNpcs( byte guard )
	{
		try
		{
			// Fields must be read in this fixed bit order: index, teleport flag, 5-bit delta,
			// 3-bit direction, 5-bit delta, update flag.
			BitBuffer inputBuffer = client.inBuffer;

			while( true )
			{
				if( inputBuffer.bitsAvailable(-902977745 * client.packetSize, (byte) -126) >= 11 )
				{
					int arrayIndex = inputBuffer.readBits(
							11, 2108245957);
					if( 2047 != arrayIndex )
					{
						boolean newcomer = false;
						// An empty slot gets a new Player, seeded from a stored snapshot when one
						// exists.
						if( null == client.players[arrayIndex] )
						{
							if( guard == 4 )
							{
								return;
							}
							client.players[arrayIndex] = new Player();
							newcomer = true;
							if( null != client.cachedAppearances[arrayIndex] )
							{
								if( guard == 4 )
								{
									throw new IllegalStateException();
								}
								client.players[arrayIndex]
										.decodeAppearance(client.cachedAppearances[arrayIndex], -630253810);
							}
						}

						// Each decoded index is recorded in playerIndices at a slot derived from
						// the updated playerCount.
						client.playerIndices[(client.playerCount -= 2081057181)
								* -1145726133
								- 1] = arrayIndex;
						Player pcp = client.players[arrayIndex];
						pcp.lastUpdateCycle = client.cycle
								* -1426049637;
						boolean teleport = inputBuffer.readBits(
								1, 2108245957) == 1;
						int changeX = inputBuffer.readBits(5, 2108245957);
						// The 5-bit deltas are two's complement. For example, 31 becomes -1, 16
						// becomes -16, and 15 stays 15.
						if( changeX > 15 )
						{
							if( guard == 4 )
							{
								throw new IllegalStateException();
							}
							changeX -= 32;
						}

						int level;
						int rowOffset = inputBuffer.readBits(
								3, 2108245957);
						// Three bits select the entry, so orientationTable needs at least 8 entries.
						level = client.orientationTable[rowOffset];

						// Only newly created players take the direction. Existing ones keep theirs.
						if( newcomer )
						{
							if( guard == 4 )
							{
								throw new IllegalStateException();
							}
							pcp.dirTarget = (pcp.facing = level
									* -385733173)
									* 48448263;
						}

						int changeZ = inputBuffer.readBits(
								5, 2108245957);
						if( changeZ > 15 )
						{
							changeZ -= 32;
						}

						boolean isMoving = 1 == inputBuffer.readBits(
								1, 2108245957);
						if( isMoving )
						{
							// Entries with the flag bit set are also queued in updateIndexes for a
							// later update pass.
							client.updateIndexes[1 * (client.updateCount += 1455393599)
									* -1959926593
									- 1] = arrayIndex;
						}

						// The second delta is added to the pathX base and the first to the pathY
						// base, so keep the read order and the argument order matched.
						pcp.moveToChecked(
								changeZ + Game.fileStore.pathX[0],
								changeX + Game.fileStore.pathY[0],
								teleport, (byte) -70);
						continue;
					}

					if( guard == 4 )
					{
						return;
					}
				}
				else if( guard == 4 )
				{
					throw new IllegalStateException();
				}

				// Ending bit access is reached both on the 2047 terminator and when fewer than 11
				// bits remain.
				inputBuffer.endBitAccess((byte) 9);
				return;
			}
		}
		catch( RuntimeException e )
		{
			throw ResourceIndex.wrapException(e, "q.be(" + ')');
		}
	}
}
