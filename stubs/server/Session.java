// A stand-in for the game's server: one client's login exchange and game (Mob.handleLoginState,
// client.readPacket/handlePacket and the decoders it calls).
//
// Login: after [14] the server answers 0; the client sends [16, or 18 when reconnecting]
// [size u16][i32 15][u16 n][n bytes RSA block][XTEA part]. The RSA block is
// BigInteger(bytes).modPow(d, n) = [10][4 seeds i32][i64 0][CString password] (key pair: the
// client's --loginkey modulus, GraphicsUtil.publicExponent; the private half is in LoginKey). The
// rest is XTEA-enciphered in whole 8-byte blocks with the 4 seeds as key and starts with the CString
// username. Replies: 10 (refused: the block is not [10][seeds][i64 0]..., so it was enciphered
// with another key); 3 (refused: empty or wrong password); 2 then [rank][members][player index
// u16][zap 0] and the first packet with a plain opcode: [42][size u16][region]; 15 to a
// reconnect (after a second), then the backpack again. Later opcodes are enciphered: the server adds
// Isaac(seeds + 50), the client's opcodes carry Isaac(seeds).
//
// Region packet 42 (ChunkStreamReader.loadRegions): [local y u16add][plane u16le][local x u16add]
// [4 XTEA key ints per map region of the 13x13-chunk scene, all 0][chunk x u16][chunk y u16addle].
// Player update 44 (CacheLoader.beginNpcUpdate, SceneEntity.processUpdatePacket,
// EntityDefinition.updateNpcs, DefinitionLoader.readEntityUpdates): bits: the local player
// (1 changed; 2 mode: 0 masks only, 1 walk [dir 3][masks 1], 2 run [dir 3][dir 3][masks 1],
// 3 place [plane 2][teleport 1][masks 1][x 7][y 7]); [8: others kept] per kept player
// [1 changed][2 mode: 0 masks only, 1 walk, 2 run (as above), 3 removed]; new players [11 index]
// [1 teleport][5 dy][3 facing][5 dx][1 masks], [11: 2047] ends; then bytes per masked player, the
// local one first: mask u8 (4: a second byte << 8 follows); 1 public chat [effects u16add]
// [rank u8add][length u8][smart length, Huffman text]; 32 appearance [len u8add][bytes
// reversed, each + 128]; 16 chat CString; 8 sequence [id u16addle][delay u8add]; 1024 spot
// [id u16addle][i32mixed height << 16 | delay]; 512 hit [damage u8add][type u8neg][health u8]
// [max u8neg]; 2 facing [entity u16add]; 256 forced movement [start x u8add][start y u8add]
// [end x u8][end y u8inv][start cycle u16addle][end cycle u16][direction u8]. Mask order as read:
// 1, 1024, 512, 2, 16, 128, 256, 32, 64, 8. Directions: 0 NW 1 N 2 NE 3 W 4 E 5 SW 6 S 7 SE.
// NPC update 45 (WindowSupport.syncActorFlags, NpcUpdater.updateEntities, Actor.readUpdateMasks):
// bits [8: tracked count] per tracked NPC [1 changed][2 mode as players]; new NPCs
// [15 index][1 teleport][5 dx][14 type][5 dy][1 masks][3 facing], [15: 32767] ends; then per
// masked NPC: mask u8; 1 sequence [u16][u8 delay]; 16 chat CString; ...
// Client packets read here: 89 command [size u8][CString]; 67/6 walk, 137 minimap walk (14 more
// bytes) [size u8][per later waypoint: dx i8, 128 - dy][run u8][x u16add][y u16add];
// 2 reflection reply [size u16]; 228 public chat [size u8], shown back with mask 1; 105 keep-alive;
// 8 clan kick [size u8][CString name]; 26 [i32] and 139 [] (the map
// is loaded); 211 the designer's look [female u8][7 kits, -1 none][5 colours], sent back as the
// appearance (PuzzleState.encodeState); 188 add ignore [size u8][CString name], answered with
// the ignore packet 232. Other opcodes have no size known
// here: the rest of what has arrived is skipped.
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayDeque;

