/**
 * Loads and memoizes SoundPatch objects from two FileArchives. Items from fallbackStore go through
 * ResourceLoader.load and decode. Items from primaryStore go through BundleLoader.open and
 * toPatch, and the loader waits in modelCache until it yields a patch. Both kinds share
 * modelIndex, keyed by a long packing group and file, where primary keys have bit 32 flipped so
 * the two cannot collide. The public getters resolve an id: if getGroupCount returns 1 it is file
 * id of group 0, else if getFileCount(id) returns 1 it is group id with file 0, else they throw. A
 * one-element budget array, when given, blocks new loads once budget[0] ≤ 0.
 */
public class ModelLoader {

	static IndexedBitmap	modelSource;
	FileArchive				primaryStore;
	/**
	 * Holds BundleLoaders opened from primaryStore that have not yet produced a patch, keyed like
	 * modelIndex. A loader whose toPatch returns null stays here, so a later call reuses it.
	 */
	EntryTable				modelCache;
	/**
	 * Holds every SoundPatch produced from either store, keyed by the packed group and file;
	 * entries with bit 32 set come from primaryStore.
	 */
	EntryTable				modelIndex;
	FileArchive				fallbackStore;
	static int				loadCount;
	public static final int VALUE_231	= 231;
	static final int		VALUE_20	= 20;

	/**
	 * Resolves id against primaryStore and loads through loadModelWithFlags. A non-zero arg throws
	 * IllegalStateException. When neither layout matches, a RuntimeException is thrown and
	 * wrapped.
	 */
	public SoundPatch getModel( int id, int[] budget, byte arg ) {
		try {
			if( primaryStore.getGroupCount(1942628696) == 1 ) {
				if( arg != 0 )
					throw new IllegalStateException();
				return loadModelWithFlags( 0, id, budget, -1381589921 );
			}

			if( primaryStore.getFileCount( id, -363583848 ) == 1 ) {
				if( arg != 0 )
					throw new IllegalStateException();
				return loadModelWithFlags( id, 0, budget, 2097496747 );
			}

			throw new RuntimeException();
		} catch( RuntimeException runtimeexception ) {
			throw ResourceIndex.wrapException( runtimeexception, "bd.a(" + ')' );
		}
	}

	/**
	 * Loads from fallbackStore with the same memoization as loadModelCached. arg must be
	 * -1282847421, or a cache hit or a non-null budget throws IllegalStateException.
	 */
	SoundPatch loadModelInternal( int group, int file, int[] budget,
			int arg ) {
		try {
			// For a group below 65536, the shifts rotate its low 16 bits left by 4; file is XORed
			// in and group << 16 fills the high half. For group 1 and file 5: 16 | 0 = 16, 5 ^ 16
			// = 21, and 21 | 65536 = 65557. The int result is then widened, so a group of 32768 or
			// more sign-extends into the long.
			long hash = ( ( file ^ ( ( group << 4 & 0xffff ) | ( group >>> 12 ) ) ) | ( group << 16 ) );
			SoundPatch model = ( SoundPatch ) modelIndex.get( hash );
			if( null != model ) {
				if( arg != -1282847421 )
					throw new IllegalStateException();
				return model;
			}

			if( budget != null ) {
				if( arg != -1282847421 )
					throw new IllegalStateException();
				// The budget check follows the lookup, so an exhausted budget still returns models
				// already cached and only blocks new decoding.
				if( budget[ 0 ] <= 0 ) {
					if( arg != -1282847421 )
						throw new IllegalStateException();
					return null;
				}
			}

			ResourceLoader resourceLoader = ResourceLoader.load(
					fallbackStore, group, file );
			// A null loader caches nothing, so a later call for the same item tries again.
			if( null == resourceLoader )
				return null;

			model = resourceLoader.decode();
			modelIndex.put( model, hash );
			if( null != budget ) {
				if( arg != -1282847421 )
					throw new IllegalStateException();
				// The budget may go negative: 100 left and a 150-sample patch leaves -50, so the
				// next uncached load returns null.
				budget[ 0 ] -= model.samples.length;
			}

			return ( model );
		} catch( RuntimeException runtimeexception ) {
			throw ResourceIndex.wrapException( runtimeexception, "bd.x(" + ')' );
		}
	}

