/*
 * Fetches a world table from a URL over several calls, and also lays out a popup menu, assembles
 * resource bundles and decodes sprites. loadTable is called repeatedly: the first call only
 * creates a ChunkStreamReader, and later calls poll it until data arrives. The data is then parsed
 * into GameState.entries, sorted, and marked loaded, and the reader is dropped. Any failure also
 * drops the reader, so the next call starts the fetch again. advance drives this from a button and
 * opens the list only once the table is in.
 */
import java.net.URL;

public class LoaderUtils
{

	String[]			strings;
	EntityDefinition	definition;
	int[]				values;
	static LoaderState	loaderState;
	/** The inventory component of the last clicked item option. */
	static SceneObjectDef tableCache;
	int					version;

	LoaderUtils()
	{
		try
		{
			// The version field is set to a fixed initial value on construction.
			version = -129610457;
		}
		catch( RuntimeException e )
		{
			throw ResourceIndex.wrapException(e, "r.<init>(" + ')');
		}
	}

	static void loadTable( int guard )
	{
		try
		{
			try
			{
				if( null == SceneLoader.instance )
				{
					SceneLoader.instance = new ChunkStreamReader(
							client.canvasHost, new URL(
									BufferedConnection.tableUrl ) );
				}
				else
				{
					byte[] data = SceneLoader.instance.readDataChecked((byte) 1);
					if( null != data )
					{
						if( guard <= 65280 )
						{
							throw new IllegalStateException();
						}
						PacketBuffer buffer2 = new PacketBuffer(
								data);
						GameState.entryCount = 415149509 * buffer2.readUShortSmartB((byte) 1);
						GameState.entries = new ClientBootstrap[GameState.entryCount * -1275836147];

						for( int i = 0; i < GameState.entryCount * -1275836147; i++ )
						{
							if( guard <= 65280 )
							{
								return;
							}
							ClientBootstrap entry = GameState.entries[i] = new ClientBootstrap();
							int v = buffer2.readUShortSmartB((byte) 1);
							// The low 15 bits give posX and bit 15 gives the active flag. For
							// example, 0x8005 yields 5 and true.
							entry.posX = (v & 32767) * 494778383;
							entry.active = 0 != (v & 32768);
							entry.label = buffer2
									.readStringNullable();
							entry.offsetA = buffer2
									.readUByteSimple(1382044114) * 2015195029;
							entry.posY = -460714597 * buffer2
									.readShortSignedB((byte) 40);
							// offsetB records the entry's position in the received order, and it
							// keeps that value after the sort below.
							entry.offsetB = 810920657 * i;
						}
						GraphicsUtil.quickSort(GameState.entries,
								0, GameState.entries.length - 1, GameState.primarySort,
								GameState.secondarySort,
								-1021093379);
						// The reader is cleared only after the table is marked loaded, so advance
						// stops calling loadTable from then on.
						GameState.tableLoaded = true;
						SceneLoader.instance = null;
					}
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
				// A failed fetch is printed and the reader dropped, so the next call creates a new
				// reader and retries from scratch.
				SceneLoader.instance = null;
			}
		}
		catch( RuntimeException e )
		{
			throw ResourceIndex.wrapException(e, "r.v(" + ')');
		}
	}

	/** The world-list button: carries the fetch on each call, and opens the list once it is in. */
	static void advance(int guard) {
		if (!GameState.tableLoaded) {
			loadTable(guard);
		}
		// The list opens on the same call in which the table finishes loading.
		GameState.worldSelectOpen = GameState.tableLoaded;
	}

	public static final int MAX_WIDTH = 41;
	public static final int MAX_CHILDREN = 84;
	final static int DEFAULT_LEVEL = 25;

	static final void layoutWindow(byte guard)
	{
		try
		{
			/**
			 * Find the widest entry
			 */
			int maxWidth = DefinitionLoader.boldFont.textWidth(Clock.headerText);

			for( int i = 0; i < client.menuOptionCount * -1887226901; i++ )
			{
				if( guard >= 1 )
				{
					throw new IllegalStateException();
				}
				int width = DefinitionLoader.boldFont.textWidth(
						ConfigTable.joinNameParts(i, 1576367718));
				if( width > maxWidth )
				{
					if( guard >= 1 )
					{
						return;
					}
					maxWidth = width;
				}
			}

			// The width is the widest of the bold header text and every option text, plus 8 pixels
			// of padding.
			maxWidth += 8;
			int height = client.menuOptionCount * 1756367557 + 21;
			int x = InputTracker.snapPressX * -1068200209 - maxWidth / 2;

			// The menu is centred on the press X position and then clamped to the 765-pixel width.
			// The right-edge clamp comes first, so a menu wider than 765 ends at x = 0. Example: a
			// press at 750 with width 100 gives x = 700, which becomes 665.
			if( x + maxWidth > 765 )
			{
				if( guard >= 1 )
				{
					throw new IllegalStateException();
				}
				x = 765 - maxWidth;
			}

			if( x < 0 )
			{
				if( guard >= 1 )
				{
					return;
				}
				x = 0;
			}

			int y = InputTracker.snapPressY * -2117256549;

			// Y starts at the press position and is clamped the same way against a height of 503,
			// again with 0 taking priority.
			if( y + height > 503 )
			{
				if( guard >= 1 )
				{
					throw new IllegalStateException();
				}
				y = 503 - height;
			}

			if( y < 0 )
			{
				if( guard >= 1 )
				{
					throw new IllegalStateException();
				}
				y = 0;
			}

			client.menuOpen = true;
			client.menuX = 656588173 * x;
			ModelLoader.loadCount = y * -1386369783;
			MenuState.menuWidth = maxWidth * 1808260125;
			SequenceState.sequence = -1788088233 * client.menuOptionCount - 449894094;
		}
		catch( RuntimeException e )
		{
			throw ResourceIndex.wrapException(e, "r.bw(" + ')');
		}
	}

	static ResourceIndex loadBundle(int type, int actorId)
	{
		try
		{
			// A cached bundle is returned at once. Otherwise one is built only when every part is
			// present.
			ResourceIndex bundle = (ResourceIndex)
					Animation.bundleCache.get(type);

			if( null != bundle )
			{
				if( actorId <= 277180599 )
				{
					throw new IllegalStateException();
				}
				return bundle;
			}
			else
			{
				FileArchive worldstate = NameHash.sharedCodeStream;
				FileArchive models = Animation.secondaryArchive;
				boolean isReady = true;
				int[] archiveIds = worldstate.getFileIndexArray(type, 2035603234);

				for( int i = 0; i < archiveIds.length; i++ )
				{
					if( actorId <= 277180599 )
					{
						throw new IllegalStateException();
					}
					// The first two bytes of each file form a big-endian group id in the secondary
					// archive. For example, 0x01 0x2C names group 300.
					byte[] bytes = worldstate.getFile(
							type,
							archiveIds[i],
							(short) 1510);
					if( null == bytes )
					{
						// A missing part marks the bundle not ready, but the loop still visits all
						// the remaining files.
						isReady = false;
					}
					else if( null == models.getFile(
							(bytes[0] & 255) << 8 | bytes[1] & 255, 0, (short) 29277) )
					{
						if( actorId <= 277180599 )
						{
							throw new IllegalStateException();
						}
						isReady = false;
					}
				}

				ResourceIndex loaded;
				if( !isReady )
				{
					if( actorId <= 277180599 )
					{
						throw new IllegalStateException();
					}
					loaded = null;
				}
				else
				{
					try
					{
						loaded = new ResourceIndex(
								worldstate, models, type, false);
					}
					catch( Exception e )
					{
						// A constructor failure is treated like missing data. The result is null
						// and nothing is cached, so a later call tries again.
						loaded = null;
					}
				}

				bundle = loaded;
				if( null != bundle )
				{
					if( actorId <= 277180599 )
					{
						throw new IllegalStateException();
					}
					Animation.bundleCache.put(
							bundle,
							type);
				}

				return bundle;
			}
		}
		catch( RuntimeException e )
		{
			throw ResourceIndex.wrapException(e, "r.n(" + ')');
		}
	}

	public static IndexedBitmap loadSpriteInfo(FileArchive cache, String fileName, String imageName, int actorId)
	{
		try
		{
			// The group is found by fileName and the child within it by imageName. prefetchModel
			// then decodes into shared static buffers of ModelLoader2.
			int revision = cache.getGroupId(fileName, 215576907);
			int metrics = cache.getChildIdByName(revision,
					imageName, -1291100581);

			IndexedBitmap bitmap;
			if( !ModelLoader2.prefetchModel(cache, revision, metrics) )
			{
				if( actorId <= 976907268 )
				{
					throw new IllegalStateException();
				}
				bitmap = null;
			}
			else
			{
				bitmap = new IndexedBitmap();
				bitmap.targetWidth = -505975127
						* ModelLoader2.revision;
				bitmap.targetHeight = -2055112345
						* ModelLoader2.subRevision;
				// The bitmap takes its first frame (index 0) from those shared arrays, along with
				// the palette and the pixel data.
				bitmap.offsetX = ModelLoader2.xCoords[0];
				bitmap.offsetY = ModelLoader2.yCoords[0];
				bitmap.width = ModelLoader2.zCoords[0];
				bitmap.height = ScriptRunner.spriteHeights[0];
				bitmap.palette = ModelLoader2.palette;
				bitmap.pixels = ModelLoader2.pixelData[0];
				// The shared decode buffers are cleared after the copy, so this step must stay
				// after every field is read.
				Actor2.clearCaches(1863779558);
			}

			return bitmap;
		}
		catch( RuntimeException e )
		{
			throw ResourceIndex.wrapException(e, "r.q(" + ')');
		}
	}
}