final class Session {
	private static final Charset CP1252 = Charset.forName("windows-1252");
	/** Where the player starts: region 50,50 (server.data.World), local tile 22,22. */
	static final int START_X = 3222, START_Y = 3222;
	static final int[][] DIRS = {{-1, 1}, {0, 1}, {1, 1}, {-1, 0}, {1, 0}, {-1, -1}, {0, -1}, {1, -1}};

	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	private Isaac outCipher, inCipher;
	private String username = "";

	// The player, in world tiles, and the scene base (chunk - 6) * 8.
	private int x = START_X, y = START_Y, baseX, baseY;
	private final ArrayDeque<int[]> path = new ArrayDeque<>();
	private boolean run, placed;
	private int mask, animId = -1, spotId = -1;
	private String chat;
	private byte[] publicChat;
	// NPCs: index, type (0 guide, 1 goblin), world x, y; in the client's order once sent.
	private final java.util.List<int[]> tracked = new java.util.ArrayList<>();
	private final java.util.List<int[]> adding = new java.util.ArrayList<>(java.util.List.of(
			new int[] {1, 0, START_X + 3, START_Y + 2}, new int[] {2, 1, START_X - 3, START_Y + 3}, new int[] {3, 1, START_X + 2, START_Y - 4}));
	private final java.util.Set<int[]> removing = new java.util.HashSet<>();
	private int nextNpc = 4;
	// A second player who talks (public chat) every 10 cycles, to be ignored; added at the first update.
	static final int STRANGER = 2;
	private int strangerX, strangerY;
	// Player masks: hit (512), facing (2), forced movement (256) and where it started.
	private int forceFromX, forceFromY;
	// The look the appearance designer sent (client packet 211), or null for the default kits.
	private int[] look;
	private boolean teleport = true;
	private int cycle;
	private final ArrayDeque<Packet> queued = new ArrayDeque<>();
	/** The backpack: per slot the item id + 1 (0 empty) and the amount. */
	private final int[] packItems = new int[28], packAmounts = new int[28];
	/** Where each user was last, so that a reconnect (login type 18) keeps the position. */
	private static final java.util.Map<String, int[]> LAST = new java.util.concurrent.ConcurrentHashMap<>();

	Session(Socket socket, DataInputStream in, OutputStream out) {
		this.socket = socket;
		this.in = in;
		this.out = out;
	}

	void run() throws IOException {
		out.write(0);
		out.flush();
		int type = in.readUnsignedByte();
		byte[] block = new byte[in.readUnsignedShort()];
		in.readFully(block);
		int pos = 4;
		int rsaLength = (block[pos] & 255) << 8 | block[pos + 1] & 255;
		pos += 2;
		byte[] rsa = java.util.Arrays.copyOfRange(block, pos, pos + rsaLength);
		pos += rsaLength;
		byte[] plain = new BigInteger(rsa).modPow(LoginKey.PRIVATE_EXPONENT, LoginKey.MODULUS).toByteArray();
		if (plain.length < 26 || plain[0] != 10 || int32(plain, 17) != 0 || int32(plain, 21) != 0) {
			// not enciphered with the stand-in's key (the client was started without --loginkey)
			System.out.println("server: login block not enciphered with the stand-in's key; refused with 10");
			out.write(10);
			out.flush();
			return;
		}
		int[] seeds = new int[4];
		for (int i = 0; i < 4; i++) {
			seeds[i] = int32(plain, 1 + i * 4);
		}
		String pass = cstring(plain, 25);
		xteaDecipher(block, pos, block.length, seeds);
		username = cstring(block, pos);
		System.out.println("server: login " + type + " (" + int32(block, 0) + ") from '" + username + "'");
		if (pass.isEmpty() || Server.password != null && !Server.password.equals(pass)) {
			out.write(3);
			out.flush();
			return;
		}
		inCipher = new Isaac(seeds);
		int[] serverSeeds = new int[4];
		for (int i = 0; i < 4; i++) {
			serverSeeds[i] = seeds[i] + 50;
		}
		outCipher = new Isaac(serverSeeds);
		int chunkX = x >> 3, chunkY = y >> 3;
		baseX = (chunkX - 6) * 8;
		baseY = (chunkY - 6) * 8;
		int[] last = LAST.get(username);
		if (type == 18 && last != null) {
			x = last[0];
			y = last[1];
		}
		if (type == 18) {
			// A reconnect is answered after a second, so that the client's lost-connection
			// box (state 40) stays up that long.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			out.write(15);
			out.flush();
			// The client's reset after reply 15 (CacheSession.resetSession) empties its inventories.
			inventory();
		} else {
			Packet header = new Packet().u8(2).u8(2).u8(0).u16(1).u8(0);
			Packet region = new Packet().u16add(y - baseY).u16le(0).u16add(x - baseX);
			for (int rx = (chunkX - 6) / 8; rx <= (chunkX + 6) / 8; rx++) {
				for (int ry = (chunkY - 6) / 8; ry <= (chunkY + 6) / 8; ry++) {
					region.i32(0).i32(0).i32(0).i32(0);
				}
			}
			region.u16(chunkX).u16addle(chunkY);
			header.u8(42).u16(region.len).bytes(region.buf, 0, region.len);
			out.write(header.buf, 0, header.len);
			out.flush();
			send(80, new Packet().u16(uiConst("ROOT", 0)));
			send(6, new Packet().str("Welcome to the stand-in server. Commands: see server.Server."));
			inventory();
			send(216, new Packet().u8(2));
			send(214, new Packet().u8(0).u8(0).u8(0));
		}
		mask |= 32;
		Thread reader = new Thread(this::readLoop);
		reader.setDaemon(true);
		reader.start();
		try {
			// The first update goes out at once: the scene draws the local player as soon as the
			// map is loaded.
			while (!socket.isClosed()) {
				tick();
				try {
					Thread.sleep(600);
				} catch (InterruptedException e) {
					return;
				}
			}
		} catch (IOException e) {
			System.out.println("server: " + username + " left");
		}
	}

