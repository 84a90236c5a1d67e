/**
 * The main class: the game shell with the window, the loop, the game states and the client's
 * global state. Each area keeps its fields and methods in its own section below.
 */
public final class client extends java.applet.Applet {

	// ---- section: shell ----

	/** 0 start-up, 5 start-up over the title, 10 title, 20 logging in, 25 map load, 30 game, 40 reconnect. */
	static int gameState;
	/** Stage of the start-up loader (EntityDef.updateLoadingState). */
	static int loadStage;
	/** Logic cycles since the start. */
	static int cycle;
	/** Logic cycles run since the last frame was drawn. */
	static int elapsedCycles;
	/** Frames drawn in the last second. */
	static int fps;
	/** The task manager: sockets, threads, URL streams and host look-ups. */
	static AsyncLoader canvasHost;
	/** The shell component, for the page-script bridge. */
	static java.applet.Applet hostApplet;
	// The settings a web page used to give.
	static int worldId;
	static int primaryPort;
	static int currentPort;
	static int connectionMode;
	static boolean membersWorld;
	static boolean lowMemory;
	static int language;
	/** Mouse-wheel notches turned this cycle. */
	static int scrollDelta;
	/** Viewport point of the last Clock.worldToScreen, or -1. */
	static int screenX;
	static int screenY;
	/** Reset when the map load ends (ByteBlockWriter.setGameState); nothing reads them yet. */
	static int loginTicks;
	static int loginWait;
	static int loginRetry;
	static int loginBackoff;
	private static volatile boolean running = true;