	/**
	 * Same resolution as getModel, without the arg check or the exception wrapping.
	 */
	public SoundPatch getModelFromPrimary( int id, int[] budget ) {
		if( primaryStore.getGroupCount(1142396335) == 1 ) {
			return loadModelWithFlags(0, id, budget, -245593963);
		}
		if( primaryStore.getFileCount( id, -698661528 ) == 1 ) {
			return loadModelWithFlags( id, 0, budget, 971528497 );
		}
		throw new RuntimeException();
	}

	/**
	 * Resolves id against fallbackStore and loads through loadModelInternal; flag must be negative
	 * or IllegalStateException is thrown.
	 */
	public SoundPatch getModelFromFallback( int id, int[] budget, byte flag ) {
		try {
			if( fallbackStore.getGroupCount(1485946023) == 1 ) {
				if( flag >= 0 )
					throw new IllegalStateException();

				return loadModelInternal( 0, id, budget, -1282847421 );
			}

			if( fallbackStore.getFileCount( id, -1754641374 ) == 1 ) {
				if( flag >= 0 )
					throw new IllegalStateException();

				return loadModelInternal( id, 0, budget, -1282847421 );
			}

			throw new RuntimeException();
		} catch( RuntimeException runtimeexception ) {
			throw ResourceIndex.wrapException( runtimeexception, "bd.k(" + ')' );
		}
	}

	/**
	 * Switches the current song. An id of -1 while music is not suspended calls
	 * RateEstimator.resetEnvironment. A different id starts through EntityDefinition.configure,
	 * but only when the volume is non-zero and music is not suspended. currentSongId is updated
	 * even when nothing was started. An arg of 160 or more throws whenever either branch runs.
	 */
	static void setCurrentSelection( int i, short arg ) {
		try {
			if( i == -1 && !client.musicSuspended ) {
				if( arg >= 160 )
					throw new IllegalStateException();
				RateEstimator.resetEnvironment( 1901385722 );
			} else if( -1 != i && i != -258912241 * client.currentSongId ) {
				if( arg >= 160 )
					throw new IllegalStateException();
				if( 0 != 1400592053 * client.musicVolume ) {
					if( arg >= 160 )
						throw new IllegalStateException();
					if( !client.musicSuspended ) {
						EntityDefinition.configure(2,
								client.musicArchive, i, 0,
								client.musicVolume * 1400592053, false, (byte) -47 );
					}
				}
			}

			client.currentSongId = i * -347889937;
		} catch( RuntimeException runtimeexception ) {
			throw ResourceIndex.wrapException( runtimeexception, "bd.z(" + ')' );
		}
	}

	/**
	 * Same as getModelFromFallback, without the flag check or the wrapping.
	 */
	public SoundPatch getModelByIndex( int id, int[] budget ) {
		if( fallbackStore.getGroupCount(530006561) == 1 ) {
			return loadModelInternal(0, id, budget, -1282847421);
		}
		if( fallbackStore.getFileCount( id, 71162984 ) == 1 ) {
			return loadModelInternal( id, 0, budget, -1282847421 );
		}
		throw new RuntimeException();
	}

	/**
	 * Fallback-store load without the arg check of loadModelInternal. It returns a memoized patch
	 * first and null when budget[0] ≤ 0; otherwise it decodes, memoizes and charges the sample
	 * count to the budget.
	 */
	SoundPatch loadModelCached( int group, int file, int[] budget ) {
		long hash = ( ( file ^ ( ( group << 4 & 0xffff ) | ( group >>> 12 ) ) ) | ( group << 16 ) );
		
		SoundPatch model = ( SoundPatch ) modelIndex.get( hash );
		if( null != model ) 
			return model;
		
		if( budget != null && budget[ 0 ] <= 0 ) 
			return null;

		ResourceLoader resourceLoader = ResourceLoader.load( fallbackStore,
				group, file );
		if( null == resourceLoader ) {
			return null;
		}

		model = resourceLoader.decode();
		modelIndex.put( model, hash );

		if( null != budget ) 
			budget[ 0 ] -= model.samples.length;
		
		return model;
	}