	// ---- packets out ----

	/** Queues a server packet; sizes as ReflectionLoader.argSizes (-1 u8, -2 u16 size first). */
	synchronized void send(int opcode, Packet body) {
		Packet p = new Packet().u8(opcode + outCipher.next());
		int size = SIZES[opcode];
		if (size == -1) {
			p.u8(body.len);
		} else if (size == -2) {
			p.u16(body.len);
		} else if (size != body.len) {
			throw new IllegalStateException("packet " + opcode + " size " + body.len + " != " + size);
		}
		p.bytes(body.buf, 0, body.len);
		queued.add(p);
	}

	private synchronized void flush() throws IOException {
		for (Packet p : queued) {
			out.write(p.buf, 0, p.len);
		}
		queued.clear();
		out.flush();
	}

	/** Server packet sizes (the client's ReflectionLoader.argSizes) for the packets sent here. */
	static final int[] SIZES = new int[256];
	static {
		int[][] sizes = {{1, 0}, {3, 0}, {6, -1}, {7, 4}, {8, 6}, {9, -1}, {10, 4}, {17, 4}, {23, 2}, {33, 5}, {41, 5},
				{44, -2}, {45, -2}, {50, -2}, {70, 2}, {73, -2}, {80, 2}, {90, 1}, {132, 6}, {138, 15}, {86, 6}, {107, 2}, {121, -1}, {123, 3}, {125, 6}, {157, 2}, {163, 4}, {192, 7}, {213, 2}, {39, -2}, {145, 5}, {148, 2},
				{159, 6}, {186, 3}, {253, 7},
				{94, 1}, {158, 8}, {214, 3}, {216, 1}, {232, -2}, {13, 12}};
		java.util.Arrays.fill(SIZES, Integer.MIN_VALUE);
		for (int[] s : sizes) {
			SIZES[s[0]] = s[1];
		}
	}

	private synchronized void tick() throws IOException {
		cycle++;
		int[] steps = new int[2];
		int stepCount = 0;
		for (int i = 0; i < (run ? 2 : 1) && !path.isEmpty(); i++) {
			int[] to = path.peek();
			int dx = Integer.signum(to[0] - x), dy = Integer.signum(to[1] - y);
			if (dx == 0 && dy == 0) {
				path.poll();
				i--;
				continue;
			}
			int lx = x + dx - baseX, ly = y + dy - baseY;
			if (lx < 1 || ly < 1 || lx > 102 || ly > 102) {
				path.clear();
				break;
			}
			for (int d = 0; d < 8; d++) {
				if (DIRS[d][0] == dx && DIRS[d][1] == dy) {
					steps[stepCount++] = d;
				}
			}
			x += dx;
			y += dy;
		}
		playerUpdate(steps, stepCount);
		LAST.put(username, new int[] {x, y});
		npcUpdate();
		flush();
	}