	/**
	 * Starts the client. Options are --name=value arguments or client.name system properties:
	 * host (127.0.0.1), world (1), build (0 live, 1 rc, 2 wip, 3 buildlive), port and port2 (by
	 * build and world), members, lowmem, lang (0), worldlist (the world-list URL) and loginkey (the
	 * login key's public modulus in hexadecimal, for a server that holds another key).
	 */
	public static void main(String[] args) throws Exception {
		String host = option(args, "host", "127.0.0.1");
		int world = Integer.parseInt(option(args, "world", "1"));
		ReleaseChannel build = ReleaseChannel.findById(Integer.parseInt(option(args, "build", "0")));
		int mode = build.code * 45185369;
		worldId = world * -1022718401;
		connectionMode = mode * 18789179;
		primaryPort = Integer.parseInt(option(args, "port", "" + (mode == 0 ? 43594 : 40000 + world))) * 1156958663;
		RenderUtil.counter = Integer.parseInt(option(args, "port2", "" + (mode == 0 ? 443 : 50000 + world))) * -1166163699;
		currentPort = primaryPort * 2109000347;
		membersWorld = Boolean.parseBoolean(option(args, "members", "false"));
		lowMemory = Boolean.parseBoolean(option(args, "lowmem", "false"));
		language = Integer.parseInt(option(args, "lang", "0")) * -259514299;
		ServerConfig.hostLabel = host;
		BufferedConnection.tableUrl = option(args, "worldlist", "http://" + host + "/worldlist");
		GraphicsUtil.modulus = new java.math.BigInteger(option(args, "loginkey", GraphicsUtil.modulus.toString(16)), 16);

		canvasHost = new AsyncLoader();
		// The sound device of the fallback mixer, where Java Sound has none: a stand-in.
		canvasHost.dispatcher = new StandInSoundDevice();
		ReleaseChannel.dispatcher = Platform.createDefault();
		Game.initCache("client", build.label.toLowerCase(), 1, 16, (short) 1000);
		EventPump.environment = new Environment();
		EventPump.environment.path = "preferences.dat";
		ClientConfig.settings = EntityDef.loadFile((byte) 1);

		client shell = new client();
		hostApplet = shell;
		GameCanvas canvas = new GameCanvas(shell);
		AppCanvas.canvas = canvas;
		shell.setLayout(new java.awt.BorderLayout());
		shell.setPreferredSize(new java.awt.Dimension(765, 503));
		shell.add(canvas);
		ComponentBridge.pendingWidth = -378734127;
		ModelConfig.counter = -1282685857;
		Launcher.needsClear = true;
		EntityDef.spritePool = new FrameBuffer(765, 503);
		java.awt.Frame frame = new java.awt.Frame("Game client");
		frame.add(shell);
		frame.setResizable(false);
		frame.pack();
		frame.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				running = false;
			}
		});
		frame.setVisible(true);
		InputTracker.registerListeners(canvas);
		canvas.addKeyListener(InputEvents.instance);
		canvas.addFocusListener(InputEvents.instance);
		canvas.setFocusTraversalKeysEnabled(false);
		SceneObjectLoader.loader = ComponentBridge.createBridge();
		if (SceneObjectLoader.loader != null) {
			SceneObjectLoader.loader.attachHandlers(canvas);
		}
		canvas.requestFocus();

		long second = System.currentTimeMillis();
		int frames = 0;
		while (running) {
			for (int ticks = ReleaseChannel.dispatcher.combineAll(20, 1, Integer.MAX_VALUE); ticks > 0; ticks--) {
				tick();
			}
			draw();
			frames++;
			if (System.currentTimeMillis() - second >= 1000L) {
				fps = frames * 148896715;
				frames = 0;
				second += 1000L;
			}
		}

		if (DigitEnum.registry != null) {
			DigitEnum.registry.running = false;
		}
		if (SoundMixer.slotGroup != null) {
			for (SoundMixer player : SoundMixer.slotGroup.tasks.clone()) {
				if (player != null) {
					player.dispose(-1492807439);
				}
			}
		}
		// The disk worker finishes what is still queued (the fetched groups it writes) and stops; then
		// the cache files are closed.
		while (true) {
			synchronized (RequestWorker.requests) {
				if (RequestWorker.requests.first() == null) {
					break;
				}
			}
			ModelDefinition.sleep(10L);
		}
		RequestWorker.waitIdle();
		CameraZoom.dataFile.flushAndSync(0);
		CameraZoom.referenceIndexFile.flushAndSync(0);
		for (BufferedSeekStream file : CacheStore.indexFiles) {
			file.flushAndSync(0);
		}
		canvasHost.halt(0);
		InputTracker.clearInstance();
		frame.dispose();
	}

	/**
	 * Runs the sub-interface-change listener (set by script op 1424) of every component of an
	 * interface group; SincResampler.resetClientState calls it for the root interface after a
	 * sub-interface closes. The value is 1 at that call and is not otherwise used.
	 */
	static void applySound(SceneObjectDef[] components, int value, int guard) {
		for (SceneObjectDef component : components) {
			if (component.paramsDx != null) {
				ModelConfig event = new ModelConfig();
				event.loaderB = component;
				event.args = component.paramsDx;
				ScriptRunner.execute(event, 2045683092);
			}
		}
	}

	private static String option(String[] args, String name, String value) {
		for (String arg : args) {
			if (arg.startsWith("--" + name + "=")) {
				return arg.substring(name.length() + 3);
			}
		}
		return System.getProperty("client." + name, value);
	}

	/** One logic cycle: the input snapshots, then the work of the current game state. */
	private static void tick() {
		cycle += 1854144985;
		elapsedCycles += 444373043;
		InputTracker.snapshotPress();
		InputTracker.clickState += -1643010719;
		BufferedSeekStream.resetBookkeeping(847355914);
		scrollDelta = SceneObjectLoader.loader == null ? 0 : SceneObjectLoader.loader.queryState((short) 0) * -1530421829;
		int state = gameState * 70031595;
		if (state != 10) {
			// Keys typed outside the title screen go to the components' key listeners.
			synchronized (KeyboardQueue.lock) {
				int count = 0;
				for (int read = KeyboardQueue.readIndex * -1179606549; read != KeyboardQueue.writeIndex * -42657045; read = read + 1 & 127) {
					typedKeyCodes[count] = KeyboardQueue.keyCodes[read];
					typedKeyChars[count++] = KeyboardQueue.keyChars[read];
				}
				typedKeyCount = count * -1977168871;
				KeyboardQueue.readIndex = KeyboardQueue.writeIndex * -42657045 * -393642301;
			}
		}
		processCache();
		if (state == 0 || state == 5) {
			EntityDef.updateLoadingState(0);
		} else if (state == 10) {
			SettingsLoader.processInput(null, (byte) -2);
		} else if (state == 20 || state == 40) {
			Mob.handleLoginState(Integer.MAX_VALUE);
		} else if (state == 25) {
			SceneLoader2.rebuildScene(0);
		} else if (state == 30) {
			cycleCounter += 1080603383;
			if (rebootTimer * -2080338131 > 0) {
				rebootTimer += 1379559259;
			}
			processServerPackets();
			RenderUtil.updatePlayers((byte) -16);
			AnimationDefinition.refreshModels(-63241859);
			cycleScene();
			processInterfaces();
			processMenu();
			// The click cross shows its four frames over 20 cycles, then goes.
			if (clickTime != 0) {
				moveStep += 1512242284;
				if (moveStep * 210997087 >= 400) {
					clickTime = 0;
				}
			}
		}
		if (state >= 5) {
			processAudio();
		}
		if (state == 25 || state == 30) {
			flushOutput();
		}
	}

	/** Draws one frame of the current game state. */
	private static void draw() {
		int state = gameState * 70031595;
		if (state == 0) {
			GraphicsUtil.drawProgressBar(LoadingScreen.statusCode * 1652098817, LoadingScreen.statusText, null, (byte) 8);
		} else if (state == 5 || state == 10 || state == 20) {
			GameState.loadingPercent = LoadingScreen.statusCode * 1652098817 * -152568405;
			GameState.loadingText = LoadingScreen.statusText;
			SceneEntity.drawInterface(DefinitionLoader.boldFont, EntityDefinition.cacheLoader, Integer.MIN_VALUE);
		} else if (state == 30 || state == 40) {
			drawGame();
			drawInterfaces();
			drawMenu();
			if (state == 40) {
				SectorStore.drawTextBox(Clock.connectionLostMessage, false, (byte) 0);
			}
			try {
				java.awt.Graphics g = AppCanvas.canvas.getGraphics();
				EntityDef.spritePool.drawTo(g, 0, 0, 0);
				g.dispose();
			} catch (Exception e) {
				AppCanvas.canvas.repaint();
			}
		}
		elapsedCycles = 0;
	}

	/** The canvas forwards its repaints here; the next frame then redraws everything. */
	public void paint(java.awt.Graphics g) {
		fullRedraw = true;
	}

	public void update(java.awt.Graphics g) {
		fullRedraw = true;
	}


	// ---- section: net ----

	/** The outgoing packets, the incoming packet, and the login block. */
	static BitBuffer outBuffer = new BitBuffer(5000);
	static BitBuffer inBuffer = new BitBuffer(65536);
	static BitBuffer loginPacket = new BitBuffer(5000);
	// The login exchange (Mob.handleLoginState) and the account data of its reply.
	static int loginStep;
	static boolean loginActive;
	static int loginTimer;
	static int loginRetries;
	static int loginDelay;
	static boolean optionFlag;
	static int accountRank;
	static boolean accountFlag;
	static int zapMode;
	/** The packet being read (-1 none), its size, and the three packets before it. */
	static int packetOpcode = 478789593;
	static int packetSize;
	static int lastOpcode = -1031116303;
	static int secondLastOpcode = -545633223;
	static int thirdLastOpcode = -980200131;
	/** Cycles since a packet came in (reset at login), and the cycles since the last packet went out. */
	static int idlePacketTicks;
	static int keepAliveTicks;
	/** Set by the logout button; the client then logs out. */
	static int logoutTimer;
	static int flushCounter;
	static boolean connectionLost;
	/** The entities a player or NPC update removes, and those whose update masks follow. */
	static int[] removedNpcIndices = new int[1000];
	static int removedNpcCount;
	static int[] updateIndexes = new int[2048];
	static int updateCount;
	/** The last appearance block of each player index, for a player that comes back into view. */
	static PacketBuffer[] cachedAppearances = new PacketBuffer[2048];
	/** Session state that the login reset (CacheSession.resetClientState) starts anew. */
	static long idleTimestamp;
	static int sessionState;
	static boolean initialised;
	static long lastClickTime;
	/** The layer of each loc type in the zone packets: 0 wall, 1 wall decoration, 2 object, 3 floor decoration. */
	static final int[] objectGroups = {0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3};

	// Server packets (sizes in ReflectionLoader.argSizes). The zone packets 17, 33, 41, 107, 123,
	// 138, 159, 163, 192, 204 and 245 go to SoundMixer.handleServerPacket.
	static final int PACKET_GAME_MESSAGE = 6;
	static final int PACKET_CLOSE_INTERFACE = 7;
	static final int PACKET_VARP_LARGE = 8;
	static final int PACKET_FRIEND = 9;
	// State that only the server sets: hint arrow [type u8: 0 none, 1 NPC, 2 tile, 10 player]
	// [NPC or player index, or tile x u16][tile y u16][offset x u8][offset y u8][height / 2 u8]
	// (offsets and height in fine units, for a tile); ignore [CString name] (the answer to client
	// packet 188); friend-list status [u8: 2 loaded]; minimap state [u8]; chat modes [public u8]
	// [private u8][trade u8].
	static final int PACKET_HINT_ARROW = 158;
	static final int PACKET_IGNORE = 232;
	static final int PACKET_FRIEND_LIST_STATUS = 216;
	static final int PACKET_MINIMAP_STATE = 94;
	static final int PACKET_CHAT_MODES = 214;
	static final int PACKET_CLAN_CHANNEL = 39;
	static final int PACKET_RUN_ENERGY = 90;
	static final int PACKET_SKILL = 132;
	static final int PACKET_WEIGHT = 157;
	static final int PACKET_REBOOT_TIMER = 213;
	static final int PACKET_PLAYER_OPTION = 121;
	static final int PACKET_CAMERA_RESET = 3;
	static final int PACKET_CAMERA_SHAKE = 10;
	static final int PACKET_CAMERA_MOVE = 86;
	static final int PACKET_CAMERA_LOOK = 125;
	static final int PACKET_ZONE_BASE = 23;
	static final int PACKET_REGION = 42;
	static final int PACKET_REGION_INSTANCED = 43;
	static final int PACKET_PLAYER_UPDATE = 44;
	static final int PACKET_NPC_UPDATE = 45;
	static final int PACKET_INVENTORY = 50;
	static final int PACKET_INVENTORY_SLOTS = 60;
	static final int PACKET_INVENTORY_CLEAR = 70;
	static final int PACKET_PRIVATE_MESSAGE = 72;
	static final int PACKET_REFLECTION_CHECK = 73;
	static final int PACKET_ROOT_INTERFACE = 80;
	static final int PACKET_LOGOUT = 1;
	static final int PACKET_SOUND = 145;
	static final int PACKET_SONG = 148;
	static final int PACKET_VARP_SMALL = 186;
	static final int PACKET_OPEN_INTERFACE = 253;
	static final int PACKET_COMPONENT_FLAGS = 13;
	/** Client packet: the reply to a reflection check. */
	static final int PACKET_REFLECTION_REPLY = 2;

	/**
	 * Once a game cycle: reads and handles the packets that have fully arrived, then answers the
	 * reflection checks. A lost connection leads to state 40.
	 */
	static void processServerPackets() {
		if (logoutTimer != 0) {
			logout();
			return;
		}
		try {
			for (int count = 0; count < 100 && readPacket(); ++count) {
			}
		} catch (java.io.IOException e) {
			connectionLost = true;
		} catch (RuntimeException e) {
			CutsceneRunner.reportError("packet " + packetOpcode * -950063209 + " " + packetSize * -902977745, e, (byte) 0);
			logout();
			return;
		}
		if (connectionLost) {
			reconnect();
			return;
		}
		processReflectionChecks();
	}

	/** Reads one packet when it is all there and hands it to its handler. */
	static boolean readPacket() throws java.io.IOException {
		BufferedConnection socket = StringUtil.settings;
		if (socket == null) {
			return false;
		}
		int available = socket.available(0);
		if (available == 0) {
			return false;
		}
		if (packetOpcode * -950063209 == -1) {
			socket.read(inBuffer.data, 0, 1, (byte) 0);
			inBuffer.position = 0;
			int opcode = inBuffer.readOpcode();
			packetOpcode = opcode * -478789593;
			packetSize = ReflectionLoader.argSizes[opcode] * -908918833;
			--available;
		}
		if (packetSize * -902977745 == -1) {
			if (available == 0) {
				return false;
			}
			socket.read(inBuffer.data, 0, 1, (byte) 0);
			packetSize = (inBuffer.data[0] & 255) * -908918833;
			--available;
		}
		if (packetSize * -902977745 == -2) {
			if (available < 2) {
				return false;
			}
			socket.read(inBuffer.data, 0, 2, (byte) 0);
			inBuffer.position = 0;
			packetSize = inBuffer.readUShortSmartB((byte) 1) * -908918833;
			available -= 2;
		}
		int size = packetSize * -902977745;
		if (available < size) {
			return false;
		}
		inBuffer.position = 0;
		socket.read(inBuffer.data, 0, size, (byte) 0);
		int opcode = packetOpcode * -950063209;
		thirdLastOpcode = secondLastOpcode * -1253171721 * 980200131;
		secondLastOpcode = lastOpcode * 1876990191 * 545633223;
		lastOpcode = opcode * 1031116303;
		handlePacket(opcode);
		packetOpcode = 478789593;
		return true;
	}

	/** The handler of each server packet; the body is in inBuffer. */
	static void handlePacket(int opcode) {
		BitBuffer in = inBuffer;
		if (opcode == 17 || opcode == 33 || opcode == 41 || opcode == 107 || opcode == 123 || opcode == 138 || opcode == 159 || opcode == 163
				|| opcode == 192 || opcode == 204 || opcode == 245) {
			SoundMixer.handleServerPacket(0);
		} else if (opcode == PACKET_ZONE_BASE) {
			MenuEntryBuilder.zoneX = in.readUByteSimple(0) * -332219723;
			SceneRenderer.zoneY = in.readUByteSimple(0) * -1533186597;
		} else if (opcode == PACKET_REGION || opcode == PACKET_REGION_INSTANCED) {
			ChunkStreamReader.loadRegions(opcode == PACKET_REGION_INSTANCED, 801707094);
		} else if (opcode == PACKET_PLAYER_UPDATE) {
			SceneEntity.processUpdatePacket((short) 0);
		} else if (opcode == PACKET_NPC_UPDATE) {
			processNpcUpdate();
		} else if (opcode == PACKET_GAME_MESSAGE) {
			ActionSender.addChatEntry(0, "", in.readCString2(0), null, (byte) 0);
		} else if (opcode == PACKET_PRIVATE_MESSAGE) {
			String sender = in.readCString2(0);
			ActionSender.addChatEntry(3, sender, StringCodec.readString(in), null, (byte) 0);
		} else if (opcode == PACKET_FRIEND) {
			String name = in.readCString2(0);
			int world = in.readUShortSmartB((byte) 1);
			int rank = in.readUByteSimple(0);
			Friend friend = null;
			for (int i = 0; i < friendCount * -1145453023; ++i) {
				if (name.equals(friends[i].name)) {
					friend = friends[i];
				}
			}
			if (friend == null && friendCount * -1145453023 < friends.length) {
				friend = friends[friendCount * -1145453023] = new Friend();
				friend.name = name;
				friendCount += -953991711;
			}
			if (friend != null) {
				friend.world = world * -934584865;
				friend.rank = rank * 1238984205;
			}
			friendListState = -1761764066;
			friendListUpdateCycle = 1474447337 * cycleCounter;
		} else if (opcode == PACKET_HINT_ARROW) {
			hintArrowType = in.readUByteSimple(0) * -1024402469;
			int target = in.readUShortSmartB((byte) 1);
			hintArrowNpc = target * -2141467213;
			hintArrowPlayer = target * -204384337;
			hintArrowX = target * 1451995655;
			hintArrowY = in.readUShortSmartB((byte) 1) * 1792718193;
			hintArrowOffsetX = in.readUByteSimple(0) * 565133923;
			hintArrowOffsetY = in.readUByteSimple(0) * 1390611723;
			hintArrowHeight = in.readUByteSimple(0) * -1262911407;
		} else if (opcode == PACKET_IGNORE) {
			Friend ignored = ignores[ignoreCount * 1247171881] = new Friend();
			ignored.name = in.readCString2(0);
			ignoreCount += -1225582823;
			friendListUpdateCycle = 1474447337 * cycleCounter;
		} else if (opcode == PACKET_FRIEND_LIST_STATUS) {
			friendListState = in.readUByteSimple(0) * 1266601615;
			friendListUpdateCycle = 1474447337 * cycleCounter;
		} else if (opcode == PACKET_MINIMAP_STATE) {
			minimapState = in.readUByteSimple(0) * 950613285;
		} else if (opcode == PACKET_CHAT_MODES) {
			publicChatMode = in.readUByteSimple(0) * -776025105;
			TextUtils.privateChatMode = ConfigLookup.findDefinition(in.readUByteSimple(0), (byte) 37);
			tradeMode = in.readUByteSimple(0) * -2111901779;
		} else if (opcode == PACKET_CAMERA_MOVE) {
			ReleaseChannel.registryCount = in.readUByteSimple(0) * 276681337;
			SceneObjectLoader.frameCounter = in.readUByteSimple(0) * -2086156189;
			GameState.heightOffset = in.readUShortSmartB((byte) 1) * -177287535;
			CacheSession.baseStep = in.readUByteSimple(0) * -593225963;
			BufferedConnection.rate = in.readUByteSimple(0) * 1218966531;
			cinematicCamera = true;
		} else if (opcode == PACKET_CAMERA_LOOK) {
			ClientHooksB.focusX = in.readUByteSimple(0) * 2062713645;
			AnimationDefinition.nextId = in.readUByteSimple(0) * 105087483;
			Mob.sequenceCounter = in.readUShortSmartB((byte) 1) * -1932368931;
			WorldScene.seed = in.readUByteSimple(0) * 454286607;
			SlugSpriteUtil.nyCounter = in.readUByteSimple(0) * 1714953455;
			cinematicCamera = true;
		} else if (opcode == PACKET_CAMERA_SHAKE) {
			int type = in.readUByteSimple(0);
			cameraShaking[type] = true;
			shakeJitter[type] = in.readUByteSimple(0);
			shakeAmplitude[type] = in.readUByteSimple(0);
			shakeSpeed[type] = in.readUByteSimple(0);
			shakeCycle[type] = 0;
		} else if (opcode == PACKET_CAMERA_RESET) {
			cinematicCamera = false;
			for (int i = 0; i < 5; ++i) {
				cameraShaking[i] = false;
			}
		} else if (opcode == PACKET_PLAYER_OPTION) {
			int slot = in.readUByteSimple(0);
			playerActionPriority[slot] = in.readUByteSimple(0) == 1;
			String action = in.readCString2(0);
			playerActions[slot] = action.length() == 0 ? null : action;
		} else if (opcode == PACKET_SKILL) {
			int skill = in.readUByteSimple(0);
			skillLevels[skill] = in.readUByteSimple(0);
			skillExperience[skill] = in.readInt(0);
			skillBaseLevels[skill] = 1;
			for (int i = 0; i < 98; ++i) {
				if (skillExperience[skill] >= GameMath.experienceTable[i]) {
					skillBaseLevels[skill] = i + 2;
				}
			}
			changedStats[statChangeCount * 1651133061 & 31] = skill;
			statChangeCount += 2078023245;
		} else if (opcode == PACKET_RUN_ENERGY) {
			runEnergy = in.readUByteSimple(0) * -1376978983;
			tradeUpdateCycle = cycleCounter * 521693181;
		} else if (opcode == PACKET_WEIGHT) {
			weight = in.readShortSignedB((byte) 1) * -807513641;
			tradeUpdateCycle = cycleCounter * 521693181;
		} else if (opcode == PACKET_REBOOT_TIMER) {
			rebootTimer = in.readUShortSmartB((byte) 1) * -1379559259;
			tradeUpdateCycle = cycleCounter * 521693181;
		} else if (opcode == PACKET_CLAN_CHANNEL) {
			String owner = in.readCString2(0);
			String channel = in.readCString2(0);
			SceneObjectLoader.minKickRank = in.readByte((byte) 0);
			int count = in.readUByteSimple(0);
			ClanSettings.localRank = -1;
			ClanChat.Member[] members = new ClanChat.Member[count];
			for (int i = 0; i < count; ++i) {
				ClanChat.Member member = members[i] = new ClanChat.Member();
				member.name = in.readCString2(0);
				member.world = in.readUShortSmartB((byte) 1) * 155097885;
				member.rank = in.readByte((byte) 0);
				if (member.name.equalsIgnoreCase(Game.fileStore.name)) {
					ClanSettings.localRank = member.rank;
				}
			}
			clanOwnerName = owner;
			clanChannelName = channel.length() == 0 ? null : channel;
			CounterHolder.activeSession = clanChannelName;
			ClanChat.members = members;
			ScriptInterpreter.clanMemberCount = count * 1150595525;
			clanChatUpdateCycle = cycleCounter * -678305999;
		} else if (opcode == PACKET_VARP_SMALL || opcode == PACKET_VARP_LARGE) {
			int id = in.readUShortSmartB((byte) 1);
			int value = opcode == PACKET_VARP_SMALL ? in.readByte((byte) 0) : in.readInt(0);
			PackedBits.primaryTable[id] = value;
			if (PackedBits.secondaryTable[id] != value) {
				PackedBits.secondaryTable[id] = value;
				ScriptInterpreter.applyVarp(id, 0);
			}
		} else if (opcode == PACKET_INVENTORY || opcode == PACKET_INVENTORY_SLOTS) {
			// The old-style grid that shows the container (-1 none) gets the items too.
			int component = in.readInt(0);
			SceneObjectDef grid = component == -1 ? null : SceneObjectDef.getDefinition(component);
			int container = in.readUShortSmartB((byte) 1);
			if (opcode == PACKET_INVENTORY) {
				CacheSession.clearGroupTable(container, (byte) 0);
				if (grid != null) {
					java.util.Arrays.fill(grid.swapDa, 0);
					java.util.Arrays.fill(grid.swapDu, 0);
				}
			}
			for (int i = 0; in.position * 163998749 < packetSize * -902977745; ++i) {
				int slot = opcode == PACKET_INVENTORY ? i : in.readUShortSmartB((byte) 1);
				int item = in.readUShortSmartB((byte) 1) - 1;
				int amount = in.readUByteSimple(0);
				if (amount == 255) {
					amount = in.readInt(0);
				}
				ScriptRunner.setSlotEntry(container, slot, item, amount);
				if (grid != null) {
					grid.swapDa[slot] = item + 1;
					grid.swapDu[slot] = amount;
				}
			}
			if (grid != null) {
				Bzip2State.markDirty(grid, (byte) 0);
			}
			changedItems[itemChangeCount * 34939371 & 31] = container;
			itemChangeCount += -2034172221;
		} else if (opcode == PACKET_INVENTORY_CLEAR) {
			int container = in.readUShortSmartB((byte) 1);
			CacheSession.clearGroupTable(container, (byte) 0);
			changedItems[itemChangeCount * 34939371 & 31] = container;
			itemChangeCount += -2034172221;
		} else if (opcode == PACKET_ROOT_INTERFACE) {
			int group = in.readUShortSmartB((byte) 1);
			activeGroupId = group * 259305723;
			MenuBuilder.runGroupScripts(group, -288497491);
			fullRedraw = true;
		} else if (opcode == PACKET_OPEN_INTERFACE) {
			int parent = in.readInt(0);
			int group = in.readUShortSmartB((byte) 1);
			int type = in.readUByteSimple(0);
			SceneObjectLoader open = (SceneObjectLoader) openInterfaces.get(parent);
			if (open != null) {
				SincResampler.resetClientState(open, open.pending * 107908481 != group, 813315196);
			}
			open = new SceneObjectLoader();
			open.pending = group * 1969730177;
			open.counter = type * -2031890387;
			openInterfaces.put(open, parent);
			SceneObjectDef component = SceneObjectDef.getDefinition(parent);
			if (component != null) {
				Bzip2State.markDirty(component, (byte) 0);
			}
			MenuBuilder.runGroupScripts(group, -288497491);
		} else if (opcode == PACKET_COMPONENT_FLAGS) {
			// The click mask of a component's children first..last (-1 the component itself),
			// read by WidgetConfig.getFlags; dropped with the group (ModelDefinition.removeByKey).
			int component = in.readInt(0);
			int first = in.readShortSignedB((byte) 1);
			int last = in.readShortSignedB((byte) 1);
			int flags = in.readInt(0);
			for (int child = first; child <= last; ++child) {
				BaseRecord entry = new BaseRecord() {
				};
				entry.slot = flags;
				nodeList.put(entry, ((long) component << 32) + ((long) child & 0xFFFFFFFFL));
			}
		} else if (opcode == PACKET_CLOSE_INTERFACE) {
			SceneObjectLoader open = (SceneObjectLoader) openInterfaces.get(in.readInt(0));
			if (open != null) {
				SincResampler.resetClientState(open, true, 813315196);
			}
		} else if (opcode == PACKET_SOUND) {
			int id = in.readUShortSmartB((byte) 1);
			int loops = in.readUByteSimple(0);
			int delay = in.readUShortSmartB((byte) 1);
			GzipDecompressor.queueEvent(id, loops, delay, -1139445741);
		} else if (opcode == PACKET_SONG) {
			int song = in.readUShortSmartB((byte) 1);
			ModelLoader.setCurrentSelection(song == 65535 ? -1 : song, (short) 0);
		} else if (opcode == PACKET_REFLECTION_CHECK) {
			ReflectionLoader.readReflectionTable(in, packetSize * -902977745, (byte) 15);
		} else if (opcode == PACKET_LOGOUT) {
			logout();
		} else {
			throw new RuntimeException("" + opcode);
		}
	}

	/** The NPC update: the known NPCs' movement, the NPCs added, their update masks, then the removals. */
	static void processNpcUpdate() {
		removedNpcCount = 0;
		updateCount = 0;
		WindowSupport.syncActorFlags(0);
		NpcUpdater.updateEntities(0);
		Actor.readUpdateMasks(0);
		for (int i = 0; i < removedNpcCount * 1072696357; ++i) {
			int index = removedNpcIndices[i];
			if (npcs[index].lastUpdateCycle * 486198859 != cycle * -1852805527) {
				npcs[index] = null;
			}
		}
	}

	/**
	 * Performs the reflection checks the server asked for and sends the reply: the request id,
	 * then per check a status byte (0 done, or the negative error code) and, for a done check
	 * that reads something, an int (a field's value, a member's modifiers, or a method's int
	 * result).
	 */
	static void processReflectionChecks() {
		ReflectionEntries entries = (ReflectionEntries) ReflectionLoader2.pending.takeFirst();
		if (entries == null) {
			return;
		}
		entries.unlink();
		outBuffer.writeOpcode(PACKET_REFLECTION_REPLY, (byte) 0);
		outBuffer.writeShort(0, (byte) 0);
		int start = outBuffer.position * 163998749;
		outBuffer.writeIntBE(entries.requestId * -1089424729, (byte) 0);
		for (int i = 0; i < entries.count * 636467489; ++i) {
			if (entries.errorCodes[i] != 0) {
				outBuffer.writeByte(entries.errorCodes[i], (byte) 0);
				continue;
			}
			try {
				int kind = entries.kinds[i];
				int value = 0;
				if (kind == 0) {
					java.lang.reflect.Field field = entries.fields[i];
					field.setAccessible(true);
					value = field.getInt(null);
				} else if (kind == 1) {
					java.lang.reflect.Field field = entries.fields[i];
					field.setAccessible(true);
					field.setInt(null, entries.fieldValues[i]);
				} else if (kind == 2) {
					value = entries.fields[i].getModifiers();
				} else if (kind == 3) {
					java.lang.reflect.Method method = entries.methods[i];
					byte[][] blobs = entries.methodArguments[i];
					Object[] arguments = new Object[blobs.length];
					for (int j = 0; j < blobs.length; ++j) {
						arguments[j] = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(blobs[j])).readObject();
					}
					method.setAccessible(true);
					Object result = method.invoke(null, arguments);
					value = result instanceof Number ? ((Number) result).intValue() : 0;
				} else if (kind == 4) {
					value = entries.methods[i].getModifiers();
				}
				outBuffer.writeByte(0, (byte) 0);
				if (kind != 1) {
					outBuffer.writeIntBE(value, (byte) 0);
				}
			} catch (Throwable e) {
				outBuffer.writeByte(-10, (byte) 0);
			}
		}
		outBuffer.writeShortAt(outBuffer.position * 163998749 - start, 0);
	}

	/** Once a cycle in states 25 and 30: sends the outgoing packets, or a keep-alive (105) when nothing went out for 50 cycles. */
	static void flushOutput() {
		BufferedConnection socket = StringUtil.settings;
		if (socket == null || connectionLost) {
			return;
		}
		if (outBuffer.position * 163998749 == 0 && ++keepAliveTicks >= 50) {
			outBuffer.writeOpcode(105, (byte) 0);
		}
		if (outBuffer.position * 163998749 > 0) {
			try {
				socket.write(outBuffer.data, 0, outBuffer.position * 163998749, (byte) 0);
				outBuffer.position = 0;
				keepAliveTicks = 0;
			} catch (java.io.IOException e) {
				connectionLost = true;
			}
		}
	}

	/** A lost connection: the login exchange runs again in state 40 and resumes the session. */
	static void reconnect() {
		connectionLost = false;
		outBuffer.position = 0;
		packetOpcode = 478789593;
		loginStep = 0;
		loginRetries = 0;
		ByteBlockWriter.setGameState(40, (byte) 62);
	}

	/** Closes the game connection and returns to the title screen. */
	static void logout() {
		if (StringUtil.settings != null) {
			StringUtil.settings.close(0);
			StringUtil.settings = null;
		}
		logoutTimer = 0;
		connectionLost = false;
		outBuffer.position = 0;
		packetOpcode = 478789593;
		loginStep = 0;
		loginRetries = 0;
		ByteBlockWriter.setGameState(10, (byte) 62);
	}

	// ---- section: cache ----

	/** The update-service connection being opened: 0 idle, 1 socket requested, 2 handshake sent. */
	static int updateStep;
	static SharedState updateSocket;
	static BufferedConnection updateConnection;
	/** Cycles spent in the current step, or cycles left to wait after a failure when negative. */
	static int updateTimer;
	/** Handshake type of the update service; its one-byte reply is 0 when accepted. */
	static final int UPDATE_HANDSHAKE = 15;

	/**
	 * Once a cycle: keeps the update service connected, runs the transfer pump, and hands the
	 * disk worker's finished reads to their archives.
	 */
	static void processCache() {
		connectUpdateService();
		SceneObjectLoader.processQueue(0);
		while (true) {
			ResourceEntry entry;
			synchronized (RequestWorker.requests) {
				entry = (ResourceEntry) RequestWorker.pending.takeFirst();
				if (entry == null) {
					break;
				}
				entry.unlink();
			}
			entry.sink.handleSegmentResponse(entry.header, (int) entry.key, entry.data, false, 0);
		}
	}

	/** The update-service connection: socket, handshake [15] and reply 0, then the XOR key [4, key, 0, 0]. */
	static void connectUpdateService() {
		if (ResourcePump.connection != null) {
			return;
		}
		if (updateTimer < 0) {
			++updateTimer;
			return;
		}
		try {
			if (updateStep == 0) {
				updateSocket = canvasHost.submitSocketConnect(ServerConfig.hostLabel, currentPort * -1924755499, 0);
				updateTimer = 0;
				updateStep = 1;
			}
			if (updateStep == 1) {
				if (updateSocket.status == 2) {
					throw new java.io.IOException();
				}
				if (updateSocket.status == 1) {
					updateConnection = new BufferedConnection((java.net.Socket) updateSocket.result, canvasHost);
					updateSocket = null;
					PacketBuffer handshake = new PacketBuffer(4);
					handshake.writeByte(UPDATE_HANDSHAKE, (byte) 0);
					updateConnection.write(handshake.data, 0, 1, (byte) 0);
					updateTimer = 0;
					updateStep = 2;
				}
			}
			if (updateStep == 2 && updateConnection.available(0) > 0) {
				if (updateConnection.read(0) != 0) {
					throw new java.io.IOException();
				}
				if (ResourcePump.xorKey != 0) {
					PacketBuffer key = new PacketBuffer(4);
					key.writeByte(4, (byte) 0);
					key.writeByte(ResourcePump.xorKey, (byte) 0);
					key.writeShort(0, (byte) 0);
					updateConnection.write(key.data, 0, 4, (byte) 0);
				}
				requeueTransfers();
				ResourcePump.connection = updateConnection;
				updateConnection = null;
				updateStep = 0;
				return;
			}
			if (++updateTimer > 1500) {
				throw new java.io.IOException();
			}
		} catch (java.io.IOException e) {
			if (updateConnection != null) {
				updateConnection.close(0);
				updateConnection = null;
			}
			updateSocket = null;
			updateStep = 0;
			updateTimer = -250;
		}
	}

	/** A new connection starts clean: requests that were in flight on the old one are queued again. */
	static void requeueTransfers() {
		ResourcePump.receiveBuffer.position = 0;
		ResourcePump.pendingBuffer = null;
		ResourcePump.transferPos = 0;
		ResourcePump.idleTicks = 0;
		ScriptInterpreter.scriptState = null;
		for (ListNode node = ResourcePump.activeEntries.first(); node != null; node = ResourcePump.activeEntries.next()) {
			ResourcePump.requestQueue.put(node, node.key);
			ResourcePump.primaryPending -= 1710608001;
			ResourcePump.primarySent -= -1230366227;
		}
		for (ListNode node = ResourcePump.highQueue.first(); node != null; node = ResourcePump.highQueue.next()) {
			ResourcePump.lowQueue.put(node, node.key);
			ResourcePump.waitQueue.linkFirst((TileLoader) node);
			ResourcePump.secondaryPending -= 846991433;
			ResourcePump.secondarySent -= 211987501;
		}
	}

	// ---- section: render ----

	// ---- section: scene ----

	/** The collision maps of the 4 planes (made at start-up stage 0). */
	static CollisionMap[] collisionMaps = new CollisionMap[4];
	/** Tile coordinates of the scene's corner in the world; stored times 876194809. */
	static int regionBaseX;
	/** The region is built from chunks (instanceTiles: plane << 24 | x << 14 | y << 3 | rotation << 1, or -1). */
	static boolean instanced;
	static int[][][] instanceTiles = new int[4][13][13];
	/** The plane a low-detail scene is built for; stored times -971078875. */
	static int currentPlane;
	/** The plane the minimap image shows; stored times -166136735 (-1: redraw). */
	static int planeKey;
	/** Map files still missing (stored times 1870544475) and why the map waits (1 files, 2 models; times -1698954637). */
	static int loadCounter;
	static int loadStatus;
	static int loadPhase;
	static int pendingModelCount;
	/** Loc changes waiting or applied (SlugSpriteUtil), ground items, projectiles and spot animations. */
	static NodeList pendingSpawns = new NodeList();
	static NodeList[][][] groundItems = new NodeList[4][104][104];
	static NodeList projectiles = new NodeList();
	static NodeList graphicsObjects = new NodeList();
	/** Scene frames drawn; stored times -360589557. */
	static int drawCycle;
	/** The scene frame that last drew a player or npc at each tile centre (one per tile a frame). */
	static int[][] tileCycles = new int[104][104];
	/** Map-function icons of the minimap: count (stored times -107659479), sprites and tiles. */
	static int pathCount;
	static CacheModel[] mapIcons = new CacheModel[1000];
	static int[] mapIconX = new int[1000];
	static int[] mapIconY = new int[1000];
	/** The camera: server-driven when cinematic; pitch target (times 1168790307) and the terrain floor of the pitch (times 263284899, in 1/256). */
	static boolean cinematicCamera;
	static int cameraPitchTarget = 128 * 1168790307;
	static int terrainPitchLimit;
	/** Camera yaw (stored times 2059235427) and its angle offset (times 1232355375). */
	static int cameraYaw;
	static int cameraAngleOffset;
	/** Random camera offsets chosen at login (stored times -353161781 and -2006051355). */
	static int cameraOffsetX;
	static int cameraOffsetY;
	static boolean[] cameraShaking = new boolean[5];
	static int[] shakeJitter = new int[5];
	static int[] shakeAmplitude = new int[5];
	static int[] shakeSpeed = new int[5];
	static int[] shakeCycle = new int[5];
	/** Minimap turn (stored times 260043991) and zoom (times 2036732775) offsets, and its state (read times 1694359213). */
	static int minimapRotation;
	static int minimapZoom;
	static int minimapState;
	/** A flag sent with a minimap walk (read times -735985831). */
	static int minimapClickFlag;

	/**
	 * The scene's work for one client cycle in game state 30 (in state 25 SceneLoader2.rebuildScene
	 * builds the map once its files and loc models are in, then enters state 30): the camera
	 * shakes take a step, the scripted camera takes a step, or the arrow keys turn the camera, and
	 * the pending loc changes of the zone packets are applied.
	 */
	static void cycleScene() {
		if (gameState * 70031595 == 30) {
			for (int i = 0; i < 5; ++i) {
				++shakeCycle[i];
			}
			if (cinematicCamera) {
				GameMath.updateCamera(0);
			} else {
				turnCamera();
			}
			applyPendingSpawns();
		}
	}

	/**
	 * Draws one frame of the game: the 3D view with the camera on the local player, the walk to
	 * a tile clicked with "Walk here", and the minimap.
	 */
	static void drawGame() {
		int state = gameState * 70031595;
		if (state != 30 && state != 40) {
			return;
		}
		followCamera();
		// With a root interface open, its game view and minimap components draw them.
		boolean root = activeGroupId * 1999755827 != -1;
		if (!root) {
			WorldScene.drawScene(4, 4, 512, 334, 0);
		}
		if (Scene.clickedTileX != -1) {
			if (MapPathFinder.findPath(Game.fileStore.pathX[0], Game.fileStore.pathY[0], Scene.clickedTileX,
					Scene.clickedTileY, true, 0, 0, 0, 0, 0, 0, 0)) {
				destX = 1872549719 * InputTracker.snapPressX;
				destY = -1421600435 * InputTracker.snapPressY;
				clickTime = 804029862;
				moveStep = 0;
			}
			Scene.clickedTileX = -1;
		}
		SceneLoader.refreshScene(1644068452);
		if (!root) {
			// The minimap keeps the last component rectangle slot, dirty so its frame is drawn too.
			widgetRectDirty[widgetRectDirty.length - 1] = true;
			ResourceIndex.drawMinimap(550, 4, widgetRectDirty.length - 1, 0);
		}
	}

	/** The arrow keys turn the camera (left/right: yaw) and tilt it (up/down: pitch 128..383). */
	static void turnCamera() {
		int yaw = cameraYaw * -163016373;
		if (InputEvents.heldFlags[96]) {
			yaw += 24;
		}
		if (InputEvents.heldFlags[97]) {
			yaw -= 24;
		}
		cameraYaw = (yaw & 2047) * 2059235427;
		int pitch = cameraPitchTarget * -1277987701;
		if (InputEvents.heldFlags[98]) {
			pitch = Math.min(pitch + 4, 383);
		}
		if (InputEvents.heldFlags[99]) {
			pitch = Math.max(pitch - 4, 128);
		}
		cameraPitchTarget = pitch * 1168790307;
	}

	/**
	 * Moves the camera focus a quarter of the way to the local player (at once when far), and
	 * keeps the pitch above the terrain rising within two tiles of it.
	 */
	static void followCamera() {
		Player local = Game.fileStore;
		if (local == null || cinematicCamera) {
			return;
		}
		int targetX = local.fineX * 463876355;
		int targetY = local.fineY * 1716044407;
		int focusX = AnimationDefinition.loadedCount * 1537556889;
		int focusY = ItemDefinition.focusY * -227801757;
		if (Math.abs(targetX - focusX) > 500 || Math.abs(targetY - focusY) > 500) {
			focusX = targetX;
			focusY = targetY;
		} else {
			focusX += (targetX - focusX) / 4;
			focusY += (targetY - focusY) / 4;
		}
		AnimationDefinition.loadedCount = focusX * 1213760169;
		ItemDefinition.focusY = focusY * 1101898827;
		int plane = AsyncLoader.instanceCount * 2108245957;
		int ground = GameCanvas.sampleHeight(focusX, focusY, plane, -1662454482);
		int rise = 0;
		for (int x = (focusX >> 7) - 2; x <= (focusX >> 7) + 2; x++) {
			for (int y = (focusY >> 7) - 2; y <= (focusY >> 7) + 2; y++) {
				if (x >= 0 && y >= 0 && x < 104 && y < 104) {
					rise = Math.max(rise, ground - MapRegionLoader.tileHeights[plane][x][y]);
				}
			}
		}
		terrainPitchLimit = Math.min(rise * 192, 98048) * 263284899;
	}

	/**
	 * Applies the loc changes of the zone packets (SlugSpriteUtil). The delay counts down to 0,
	 * when the new loc goes in (then -1); a duration counting down to 0 puts the previous loc
	 * back and drops the change; -1 keeps it (a rebuild then applies it again).
	 */
	static void applyPendingSpawns() {
		for (SlugSpriteUtil change = (SlugSpriteUtil) pendingSpawns.first(); change != null; change = (SlugSpriteUtil) pendingSpawns.next()) {
			int plane = change.plane * -759280805;
			int x = change.tileX * 713386563;
			int y = change.tileY * 361454267;
			int layer = change.layer * -1636215407;
			if (change.duration * -37990827 > 0) {
				change.duration += 1405731075;
			}
			if (change.duration * -37990827 == 0) {
				int id = change.previousId * 94579505;
				int type = change.previousType * -797188369;
				if (id < 0 || SceneEntity.isValidTarget(id, type, 0)) {
					placeLoc(plane, x, y, layer, id, type, change.previousRotation * 760500305);
					change.unlink();
				}
				continue;
			}
			if (change.delay * 213765245 > 0) {
				change.delay += 575992619;
			}
			if (change.delay * 213765245 == 0) {
				int id = change.id * -1129746961;
				int type = change.type * 706523029;
				if (id < 0 || SceneEntity.isValidTarget(id, type, 0)) {
					placeLoc(plane, x, y, layer, id, type, change.rotation * -179320705);
					change.delay = 575992619;
				}
			}
		}
	}

	/**
	 * Replaces the loc of a layer (0 wall, 1 wall decoration, 2 object, 3 floor decoration) on a
	 * tile, in the scene and the collision map, by loc id (none when id is -1).
	 */
	static void placeLoc(int plane, int x, int y, int layer, int id, int type, int orientation) {
		Scene scene = WorldScene.sceneRenderer;
		int collisionPlane = (MapRegionLoader.tileFlags[1][x][y] & 2) == 2 ? plane - 1 : plane;
		CollisionMap collision = collisionPlane >= 0 ? collisionMaps[collisionPlane] : null;
		int tag = layer == 0 ? scene.getWallTag(plane, x, y) : layer == 1 ? scene.getBoundaryDecorTag(plane, x, y)
				: layer == 2 ? scene.getObjectTag(plane, x, y) : scene.getFloorDecorTag(plane, x, y);
		if (tag != 0) {
			int config = scene.getObjectConfig(plane, x, y, tag);
			AppCanvas old = SoundMixer.loadRecord(tag >> 14 & 0x7fff, (byte) -100);
			int oldType = config & 0x1f;
			int oldOrientation = config >> 6 & 3;
			boolean blocks = old.clipType * 645941029 != 0 && collision != null;
			if (layer == 0) {
				scene.removeWall(plane, x, y);
				if (blocks) {
					collision.removeWall(x, y, oldType, oldOrientation, old.blocksProjectiles);
				}
			} else if (layer == 1) {
				scene.removeWallDecoration(plane, x, y);
			} else if (layer == 2) {
				scene.removeGameObject(plane, x, y);
				if (blocks) {
					boolean turned = oldOrientation == 1 || oldOrientation == 3;
					int sizeX = turned ? old.sizeY * 534565237 : old.sizeX * -1086063037;
					int sizeY = turned ? old.sizeX * -1086063037 : old.sizeY * 534565237;
					collision.removeObject(x, y, sizeX, sizeY, old.blocksProjectiles);
				}
			} else {
				scene.removeGroundDecoration(plane, x, y);
				if (blocks && old.clipType * 645941029 == 1) {
					collision.unblockFloorDecoration(x, y);
				}
			}
		}
		if (id >= 0) {
			// The placer also marks shadows and occluders, whose rebuild arrays are gone by now.
			boolean scratch = ConfigLookup.palette3d == null;
			if (scratch) {
				ConfigLookup.palette3d = new int[4][105][105];
				EventPump.regionData = new byte[4][105][105];
			}
			SceneObjectLoader.addLocation(plane, x, y, id, orientation, type, scene, collision, -2049581371);
			if (scratch) {
				ConfigLookup.palette3d = null;
				EventPump.regionData = null;
			}
		}
	}

	/** Overhead chat texts gathered by the scene draw, at most 50 a frame (limit stored times -352711667). */
	static int overheadTextCount;
	static int overheadTextLimit = 50 * -352711667;
	static int[] overheadTextX = new int[50];
	static int[] overheadTextY = new int[50];
	static int[] overheadTextHalfWidths = new int[50];
	static int[] overheadTextHeights = new int[50];
	static int[] overheadTextColours = new int[50];
	static int[] overheadTextEffects = new int[50];
	static int[] overheadTextCycles = new int[50];
	static String[] overheadTexts = new String[50];
	/** Chat effects shown (0) or plain; the colours of overhead colour codes 0-5. */
	static int chatEffectsMode;
	static int[] chatColours = { 0xffff00, 0xff0000, 0x00ff00, 0x00ffff, 0xff00ff, 0xffffff };
	/** The viewport shows "Loading" until no file requests are pending (set by a region change). */
	static boolean showLoading;
	/** The hint arrow: type (1 npc, 2 tile, 10 player), tile, offsets, height, npc and player index. */
	static int hintArrowType;
	static int hintArrowX;
	static int hintArrowY;
	static int hintArrowOffsetX;
	static int hintArrowOffsetY;
	static int hintArrowHeight;
	static int hintArrowNpc;
	static int hintArrowPlayer;

	/** Tick-time histories, emptied when a map has been built. */
	static long[] lastPressA = new long[32];
	static long[] lastPressB = new long[32];

	/** The path finder's search state (MapPathFinder.findPath) and the last destination. */
	static int[][] pathDirections = new int[104][104];
	static int[][] pathDistances = new int[104][104];
	static int[] pathQueueX = new int[4096];
	static int[] pathQueueY = new int[4096];
	static int approximatePath;
	static int destinationX;
	static int destinationY;

	// ---- section: defs ----

	/** The sequence definition by id (config group 12), cached. */
	static Animation getAnimation(int id, int guard) {
		Animation anim = (Animation) Animation.cache.get(id);
		if (anim != null) {
			return anim;
		}
		byte[] data = Animation.primaryArchive.getFile(12, id, 481502748);
		anim = new Animation();
		if (data != null) {
			anim.decode(new PacketBuffer(data));
		}
		if (anim.runMode * 1718778913 == -1) {
			anim.runMode = 880543713 * (anim.interleave != null ? 2 : 0);
		}
		if (anim.walkMode * -1640039595 == -1) {
			anim.walkMode = -1719850499 * (anim.interleave != null ? 2 : 0);
		}
		Animation.cache.put(anim, id);
		return anim;
	}


	// ---- section: entities ----

	/** The players by index (the local player is 2047) and the indices of those in view. */
	static Player[] players = new Player[2048];
	static int[] playerIndices = new int[2048];
	static int playerCount;
	/** The NPCs by index and the indices of those in view. */
	static Actor[] npcs = new Actor[32768];
	static int[] npcIndices = new int[32768];
	static int npcCount;
	/** The local player's index in the player update. */
	static int localPlayerIndex;
	/** The local player's appearance in the appearance designer. */
	static PuzzleState playerAppearance = new PuzzleState();
	/** The facing (2048 to a turn) of each 3-bit direction of the updates: NW, N, NE, W, E, SW, S, SE. */
	static int[] orientationTable = {768, 1024, 1280, 512, 1536, 256, 0, 1792};

	// ---- section: ui ----
	/** Reset to -1 at logout (CacheSession); nothing else in the code reads it. */
	static int[] settingIds = new int[0];

	// The menu: option, target, type, identifier, arg1 and arg2 of each entry (HslColour.queueMessage).
	static int menuOptionCount;
	static String[] namePrefixes = new String[500];
	static String[] actionStrings = new String[500];
	static int[] types = new int[500];
	static int[] args = new int[500];
	static int[] xs = new int[500];
	static int[] ys = new int[500];
	static boolean menuOpen;
	static int menuX;

	// The selected item or spell (written by Phase.handleMenuAction, read by the menu builders).
	static int itemSelectionState;
	static boolean spellSelected;
	static int spellSelectState;
	static String selectedSpellAction;
	static String selectedSpellName;
	static String selectedItemName;
	static int selectedId;
	static SceneObjectDef continueWidget;
	static int lastOption;
	static int lastSelectedSlot;
	static int hoveredSlot;
	static boolean labelPrefixEnabled;
	/** The player options the server set (Phase types 44..51), and whether each is deprioritised. */
	static String[] playerActions = new String[8];
	static boolean[] playerActionPriority = new boolean[8];

	// The red or yellow click cross.
	static int destX;
	static int destY;
	static int clickTime;
	static int moveStep;

	// Script events queued by the interface pass (ActionSender.processWidgetTree).
	static NodeList scriptEvents = new NodeList();
	static NodeList lateScriptEvents = new NodeList();
	static NodeList frameScriptEvents = new NodeList();

	// Component dragging.
	static SceneObjectDef draggedWidget;
	static SceneObjectDef dragParent;
	static SceneObjectDef dragTarget;
	static boolean draggedWidgetDrawn;
	static boolean dragParentDrawn;
	static boolean dragStarted;
	static int draggedWidgetX;
	static int draggedWidgetY;
	static int dragParentX;
	static int dragParentY;
	static int dragOffsetX;
	static int dragOffsetY;
	static boolean scrollDragging;
	static int scrollDragStart;
	/** The item held in an old-style grid, from the press to the release: its component and slot. */
	static SceneObjectDef itemDragWidget;
	static int itemDragSlot;

	// What changed, for the transmit listeners; cycleCounter counts interface passes.
	static int[] changedItems = new int[32];
	static int[] changedVars = new int[32];
	static int[] changedStats = new int[32];
	static int itemChangeCount;
	static int varChangeCount;
	static int statChangeCount;
	static int chatUpdateCycle;
	static int friendListUpdateCycle;
	static int clanChatUpdateCycle;
	static int tradeUpdateCycle;
	static int cycleCounter;

	// Chat history (ActionSender.addChatEntry), chat modes, friends, ignores and clan.
	static int[] chatTypes = new int[100];
	static String[] chatSenders = new String[100];
	static String[] chatMessages = new String[100];
	static String[] chatColors = new String[100];
	static int chatMessageCount;
	/** The scratch buffer that a player's public chat is copied into to be decoded (not a player). */
	static PacketBuffer localPlayer = new PacketBuffer(5000);
	static int publicChatMode;
	static int tradeMode;
	static Friend[] friends = new Friend[400];
	static int friendCount;
	static int friendListState;
	static Friend[] ignores = new Friend[100];
	static int ignoreCount;
	static String clanChannelName;
	static String clanOwnerName;
	static Category nameFormat;

	// The local player's stats as the server sends them, read by scripts and the legacy component values.
	static int[] skillLevels = new int[25];
	static int[] skillBaseLevels = new int[25];
	static int[] skillExperience = new int[25];
	static int runEnergy;
	static int weight;
	static int rebootTimer;

	/** The two sprite ids that the gender buttons of the appearance designer swap (content types 324, 325). */
	static int savedModelId = -1411076509 * -1;
	static int savedAnimId;

	// Client script variables.
	static int[] intVars = new int[2000];
	static String[] stringVars = new String[1000];

	// Interfaces: the open ones by parent component, the root group, the click-mask overrides,
	// and the drawn component rectangles with their redraw flags.
	static EntryTable openInterfaces = new EntryTable(8);
	/** Cleared with the open interfaces at logout; nothing else uses it. */
	static SceneObjectLoader selectedLoader;
	static int activeGroupId = 259305723 * -1;
	static EntryTable nodeList = new EntryTable(512);
	static int widgetRectCount;
	static int[] widgetRectX = new int[100];
	static int[] widgetRectY = new int[100];
	static int[] widgetRectWidths = new int[100];
	static int[] widgetRectHeights = new int[100];
	static boolean[] widgetRectDirty = new boolean[100];
	static int dirtyGroup;
	static boolean fullRedraw;
	static boolean pendingUpdate;
	static int updateCounter;
	static boolean showFps;
	static int areaFlag;
	static int scrollbarTrackColor = 678474971 * 0x2b2b2b;
	static int scrollbarThumbColor = 1194396401 * 0x575757;
	static int scrollbarHighlightColor = 699004883 * 0x7a7a7a;
	static int scrollbarShadowColor = 880258019 * 0x383838;

	// The keys typed this cycle, for the key listeners of components.
	static int typedKeyCount;
	static int[] typedKeyCodes = new int[128];
	static int[] typedKeyChars = new int[128];

	/** The chat box line being typed; Enter sends it. */
	static String chatInput = "";
	/** Set for each component rectangle drawn this frame. */
	static boolean[] drawn = new boolean[100];
	/** The menu entries shown by the last frame, which the clicks of the next cycles choose from. */
	static int shownMenuCount;

	/**
	 * Once a cycle in game: the typed keys, the input pass over the open interfaces
	 * (RenderUtil.drawSprite runs ActionSender.processWidgetTree on the root group), the drag,
	 * then the queued script events.
	 */
	static void processInterfaces() {
		readKeys();
		Mob.renderer = null;
		GraphicsUtil.settings = null;
		draggedWidgetDrawn = false;
		dragParentDrawn = false;
		dragTarget = null;
		if (activeGroupId * 1999755827 != -1) {
			RenderUtil.drawSprite(activeGroupId * 1999755827, 0, 0, 765, 503, 0, 0, -1456822792);
		}
		processDrag();
		runScriptEvents(scriptEvents);
		runScriptEvents(lateScriptEvents);
		runScriptEvents(frameScriptEvents);
	}

	static void runScriptEvents(NodeList events) {
		for (ModelConfig event = (ModelConfig) events.takeFirst(); event != null; event = (ModelConfig) events.takeFirst()) {
			event.unlink();
			ScriptRunner.execute(event, 0);
		}
	}

	/**
	 * A drag starts moving once it is held longer than the component's dead time and moved past
	 * its dead zone; on release the drop script runs with the component under the mouse.
	 */
	static void processDrag() {
		if (draggedWidget == null) {
			return;
		}
		DragTimer.ticks++;
		int mouseX = InputTracker.snapMoveX * 2004795535;
		int mouseY = InputTracker.snapMoveY * -18868483;
		if (!dragStarted && DragTimer.ticks > draggedWidget.flagByte * 1024643269
				&& (Math.abs(mouseX - InputTracker.snapPressX * -1068200209) > draggedWidget.sizeBk * -1574272385
				|| Math.abs(mouseY - InputTracker.snapPressY * -2117256549) > draggedWidget.sizeBk * -1574272385)) {
			dragStarted = true;
		}
		int x = mouseX - (dragParentDrawn ? dragParentX * 1446762513 : 0);
		int y = mouseY - (dragParentDrawn ? dragParentY * 1056104193 : 0);
		if (dragStarted && draggedWidget.paramsB != null) {
			ModelConfig event = new ModelConfig();
			event.loaderB = draggedWidget;
			event.count = x * 652088125;
			event.flags = y * 2079924381;
			event.args = draggedWidget.paramsB;
			scriptEvents.append(event);
		}
		if (InputTracker.snapButton * 922163589 == 0) {
			if (dragStarted && draggedWidget.extraParamsU != null) {
				ModelConfig event = new ModelConfig();
				event.loaderB = draggedWidget;
				event.loaderA = dragTarget;
				event.count = x * 652088125;
				event.flags = y * 2079924381;
				event.args = draggedWidget.extraParamsU;
				scriptEvents.append(event);
			}
			Bzip2State.markDirty(draggedWidget, (byte) 0);
			draggedWidget = null;
		}
	}

	/** The keys typed this cycle (typedKey*, filled by tick) edit the chat box line; Enter sends it. */
	static void readKeys() {
		String send = null;
		for (int i = 0; i < typedKeyCount * 2017316905; i++) {
			int code = typedKeyCodes[i];
			char ch = (char) typedKeyChars[i];
			if (code == 85) {
				if (chatInput.length() > 0) {
					chatInput = chatInput.substring(0, chatInput.length() - 1);
				}
			} else if (code == 84) {
				if (chatInput.length() > 0) {
					send = chatInput;
				}
				chatInput = "";
			} else if (ch != 0 && chatInput.length() < 80) {
				chatInput += ch;
			}
		}
		if (send != null) {
			sendChat(send);
		}
	}

	/** Enter in the chat box: a "::" command, or public chat (packet 228, as CS2 op 5008 sends it). */
	static void sendChat(String text) {
		if (text.startsWith("::")) {
			ClientCommands.handleCommand(text, -134273463);
			return;
		}
		outBuffer.writeOpcode(228, (byte) 0);
		outBuffer.writeByte(0, (byte) -124);
		int start = outBuffer.position * 163998749;
		outBuffer.writeByte(0, (byte) -31);
		outBuffer.writeByte(0, (byte) -94);
		byte[] encoded = EventPump.encodeCp1252(text, (byte) 11);
		outBuffer.writeSmart(encoded.length, -1708916533);
		outBuffer.position += StringCodec.source.compress(encoded, 0, encoded.length, outBuffer.data, outBuffer.position * 163998749, -201810349) * -367282635;
		outBuffer.writeByteAt(outBuffer.position * 163998749 - start, 1543913356);
	}

	/**
	 * Once a frame: the root interface is drawn; its components add their menu entries, and the
	 * game view component draws the scene (which adds the scene's entries). drawMenu then sorts
	 * and draws the menu, and starts the next one.
	 */
	static void drawInterfaces() {
		if (!menuOpen && menuOptionCount == 0) {
			HslColour.queueMessage(Clock.cancelLabel, "", 1006, 0, 0, 0, 936013636);
		}
		widgetRectCount = 0;
		HoverState.hoveredWidget = null;
		int root = activeGroupId * 1999755827;
		if (root != -1 && EventPump.loadRegion(root, 951641115)) {
			drawComponents(SceneObjectDef.definitionsByIndex[root], -1, 0, 0, 765, 503, 0, 0, -1);
		}
		DrawingUtils.resetClip();
	}

	/**
	 * Draws the components of one parent inside the clip (left, top, right, bottom), offset by
	 * (offsetX, offsetY). rect is the redraw rectangle of the top-level component, -1 at the top.
	 */
	static void drawComponents(SceneObjectDef[] components, int parent, int left, int top, int right, int bottom, int offsetX, int offsetY, int rect) {
		int mouseX = InputTracker.snapMoveX * 2004795535;
		int mouseY = InputTracker.snapMoveY * -18868483;
		for (int i = 0; i < components.length; i++) {
			SceneObjectDef c = components[i];
			if (c == null || c.blockFlags * -623277389 != parent || TileLocation.isHidden(c, (byte) -124) && (c.dirty || c != Mob.renderer)) {
				continue;
			}
			int x = c.originX * 1766662683 + offsetX;
			int y = c.originY * -1580752353 + offsetY;
			int w = c.height * 848073373;
			int h = c.depth * -990337375;
			if (c == draggedWidget && dragStarted) {
				x = mouseX - dragOffsetX * 2138559379;
				y = mouseY - dragOffsetY * -140955521;
			}
			int index = rect;
			if (index < 0) {
				index = Math.min(widgetRectCount * 1557552653, 99);
				widgetRectX[index] = x;
				widgetRectY[index] = y;
				widgetRectWidths[index] = w;
				widgetRectHeights[index] = h;
				widgetRectDirty[index] = false;
				drawn[index] = true;
				if (widgetRectCount * 1557552653 < 100) {
					widgetRectCount += 1181229253;
				}
			}
			c.indexDg = index * 1694569263;
			c.indexDj = 0;
			int type = c.typeId * -1319674721;
			int clipLeft = left, clipTop = top, clipRight = right, clipBottom = bottom;
			if (type == 9) {
				clipLeft = Math.max(left, Math.min(x, x + w));
				clipTop = Math.max(top, Math.min(y, y + h));
				clipRight = Math.min(right, Math.max(x, x + w) + 1);
				clipBottom = Math.min(bottom, Math.max(y, y + h) + 1);
			} else if (type != 2) {
				clipLeft = Math.max(left, x);
				clipTop = Math.max(top, y);
				clipRight = Math.min(right, x + w);
				clipBottom = Math.min(bottom, y + h);
			}
			if (clipLeft >= clipRight || clipTop >= clipBottom) {
				continue;
			}
			if (!menuOpen && draggedWidget == null && mouseX >= clipLeft && mouseY >= clipTop && mouseX < clipRight && mouseY < clipBottom) {
				MenuEntryBuilder.addMenuEntries(c, mouseX - x, mouseY - y, (byte) 0);
			}
			int content = c.rotationCount * 2092438449;
			if (content == 1337) {
				WorldScene.drawScene(x, y, w, h, 0);
				DrawingUtils.setClip(left, top, right, bottom);
				continue;
			}
			if (content == 1338) {
				ResourceIndex.drawMinimap(x, y, index, 0);
				DrawingUtils.setClip(left, top, right, bottom);
				continue;
			}
			if (content >= 324 && content <= 328) {
				RequestWorker.applyCameraYaw(c, 0);
			}
			DrawingUtils.setClip(clipLeft, clipTop, clipRight, clipBottom);
			boolean active = !c.dirty && PacketBuffer.matchesConstraints(c, 0);
			boolean hover = c == Mob.renderer;
			if (type == 0) {
				if (!c.dirty) {
					// The if1 scroll bar (DefinitionLoader.updateScrollbar) moves the position without bounds.
					c.spanZ = Math.max(0, Math.min(c.spanZ * -717742301, c.animDelay * -1035470437 - h)) * 1880754315;
				}
				int scrollX = x - c.indexD * -1343538699;
				int scrollY = y - c.spanZ * -717742301;
				drawComponents(components, c.packedId * -1527602657, clipLeft, clipTop, clipRight, clipBottom, scrollX, scrollY, index);
				if (c.subDefinitions != null) {
					drawComponents(c.subDefinitions, c.packedId * -1527602657, clipLeft, clipTop, clipRight, clipBottom, scrollX, scrollY, index);
				}
				SceneObjectLoader sub = (SceneObjectLoader) openInterfaces.get(c.packedId * -1527602657);
				if (sub != null && EventPump.loadRegion(sub.pending * 107908481, 951641115)) {
					drawComponents(SceneObjectDef.definitionsByIndex[sub.pending * 107908481], -1, clipLeft, clipTop, clipRight, clipBottom, x, y, index);
				}
				DrawingUtils.setClip(left, top, right, bottom);
				if (!c.dirty && c.animDelay * -1035470437 > h) {
					StructDef.drawScrollbar(x + w, y, c.spanZ * -717742301, h, c.animDelay * -1035470437, -886639689);
				}
			} else if (type == 2) {
				drawInventory(c, x, y);
			} else if (type == 3) {
				int colour = c.sizeMode * 527924805;
				if (active) {
					colour = hover && c.lightDistance * 652310877 != 0 ? c.lightDistance * 652310877 : c.flagAl * -1536532997;
				} else if (hover && c.offsetAj * -1364367877 != 0) {
					colour = c.offsetAj * -1364367877;
				}
				if (c.castShadow) {
					fillAlpha(x, y, w, h, colour, c.opacity * -1303200605);
				} else {
					DrawingUtils.drawRect(x, y, w, h, colour);
				}
			} else if (type == 4) {
				ClippedRasterizer font = c.getItemDef(2108245957);
				if (font != null) {
					String text = c.textBv;
					int colour = c.sizeMode * 527924805;
					if (active) {
						colour = c.flagAl * -1536532997;
						if (c.nameAlt.length() > 0) {
							text = c.nameAlt;
						}
						if (hover && c.lightDistance * 652310877 != 0) {
							colour = c.lightDistance * 652310877;
						}
					} else if (hover && c.offsetAj * -1364367877 != 0) {
						colour = c.offsetAj * -1364367877;
					}
					if (!c.dirty) {
						text = Game.expandPlaceholders(text, c, 0);
					}
					font.drawWrapped(text, x, y, w, h, colour, c.interactiveBh ? 0 : -1, c.clipBu * -870656277, c.offsetBj * -325809621, c.lightBe * -605292119);
				}
			} else if (type == 5) {
				int itemId = c.scaleD * 1765819313;
				CacheModel sprite = itemId != -1 ? SlugSpriteUtil.buildItemSprite(itemId, c.indexDf * 467020243, c.modelVariant * -1885308067, c.lightAw * 429417569, false, 1430745768)
						: c.getModel(active, 0);
				if (sprite != null) {
					int angle = c.lightingAZ * 1907043133;
					int opacity = c.opacity * -1303200605;
					if (c.dirty && c.hasExtra && sprite.width > 0 && sprite.height > 0) {
						for (int tx = x; tx < x + w; tx += sprite.width) {
							for (int ty = y; ty < y + h; ty += sprite.height) {
								sprite.drawTransparent(tx, ty, opacity);
							}
						}
					} else if (c.dirty && angle != 0) {
						sprite.drawRotated(x, y, w, h, sprite.width / 2, sprite.height / 2, angle & 2047, 256, null, null, opacity);
					} else {
						sprite.drawTransparent(x, y, opacity);
					}
				}
			} else if (type == 6) {
				int animationId = active ? c.thresholdAK * -861151221 : c.scaleAU * 2057877731;
				Animation animation = animationId == -1 ? null : getAnimation(animationId, 0);
				if (animation != null && animation.frames != null) {
					if (c.indexDw >= animation.frames.length) {
						c.indexDw = 0;
					}
					if (++c.paramsDh > animation.frameDelays[c.indexDw]) {
						c.paramsDh = 0;
						if (++c.indexDw >= animation.frames.length) {
							int back = animation.loopLength * 1165221165;
							c.indexDw = back > 0 && back <= animation.frames.length ? animation.frames.length - back : 0;
						}
					}
				}
				int itemId = c.scaleD * 1765819313;
				Model model = itemId != -1 ? ItemDefinition.get(itemId, 0).getStackModel(c.indexDf * 467020243, (byte) 0)
						: c.animIdAx * 1904461495 == 5 ? playerAppearance.getModel(animation, c.indexDw, null, -1, 0)
						: c.buildModel(animation, c.indexDw, active, Game.fileStore == null ? null : Game.fileStore.composition);
				if (model != null) {
					drawModel(model, x, y, w, h, c.offsetAJ * 1902970573, c.offsetBb * 2005852985, c.flagsBz * -512250345, c.offsetBL * 268776989, c.offsetAA * 1564421887, c.offsetAH * -1897682169, c.ignoreBi);
				}
			} else if (type == 8) {
				ClippedRasterizer font = c.getItemDef(2108245957);
				if (font != null && GraphicsUtil.settings == c) {
					int boxWidth = font.textWidth(c.textBv) + 6;
					DrawingUtils.setClip(0, 0, 765, 503);
					DrawingUtils.fillRect(x, y, boxWidth, 18, 0xffffa0);
					DrawingUtils.drawRect(x, y, boxWidth, 18, 0);
					font.drawLeft(c.textBv, x + 3, y + 14, 0, -1);
				}
			} else if (type == 9) {
				int width = Math.max(1, c.ambientLevel * -1612005761);
				int steps = Math.max(Math.abs(w), Math.abs(h));
				for (int s = 0; s <= steps; s++) {
					int px = steps == 0 ? x : x + w * s / steps;
					int py = steps == 0 ? y : y + h * s / steps;
					DrawingUtils.fillRect(px - width / 2, py - width / 2, width, width, c.sizeMode * 527924805);
				}
			}
			DrawingUtils.setClip(left, top, right, bottom);
		}
	}

	/**
	 * The items of an if1 inventory grid as icons (the selected one outlined in white), or the
	 * slot sprites of its empty slots; the item being dragged follows the mouse, over the others.
	 */
	static void drawInventory(SceneObjectDef c, int x, int y) {
		int columns = c.height * 848073373;
		int rows = c.depth * -990337375;
		int slot = 0;
		CacheModel dragged = null;
		int draggedX = 0, draggedY = 0;
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++, slot++) {
				int slotX = x + column * (32 + c.ambientBm * 456049073);
				int slotY = y + row * (32 + c.ambientBg * 1396359789);
				if (slot < 20) {
					slotX += c.actionSpriteBr[slot];
					slotY += c.spriteIds[slot];
				}
				if (c.swapDa[slot] > 0) {
					boolean selected = itemSelectionState * 1558664341 == 1 && ItemDefinition.selectedWidgetId * 1605010591 == c.packedId * -1527602657
							&& ItemDefinition.selectedSlot * 1195535845 == slot;
					CacheModel icon = SlugSpriteUtil.buildItemSprite(c.swapDa[slot] - 1, c.swapDu[slot], selected ? 2 : 1, 0x302020, false, 1430745768);
					if (icon != null && c == itemDragWidget && slot == itemDragSlot) {
						dragged = icon;
						draggedX = slotX + InputTracker.snapMoveX * 2004795535 - InputTracker.snapPressX * -1068200209;
						draggedY = slotY + InputTracker.snapMoveY * -18868483 - InputTracker.snapPressY * -2117256549;
					} else if (icon != null) {
						icon.draw(slotX, slotY);
					}
				} else if (slot < 20) {
					CacheModel sprite = c.getModelByIndex(slot, (byte) 1);
					if (sprite != null) {
						sprite.draw(slotX, slotY);
					}
				}
			}
		}
		if (dragged != null) {
			dragged.draw(draggedX, draggedY);
		}
	}

	/**
	 * Draws a model centred in (x, y, w, h), rolled by roll, tilted by pitch and turned by yaw,
	 * from the distance zoom, moved by (offsetX, offsetY); orthographic: without perspective (at
	 * the scale of its centre). No mouse picking.
	 */
	static void drawModel(Model model, int x, int y, int w, int h, int pitch, int yaw, int roll, int zoom, int offsetX, int offsetY, boolean orthographic) {
		int[] clip = new int[4];
		DrawingUtils.saveState(clip);
		DrawingUtils.restrictClip(x, y, x + w, y + h);
		if (DrawingUtils.clipLeft < DrawingUtils.clipRight && DrawingUtils.clipTop < DrawingUtils.clipBottom) {
			Rasterizer.resetScene();
			Rasterizer.setSize(x + w / 2 - DrawingUtils.clipLeft, y + h / 2 - DrawingUtils.clipTop);
			boolean lock = Rasterizer.sceneLock;
			Rasterizer.sceneLock = false;
			int sin = Rasterizer.sinTable[pitch & 2047];
			int cos = Rasterizer.cosTable[pitch & 2047];
			model.transform(0, yaw, roll, pitch, offsetX, (sin * zoom >> 16) + model.getHeight() / 2 + offsetY, (cos * zoom >> 16) + offsetY, orthographic);
			Rasterizer.sceneLock = lock;
		}
		DrawingUtils.restoreState(clip);
	}

	/** A filled rectangle; opacity 0 is opaque, 255 almost invisible. */
	static void fillAlpha(int x, int y, int w, int h, int colour, int opacity) {
		if (opacity == 0) {
			DrawingUtils.fillRect(x, y, w, h, colour);
			return;
		}
		int keep = opacity;
		int add = 256 - opacity;
		int rb = (colour & 0xff00ff) * add;
		int g = (colour & 0xff00) * add;
		for (int py = Math.max(y, DrawingUtils.clipTop); py < Math.min(y + h, DrawingUtils.clipBottom); py++) {
			for (int px = Math.max(x, DrawingUtils.clipLeft); px < Math.min(x + w, DrawingUtils.clipRight); px++) {
				int i = py * DrawingUtils.stride + px;
				int pixel = DrawingUtils.pixels[i];
				DrawingUtils.pixels[i] = ((pixel & 0xff00ff) * keep + rb & 0xff00ff00) + ((pixel & 0xff00) * keep + g & 0xff0000) >>> 8;
			}
		}
	}

	/**
	 * Once a cycle in game: a left click runs the top menu entry, a right click opens the menu,
	 * and with the menu open a click on an entry runs it (Phase.handleMenuAction) and closes the
	 * menu, as does moving the mouse away.
	 */
	static void processMenu() {
		int click = InputTracker.snapModifier * -2133935245;
		int count = menuOptionCount * -1887226901;
		SceneObjectDef grid = HoverState.hoveredWidget;
		int slot = hoveredSlot * -522421721;
		if (itemDragWidget != null) {
			if (InputTracker.snapButton * 922163589 == 0) {
				releaseItem(grid, slot);
			}
			return;
		}
		if (!menuOpen) {
			if (click == 1 && grid != null && grid.swapDa[slot] > 0 && EventPump.isFlagSet(WidgetConfig.getFlags(grid, (byte) 1), (byte) 16)) {
				// A press on an item of a grid whose items move (flag bit 28) holds it; its click waits for the release.
				itemDragWidget = grid;
				itemDragSlot = slot;
			} else if (click == 1 && shownMenuCount > 0) {
				Phase.handleMenuAction(shownMenuCount - 1, (short) 0);
			} else if (click == 2 && shownMenuCount > 0) {
				menuOptionCount = shownMenuCount * -361407293;
				LoaderUtils.layoutWindow((byte) 0);
			}
			return;
		}
		int x = menuX * 1685966149;
		int y = ModelLoader.loadCount * 1661464889;
		int w = MenuState.menuWidth * -1323973067;
		int h = SequenceState.sequence * -412451773;
		if (click != 0) {
			int pressX = InputTracker.snapPressX * -1068200209;
			int pressY = InputTracker.snapPressY * -2117256549;
			int row = (pressY - y - 19) / 15;
			if (click == 1 && pressX >= x && pressX < x + w && pressY >= y + 19 && row < count) {
				Phase.handleMenuAction(count - 1 - row, (short) 0);
			}
			closeMenu(x, y, w, h);
			return;
		}
		int mouseX = InputTracker.snapMoveX * 2004795535;
		int mouseY = InputTracker.snapMoveY * -18868483;
		if (mouseX < x - 10 || mouseX > x + w + 10 || mouseY < y - 10 || mouseY > y + h + 10) {
			closeMenu(x, y, w, h);
		}
	}

	/**
	 * The held item is let go over slot of grid (the slot under the mouse): over another slot of
	 * its own grid the two swap and the server is told (packet 214: component, from, to); over
	 * its own slot the click runs.
	 */
	static void releaseItem(SceneObjectDef grid, int slot) {
		SceneObjectDef held = itemDragWidget;
		itemDragWidget = null;
		if (grid == held && slot != itemDragSlot) {
			held.swapEntries(itemDragSlot, slot, (byte) 0);
			outBuffer.writeOpcode(214, (byte) 0);
			outBuffer.writeIntBE(held.packedId * -1527602657, (byte) 0);
			outBuffer.writeShort(itemDragSlot, (byte) 0);
			outBuffer.writeShort(slot, (byte) 0);
		} else if (grid == held && shownMenuCount > 0) {
			Phase.handleMenuAction(shownMenuCount - 1, (short) 0);
		}
		Bzip2State.markDirty(held, (byte) 0);
	}

	/** Closes the open menu; the next frame builds a new one. */
	static void closeMenu(int x, int y, int w, int h) {
		menuOpen = false;
		shownMenuCount = 0;
		ScriptRunner.markIntersections(x, y, w, h, (byte) 1);
		menuOptionCount = 0;
		HslColour.queueMessage(Clock.cancelLabel, "", 1006, 0, 0, 0, 936013636);
	}

	/**
	 * Once a frame, last: with the menu closed the entries are ordered (types of 1000 and above
	 * below the others, the order otherwise kept), the top one is shown at the top left, and they
	 * stay for the clicks of the next cycles (shownMenuCount) while the next frame's menu starts
	 * again from Cancel. An open menu is drawn with the entry under the mouse in yellow.
	 */
	static void drawMenu() {
		ClippedRasterizer font = DefinitionLoader.boldFont;
		int count = menuOptionCount * -1887226901;
		DrawingUtils.resetClip();
		drawChat();
		if (!menuOpen) {
			for (boolean moved = true; moved;) {
				moved = false;
				for (int i = 0; i < count - 1; i++) {
					if (types[i] < 1000 && types[i + 1] >= 1000) {
						swapMenuEntries(i);
						moved = true;
					}
				}
			}
			if (count > 1 && font != null) {
				font.drawLeft(ConfigTable.joinNameParts(count - 1, 1576367718), 4, 15, 0xffffff, 0);
			}
			shownMenuCount = count;
			menuOptionCount = 0;
			HslColour.queueMessage(Clock.cancelLabel, "", 1006, 0, 0, 0, 936013636);
			return;
		}
		int x = menuX * 1685966149;
		int y = ModelLoader.loadCount * 1661464889;
		int w = MenuState.menuWidth * -1323973067;
		int h = SequenceState.sequence * -412451773;
		DrawingUtils.fillRect(x, y, w, h, 0x4e4839);
		DrawingUtils.fillRect(x + 1, y + 1, w - 2, 16, 0);
		DrawingUtils.drawRect(x + 1, y + 18, w - 2, h - 19, 0);
		if (font == null) {
			return;
		}
		font.drawLeft(Clock.headerText, x + 3, y + 14, 0xc0b090, -1);
		int mouseX = InputTracker.snapMoveX * 2004795535;
		int mouseY = InputTracker.snapMoveY * -18868483;
		for (int row = 0; row < count; row++) {
			int rowY = y + 31 + row * 15;
			boolean over = mouseX > x && mouseX < x + w && mouseY > rowY - 13 && mouseY < rowY + 3;
			font.drawLeft(ConfigTable.joinNameParts(count - 1 - row, 1576367718), x + 3, rowY, over ? 0xffff00 : 0xffffff, 0);
		}
	}

	/**
	 * Without a root interface (whose chat box scripts would show it), the chat history is drawn
	 * under the game view; the line being typed is drawn at the bottom either way.
	 */
	static void drawChat() {
		ClippedRasterizer font = EntityDefinition.cacheLoader;
		if (font == null) {
			return;
		}
		boolean noRoot = activeGroupId * 1999755827 == -1;
		if (noRoot) {
			fillAlpha(4, 342, 512, 157, 0, 128);
		}
		int lines = noRoot ? Math.min(chatMessageCount * -676340747, 9) : 0;
		for (int i = 0; i < lines; i++) {
			String sender = chatSenders[i];
			String text = (sender == null || sender.length() == 0 ? "" : sender + ": ") + chatMessages[i];
			font.drawLeft(text, 8, 476 - i * 15, chatTypes[i] == 0 ? 0xffff00 : 0xffffff, 0);
		}
		String name = Game.fileStore == null || Game.fileStore.name == null ? "" : Game.fileStore.name;
		font.drawLeft(name + ": " + chatInput + "*", 8, 494, 0x80c0ff, 0);
	}

	static void swapMenuEntries(int i) {
		String option = namePrefixes[i];
		namePrefixes[i] = namePrefixes[i + 1];
		namePrefixes[i + 1] = option;
		String target = actionStrings[i];
		actionStrings[i] = actionStrings[i + 1];
		actionStrings[i + 1] = target;
		int[][] columns = { types, args, xs, ys };
		for (int[] column : columns) {
			int value = column[i];
			column[i] = column[i + 1];
			column[i + 1] = value;
		}
	}


	// ---- section: audio ----
	// The sound-effect queue (at most 50): id, plays, delay in cycles, the loaded effect and the
	// packed location x << 16 | y << 8 | range in tiles (0 for a sound heard everywhere).
	static int soundCount;
	static int[] soundIds = new int[50];
	static int[] soundLoops = new int[50];
	static int[] soundDelays = new int[50];
	static ResourceLoader[] sounds = new ResourceLoader[50];
	static int[] soundLocations = new int[50];
	// Volumes, stored for 127, 127 and 255.
	static int soundEffectVolume = 741928597;
	static int areaSoundVolume = 2007711501;
	static int musicVolume = -1556990621;
	/** A jingle plays; the song (currentSongId, stored for -1) restarts after it. */
	static boolean musicSuspended;
	static int currentSongId = 347889937;
	static boolean musicChanged;
	/** Zeroed with the sound queue at the login reset; nothing reads it. */
	static int pendingSoundDelay;
	/** The music archive (6). */
	static ResourceRequest musicArchive;

	/**
	 * Once a cycle from state 5 on: the music fade and track loading, and in game the queued sound
	 * effects and the area sounds. The outputs are mixed by their pump passes (EventPump and
	 * TerrainModel.releaseTextures).
	 */
	static void processAudio() {
		SceneController.advanceStage();
		SceneController.loadPendingTrack();
		if (gameState * 70031595 == 30) {
			NameHash.processSounds(1544569872);
			Player local = Game.fileStore;
			if (local != null) {
				SceneEntity.updateLoopingSounds(AsyncLoader.instanceCount * 2108245957, local.fineX * 463876355,
						local.fineY * 1716044407, 1);
			}
		}
	}

}