	/**
	 * Same steps as loadModelCached.
	 */
	SoundPatch fetchModel( int group, int file, int[] budget ) {
		long hash = ( ( file ^ ( ( group << 4 & 0xffff ) | ( group >>> 12 ) ) ) | ( group << 16 ) );
		SoundPatch model = ( SoundPatch ) modelIndex.get( hash );
		
		if( null != model ) {
			return model;
		}
		
		if( budget != null && budget[ 0 ] <= 0 ) {
			return null;
		}

		ResourceLoader resourceLoader = ResourceLoader.load( fallbackStore,
				group, file );
		if( null == resourceLoader ) 
			return null;

		model = resourceLoader.decode();
		modelIndex.put( model, hash );

		if( null != budget ) {
			budget[ 0 ] -= model.samples.length;
		}

		return model;
	}

	/**
	 * Primary-store load, whose key has bit 32 flipped so it cannot match a fallback key. The
	 * BundleLoader is opened once and kept in modelCache. toPatch receives the budget itself, so
	 * this method subtracts nothing from it.
	 */
	SoundPatch loadModelWrapped( int group, int file, int[] budget ) {
		long hash = ( ( file ^ ( ( group << 4 & 0xffff ) | ( group >>> 12 ) ) ) | ( group << 16 ) ) ^ 0x100000000L;
		SoundPatch model = ( SoundPatch ) modelIndex.get( hash );
		if( model != null ) {
			return model;
		}

		if( null != budget && budget[ 0 ] <= 0 ) {
			return null;
		}

		BundleLoader sceneModelLoader = ( BundleLoader ) modelCache.get( hash );
		if( null == sceneModelLoader ) {
			sceneModelLoader = BundleLoader.open( primaryStore,
					group, file );

			if( null == sceneModelLoader ) {
				return null;
			}

			modelCache.put( sceneModelLoader, hash );
		}

		// A null patch returns null but leaves the loader cached, so the next call reuses it
		// instead of reopening it.
		model = sceneModelLoader.toPatch( budget );
		if( null == model ) 
			return null;

		// Once a patch exists, the loader is unlinked and the patch memoized, so later calls stop
		// at the modelIndex lookup.
		sceneModelLoader.unlink();
		modelIndex.put( model, hash );

		return model;
	}

	/**
	 * Same steps as loadModelWrapped.
	 */
	SoundPatch fetchWrappedModel( int group, int file, int[] budget ) {
		long hash = ( ( file ^ ( ( group << 4 & 0xffff ) | ( group >>> 12 ) ) ) | ( group << 16 ) ) ^ 0x100000000L;
		SoundPatch model = ( SoundPatch ) modelIndex.get( hash );
		if( model != null ) {
			return model;
		}

		if( null != budget && budget[ 0 ] <= 0 ) {
			return null;
		}

		BundleLoader bundleLoader = ( BundleLoader ) modelCache.get( hash );
		if( null == bundleLoader ) {
			bundleLoader = BundleLoader.open( primaryStore,
					group, file );

			if( null == bundleLoader ) {
				return null;
			}

			modelCache.put( bundleLoader, hash );
		}

		model = bundleLoader.toPatch( budget );
		if( null == model ) {
			return null;
		}

		bundleLoader.unlink();
		modelIndex.put( model, hash );
		return model;
	}

	/**
	 * Takes the fallback archive first and the primary second; both tables are created with 256 as
	 * their size argument.
	 */
	public ModelLoader( FileArchive fallback, FileArchive primary ) {
		try {
			modelCache = new EntryTable( 256 );
			modelIndex = new EntryTable( 256 );

			this.fallbackStore = fallback;
			this.primaryStore = primary;
		} catch( RuntimeException runtimeexception ) {
			throw ResourceIndex.wrapException( runtimeexception, "bd.<init>(" + ')' );
		}
	}