	private synchronized void playerUpdate(int[] steps, int stepCount) {
		Packet p = new Packet().startBits();
		boolean masks = mask != 0;
		if (!placed) {
			p.bits(1, 1).bits(2, 3).bits(2, 0).bits(1, teleport ? 1 : 0).bits(1, masks ? 1 : 0).bits(7, x - baseX).bits(7, y - baseY);
			placed = true;
			teleport = true;
		} else if (stepCount == 1) {
			p.bits(1, 1).bits(2, 1).bits(3, steps[0]).bits(1, masks ? 1 : 0);
		} else if (stepCount == 2) {
			p.bits(1, 1).bits(2, 2).bits(3, steps[0]).bits(3, steps[1]).bits(1, masks ? 1 : 0);
		} else if (masks) {
			p.bits(1, 1).bits(2, 0);
		} else {
			p.bits(1, 0);
		}
		// The stranger: added with its appearance (mask 32), then kept, with public chat (mask 1) every 10 cycles.
		int strangerMask = strangerX == 0 ? 32 : cycle % 10 == 5 ? 1 : 0;
		if (strangerX == 0) {
			strangerX = x + 2;
			strangerY = y - 1;
			p.bits(8, 0).bits(11, STRANGER).bits(1, 1).bits(5, strangerY - y & 31).bits(3, 6).bits(5, strangerX - x & 31).bits(1, 1);
		} else if (strangerMask == 0) {
			p.bits(8, 1).bits(1, 0);
		} else {
			p.bits(8, 1).bits(1, 1).bits(2, 0);
		}
		p.bits(11, 2047).endBits();
		if (masks) {
			int m = mask > 255 ? mask | 4 : mask;
			p.u8(m);
			if ((m & 4) != 0) {
				p.u8(m >> 8);
			}
			if ((m & 1) != 0) {
				p.u16add(publicChat[0] << 8 | publicChat[1]).u8add(0).u8(publicChat.length - 2).bytes(publicChat, 2, publicChat.length - 2);
			}
			if ((m & 1024) != 0) {
				p.u16addle(spotId).i32mixed(100 << 16);
			}
			if ((m & 512) != 0) {
				p.u8add(3).u8neg(1).u8(7).u8neg(10);
			}
			if ((m & 2) != 0) {
				p.u16add(tracked.isEmpty() ? 65535 : tracked.get(0)[0]);
			}
			if ((m & 16) != 0) {
				p.str(chat);
			}
			if ((m & 256) != 0) {
				p.u8add(forceFromX - baseX).u8add(forceFromY - baseY).u8(x - baseX).u8inv(y - baseY).u16addle(0).u16(40).u8(1);
			}
			if ((m & 32) != 0) {
				appearance(p, look, username.isEmpty() ? "Player" : username);
			}
			if ((m & 8) != 0) {
				p.u16addle(animId).u8add(0);
			}
			mask = 0;
		}
		if (strangerMask == 32) {
			appearance(p.u8(32), null, "Stranger");
		} else if (strangerMask == 1) {
			// Huffman text in the plain 8-bit code of server.data.GameData: the bytes themselves.
			byte[] text = "hello from the stranger".getBytes(CP1252);
			p.u8(1).u16add(0).u8add(0).u8(text.length + 1).u8(text.length).bytes(text, 0, text.length);
		}
		send(44, p);
	}

	/** The appearance block (mask 32): its length, then its bytes reversed, each + 128. */
	private void appearance(Packet p, int[] look, String name) {
		Packet a = new Packet().u8(look == null ? 0 : look[0]).u8(-1).u8(-1);
		int[] kitSlot = {8, 11, 4, 6, 9, 7, 10};
		int[] slots = new int[12];
		for (int part = 0; part < 7; part++) {
			int kit = look == null ? dataConst("GameData", "KIT_MALE", 0) + part : look[1 + part];
			slots[kitSlot[part]] = kit < 0 ? 0 : 256 + kit;
		}
		for (int s : slots) {
			if (s == 0) {
				a.u8(0);
			} else {
				a.u16(s);
			}
		}
		for (int i = 0; i < 5; i++) {
			a.u8(look == null ? 0 : look[8 + i]);
		}
		int bob = dataConst("GameData", "SEQ_BOB", 0), still = dataConst("GameData", "SEQ_STILL", 1);
		a.u16(bob);
		for (int i = 1; i < 8; i++) {
			a.u16(still);
		}
		a.str(name).u8(3);
		p.u8add(a.len);
		for (int i = a.len - 1; i >= 0; i--) {
			p.u8(a.buf[i] + 128);
		}
	}

	private synchronized void npcUpdate() {
		Packet p = new Packet().startBits();
		p.bits(8, tracked.size());
		boolean talk = cycle % 10 == 0;
		int talker = -1;
		for (int[] n : tracked) {
			if (removing.contains(n)) {
				p.bits(1, 1).bits(2, 3);
			} else if (talk && talker < 0 && n[1] == 0) {
				talker = n[0];
				p.bits(1, 1).bits(2, 0);
			} else if (n[1] == 1 && cycle % 4 < 2) {
				// The goblins walk back and forth: east two cycles, west two cycles.
				int d = cycle % 8 < 4 ? 4 : 3;
				n[2] += DIRS[d][0];
				p.bits(1, 1).bits(2, 1).bits(3, d).bits(1, 0);
			} else {
				p.bits(1, 0);
			}
		}
		tracked.removeAll(removing);
		removing.clear();
		for (int[] n : adding) {
			int type = n[1] == 0 ? dataConst("GameData", "NPC_GUIDE", 0) : dataConst("GameData", "NPC_GOBLIN", 1);
			p.bits(15, n[0]).bits(1, 1).bits(5, n[2] - x).bits(14, type).bits(5, n[3] - y).bits(1, 0).bits(3, 6);
			tracked.add(n);
		}
		adding.clear();
		p.bits(15, 32767).endBits();
		if (talker >= 0) {
			p.u8(16).str("Type ::item, ::loc, ::if, ::msg ...");
		}
		send(45, p);
	}

	/** The backpack's first items: coins, a sword, bread and noted swords. */
	private void inventory() {
		int[] items = {dataConst("GameData", "ITEM_COINS", 0), dataConst("GameData", "ITEM_SWORD", 1),
				dataConst("GameData", "ITEM_BREAD", 2), dataConst("GameData", "ITEM_SWORD_NOTE", 4)};
		int[] amounts = {1000, 1, 5, 150000};
		java.util.Arrays.fill(packItems, 0);
		java.util.Arrays.fill(packAmounts, 0);
		for (int slot = 0; slot < items.length; slot++) {
			packItems[slot] = items[slot] + 1;
			packAmounts[slot] = amounts[slot];
		}
		backpack();
	}

	/** The whole backpack (packet 50), named to the root's old-style grid that shows it. */
	private void backpack() {
		Packet p = new Packet().i32(uiConst("ROOT", 0) << 16 | uiConst("INVENTORY", 8)).u16(uiConst("BACKPACK", 93));
		for (int slot = 0; slot < packItems.length; slot++) {
			p.u16(packItems[slot]);
			if (packAmounts[slot] >= 255) {
				p.u8(255).i32(packAmounts[slot]);
			} else {
				p.u8(packAmounts[slot]);
			}
		}
		send(50, p);
	}

	/** Client packet 214: an item dragged from one slot of the grid to another. */
	private synchronized void moveItem(int component, int from, int to) {
		System.out.println("server: item moved in " + (component >> 16) + ":" + (component & 0xffff) + " from slot " + from + " to " + to);
		int item = packItems[from], amount = packAmounts[from];
		packItems[from] = packItems[to];
		packAmounts[from] = packAmounts[to];
		packItems[to] = item;
		packAmounts[to] = amount;
		backpack();
	}

	/** Zone base (23) for the zone holding a world tile; returns the packed in-zone position. */
	private int zone(int wx, int wy) {
		int lx = wx - baseX, ly = wy - baseY;
		send(23, new Packet().u8(lx & ~7).u8(ly & ~7));
		return (lx & 7) << 4 | ly & 7;
	}