	/**
	 * Same resolution and loading as getModelByIndex.
	 */
	public SoundPatch getModelByKey( int key, int[] budget ) {
		if( fallbackStore.getGroupCount(1855687520) == 1 ) {
			return loadModelInternal( 0, key, budget, -1282847421 );
		}

		if( fallbackStore.getFileCount( key, -1104905944 ) == 1 ) {
			return loadModelInternal( key, 0, budget, -1282847421 );
		}

		throw new RuntimeException();
	}

	/**
	 * Same resolution and loading as getModelByIndex.
	 */
	public SoundPatch getModelByName( int nameHash, int[] budget ) {
		if( fallbackStore.getGroupCount(506411475) == 1 ) {
			return loadModelInternal( 0, nameHash, budget, -1282847421 );
		}

		if( fallbackStore.getFileCount( nameHash, -770505395 ) == 1 ) {
			return loadModelInternal( nameHash, 0, budget, -1282847421 );
		}

		throw new RuntimeException();
	}

	/**
	 * Same resolution and loading as getModelByIndex.
	 */
	public SoundPatch getModelByHash(int hash, int[] budget ) {
		if( fallbackStore.getGroupCount(1097212760) == 1 ) {
			return loadModelInternal(0, hash, budget, -1282847421);
		}

		if( fallbackStore.getFileCount( hash, -1838102634 ) == 1 ) {
			return loadModelInternal( hash, 0, budget, -1282847421 );
		}

		throw new RuntimeException();
	}

	/**
	 * Same steps as loadModelCached, including memoizing the result.
	 */
	SoundPatch loadModelUncached( int group, int file, int[] budget ) {
		long hash = ( ( file ^ ( ( group << 4 & 0xffff ) | ( group >>> 12 ) ) ) | ( group << 16 ) );
		SoundPatch model = ( SoundPatch ) modelIndex.get( hash );
		
		if( null != model ) 
			return model;
		
		if( budget != null && budget[ 0 ] <= 0 ) 
			return null;

		ResourceLoader resourceLoader = ResourceLoader.load( fallbackStore,
				group, file );
		if( null == resourceLoader ) 
			return null;
		
		model = resourceLoader.decode();
		modelIndex.put( model, hash );

		if( null != budget ) 
			budget[ 0 ] -= model.samples.length;
		
		return model;
	}

	/**
	 * Primary-store load with the steps of loadModelWrapped, plus a check that flags is greater
	 * than -1820337943. Otherwise IllegalStateException is thrown at the first branch reached.
	 */
	SoundPatch loadModelWithFlags( int group, int file, int[] budget,
			int flags ) {
		try {
			long hash = ( ( file ^ ( ( group << 4 & 0xffff ) | ( group >>> 12 ) ) ) | ( group << 16 ) ) ^ 0x100000000L;
			SoundPatch model = ( SoundPatch ) modelIndex.get( hash );
			
			if( model != null ) {
				if( flags <= -1820337943 )
					throw new IllegalStateException();
				
				return model;
			}

			if( null != budget ) {
				if( flags <= -1820337943 )
					throw new IllegalStateException();
				
				if( budget[ 0 ] <= 0 ) {
					if( flags <= -1820337943 )
						throw new IllegalStateException();
					
					return null;
				}
			}

			BundleLoader loader = ( BundleLoader ) modelCache.get( hash );
			if( null == loader ) {
				if( flags <= -1820337943 )
					throw new IllegalStateException();

				loader = BundleLoader.open( primaryStore, group,
						file );
				
				if( null == loader ) {
					if( flags <= -1820337943 )
						throw new IllegalStateException();
					
					return null;
				}

				modelCache.put( loader, hash );
			}

			model = loader.toPatch( budget );
			if( null == model ) {
				if( flags <= -1820337943 )
					throw new IllegalStateException();
				return null;
			}

			loader.unlink();
			modelIndex.put( model, hash );

			return model;
		} catch( RuntimeException runtimeexception ) {
			throw ResourceIndex.wrapException( runtimeexception, "bd.p(" + ')' );
		}
	}
}