	// ---- packets in ----

	private void readLoop() {
		try {
			while (true) {
				int opcode = in.readUnsignedByte() - inCipher.next() & 255;
				if (opcode == 105 || opcode == 139) {
					continue;
				}
				if (opcode == 26) {
					in.readInt();
					continue;
				}
				if (opcode == 214) {
					moveItem(in.readInt(), in.readUnsignedShort(), in.readUnsignedShort());
					continue;
				}
				if (opcode == 211) {
					byte[] b = new byte[13];
					in.readFully(b);
					synchronized (this) {
						look = new int[13];
						for (int i = 0; i < 13; i++) {
							look[i] = b[i];
						}
						mask |= 32;
					}
					continue;
				}
				if (opcode == 89 || opcode == 67 || opcode == 6 || opcode == 137 || opcode == 8 || opcode == 2 || opcode == 228 || opcode == 188) {
					byte[] body = new byte[opcode == 2 ? in.readUnsignedShort() : in.readUnsignedByte()];
					in.readFully(body);
					if (opcode == 89) {
						command(cstring(body, 0));
					} else if (opcode == 2) {
						System.out.println("server: reflection reply " + java.util.Arrays.toString(body));
					} else if (opcode == 228) {
						// public chat [colour][effect][smart length][Huffman text]: shown back on the player
						synchronized (this) {
							publicChat = body;
							mask |= 1;
						}
					} else if (opcode == 188) {
						System.out.println("server: ignore " + cstring(body, 0));
						send(232, new Packet().str(cstring(body, 0)));
						flush();
					} else if (opcode == 8) {
						// a clan kick (ClanActions.kickMember): logged and answered with a game message
						System.out.println("server: clan kick " + cstring(body, 0));
						send(6, new Packet().str("Kick asked for: " + cstring(body, 0)));
						flush();
					} else {
						walk(body, opcode == 137 ? body.length - 14 : body.length);
					}
				} else {
					// Unknown size: skip what has arrived (a click packet is the last of its cycle).
					System.out.println("server: client packet " + opcode + ", skipped " + in.skipBytes(in.available()) + " bytes");
				}
			}
		} catch (IOException | RuntimeException e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private synchronized void walk(byte[] b, int length) {
		int steps = (length - 5) / 2;
		int fx = (b[length - 4] & 255) << 8 | b[length - 3] - 128 & 255;
		int fy = (b[length - 2] & 255) << 8 | b[length - 1] - 128 & 255;
		run = b[length - 5] == 1;
		path.clear();
		path.add(new int[] {fx, fy});
		for (int i = 0; i < steps; i++) {
			path.add(new int[] {fx + b[i * 2], fy + (byte) (128 - b[i * 2 + 1])});
		}
	}

	private synchronized void command(String line) throws IOException {
		String[] a = line.trim().split(" +");
		String cmd = a[0].toLowerCase();
		System.out.println("server: command " + line);
		switch (cmd) {
			case "item":
				send(33, new Packet().u16addle(arg(a, 1, dataConst("GameData", "ITEM_COINS", 0))).u16(arg(a, 2, 1)).u8add(zone(x, y)));
				break;
			case "loc": {
				int packed = zone(x, y + 1);
				send(17, new Packet().u16(arg(a, 1, dataConst("GameData", "LOC_CRATE", 0))).u8neg(packed).u8inv(arg(a, 2, 10) << 2 | arg(a, 3, 0)));
				break;
			}
			case "proj": {
				int packed = zone(x, y);
				send(138, new Packet().u8(packed).u8(5).u8(0).u16(0).u16(arg(a, 1, dataConst("GameData", "SPOT_ANIM", 0)))
						.u8(10).u8(10).u16(10).u16(60).u8(16).u8(64));
				break;
			}
			case "gfx": {
				spotId = arg(a, 1, dataConst("GameData", "SPOT_ANIM", 0));
				mask |= 1024;
				int packed = zone(x + 1, y);
				send(159, new Packet().u8(packed).u16(spotId).u8(0).u16(0));
				break;
			}
			case "anim":
				animId = arg(a, 1, dataConst("GameData", "SEQ_BOB", 0));
				mask |= 8;
				break;
			case "tele": {
				int tx = x + arg(a, 1, 5), ty = y + arg(a, 2, 0);
				if (tx - baseX > 0 && ty - baseY > 0 && tx - baseX < 103 && ty - baseY < 103) {
					x = tx;
					y = ty;
					path.clear();
					placed = false;
				}
				break;
			}
			case "force":
				// Forced movement three tiles east: placed there at once, the mask animates it.
				forceFromX = x;
				forceFromY = y;
				x += 3;
				path.clear();
				placed = false;
				teleport = false;
				mask |= 256;
				break;
			case "hit":
				mask |= 512;
				break;
			case "face":
				mask |= 2;
				break;
			case "npcadd":
				adding.add(new int[] {nextNpc++, 1, x + 1, y + 1});
				break;
			case "npcremove":
				if (!tracked.isEmpty()) {
					removing.add(tracked.get(tracked.size() - 1));
				}
				break;
			case "itemchange":
				send(192, new Packet().u8(zone(x, y)).u16(arg(a, 1, dataConst("GameData", "ITEM_COINS", 0))).u16(1).u16(arg(a, 2, 50)));
				break;
			case "itemremove": {
				int packed = zone(x, y);
				send(123, new Packet().u8inv(packed).u16addle(arg(a, 1, dataConst("GameData", "ITEM_COINS", 0))));
				break;
			}
			case "locremove": {
				int packed = zone(x, y + 1);
				send(107, new Packet().u8add(packed).u8neg(arg(a, 1, 10) << 2 | arg(a, 2, 0)));
				break;
			}
			case "locanim": {
				int packed = zone(x, y + 1);
				send(163, new Packet().u8add(arg(a, 2, 10) << 2).u16addle(arg(a, 1, dataConst("GameData", "SEQ_BOB", 0))).u8add(packed));
				break;
			}
			case "camera": {
				int lx = x - baseX, ly = y - baseY;
				send(86, new Packet().u8(lx - 5).u8(ly - 5).u16(600).u8(2).u8(10));
				send(125, new Packet().u8(lx).u8(ly).u16(100).u8(2).u8(10));
				break;
			}
			case "clan": {
				Packet p = new Packet().str(username).str("Stand-in").u8(arg(a, 1, 2)).u8(2);
				p.str(username).u16(1).u8(7);
				p.str("Friend").u16(1).u8(0);
				send(39, p);
				break;
			}
			case "option":
				send(121, new Packet().u8(arg(a, 1, 3)).u8(0).str(a.length > 2 ? a[2] : "Follow"));
				break;
			case "hint": {
				// 1 over the first NPC, 2 over the tile two east (centre, 100 up), 10 over the stranger, 0 none.
				int type = arg(a, 1, 1);
				int target = type == 1 ? (tracked.isEmpty() ? 0 : tracked.get(0)[0]) : type == 2 ? x + 2 : STRANGER;
				send(158, new Packet().u8(type).u16(target).u16(y).u8(64).u8(64).u8(50));
				break;
			}
			case "minimap":
				send(94, new Packet().u8(arg(a, 1, 2)));
				break;
			case "weight":
				send(157, new Packet().u16(arg(a, 1, 12)));
				break;
			case "reboot":
				send(213, new Packet().u16(arg(a, 1, 500)));
				break;
			case "say":
				chat = line.length() > 4 ? line.substring(4) : "Hello";
				mask |= 16;
				break;
			case "areasound":
				send(41, new Packet().u8(zone(x, y)).u16(arg(a, 1, dataConst("Audio", "BEEP", 0))).u8(5 << 4 | 1).u8(0));
				break;
			case "sound":
				send(145, new Packet().u16(arg(a, 1, dataConst("Audio", "BEEP", 0))).u8(1).u16(0));
				break;
			case "music":
				send(148, new Packet().u16(arg(a, 1, dataConst("Audio", "SONG", 0))));
				break;
			case "if":
				send(253, new Packet().i32(uiConst("ROOT", 0) << 16 | uiConst("MODAL", 3)).u16(arg(a, 1, uiConst("DESIGNER", 1))).u8(0));
				break;
			case "ifevents":
				// The click mask of a component's children first..last (-1: the component itself).
				send(13, new Packet().i32(arg(a, 2, uiConst("SHOWCASE", 6) << 16 | uiConst("LABEL", 3))).u16(arg(a, 3, -1)).u16(arg(a, 4, -1))
						.i32(arg(a, 1, 2)));
				break;
			case "close":
				send(7, new Packet().i32(uiConst("ROOT", 0) << 16 | uiConst("MODAL", 3)));
				break;
			case "root":
				send(80, new Packet().u16(arg(a, 1, uiConst("ROOT", 0))));
				break;
			case "inv":
				inventory();
				break;
			case "invclear":
				java.util.Arrays.fill(packItems, 0);
				java.util.Arrays.fill(packAmounts, 0);
				backpack();
				break;
			case "varp": {
				int id = arg(a, 1, 1), value = arg(a, 2, 1);
				if (value >= -128 && value <= 127) {
					send(186, new Packet().u16(id).u8(value));
				} else {
					send(8, new Packet().u16(id).i32(value));
				}
				break;
			}
			case "msg":
				send(6, new Packet().str(line.length() > 4 ? line.substring(4) : "A game message."));
				break;
			case "friend":
				send(9, new Packet().str(a.length > 1 ? a[1] : "Friend").u16(1).u8(0));
				break;
			case "skill":
				send(132, new Packet().u8(arg(a, 1, 0)).u8(arg(a, 2, 50)).i32(101333));
				break;
			case "energy":
				send(90, new Packet().u8(arg(a, 1, 50)));
				break;
			case "shake":
				send(10, new Packet().u8(arg(a, 1, 0)).u8(arg(a, 2, 2)).u8(arg(a, 3, 4)).u8(arg(a, 4, 10)));
				break;
			case "camreset":
				send(3, new Packet());
				break;
			case "reflect": {
				// Three checks: read a static int, its modifiers, and a method's modifiers.
				Packet p = new Packet().u8(3).i32(cycle);
				p.u8(0).str("client").str("worldId");
				p.u8(2).str("client").str("worldId");
				p.u8(4).str("java.lang.Math").str("abs").u8(1).str("I");
				send(73, p);
				break;
			}
			case "logout":
				send(1, new Packet());
				break;
			case "drop":
				flush();
				socket.close();
				return;
			default:
				send(6, new Packet().str("Unknown command: " + cmd));
		}
		flush();
	}

	// ---- helpers ----

	private static int arg(String[] a, int i, int def) {
		try {
			return i < a.length ? Integer.parseInt(a[i]) : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static int uiConst(String name, int def) {
		return dataConst("Ui", name, def);
	}

	/** A public id constant of server.data (written by the data side), or def without it. */
	static int dataConst(String cls, String name, int def) {
		try {
			return Class.forName("server.data." + cls).getField(name).getInt(null);
		} catch (ReflectiveOperationException e) {
			return def;
		}
	}

	static int int32(byte[] b, int at) {
		return (b[at] & 255) << 24 | (b[at + 1] & 255) << 16 | (b[at + 2] & 255) << 8 | b[at + 3] & 255;
	}

	static String cstring(byte[] b, int at) {
		int end = at;
		while (end < b.length && b[end] != 0) {
			end++;
		}
		return new String(b, at, end - at, CP1252);
	}

	/** XTEA decipher of the whole 8-byte blocks of b[start..end), 32 rounds. */
	static void xteaDecipher(byte[] b, int start, int end, int[] key) {
		for (int at = start; at + 8 <= end; at += 8) {
			int v0 = int32(b, at), v1 = int32(b, at + 4);
			int sum = 0x9e3779b9 * 32;
			for (int r = 0; r < 32; r++) {
				v1 -= (v0 << 4 ^ v0 >>> 5) + v0 ^ sum + key[sum >>> 11 & 3];
				sum -= 0x9e3779b9;
				v0 -= (v1 << 4 ^ v1 >>> 5) + v1 ^ sum + key[sum & 3];
			}
			for (int i = 0; i < 4; i++) {
				b[at + i] = (byte) (v0 >> 24 - i * 8);
				b[at + 4 + i] = (byte) (v1 >> 24 - i * 8);
			}
		}
	}
}
