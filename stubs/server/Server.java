// A stand-in for the game's server (the real one is a host, not part of the program). It speaks,
// on one port, what the client's code writes and reads:
// - first byte 15: the file-update service (client.connectUpdateService, ResourcePump). The
//   client sends only [15], no revision; the reply is one byte 0. Then 4-byte messages:
//   [0 or 1 (urgent)][archive][group u16] a request, [4][key][0][0] XOR every later reply byte
//   with key, [2]/[3][0][0][0] notices (ignored). A reply is [archive][group u16] followed by the
//   group's container as stored, cut into 512-byte blocks, each block after the first starting
//   with a 0xFF marker byte.
// - first byte 14: the login exchange and the game (Session).
// - the world list over HTTP (LoaderUtils.loadTable): u16 count, per world u16 id (bit 15:
//   members), CString host label, u8 location, i16 player count; the body is preceded by its
//   length (i32), as ChunkStreamReader.readDataChecked reads it.
//
// Start (after `mvn -q compile`, or any javac of src/main/java + stubs into target/classes):
//   java -cp target/classes server.Server [-host 127.0.0.1] [-port 43594] [-port2 443]
//        [-http 80] [-password SECRET] [-plain]
// The client's defaults (client.main: host 127.0.0.1, port 43594 on build 0, port2 443, the
// world list at http://<host>/worldlist) match these defaults. -plain serves every container
// uncompressed (default: gzip above 64 bytes). -password: the one password accepted (default:
// any non-empty one). The data is made by server.data.GameData.build(Cache) when that class
// exists.
//
// Typed commands (ClientCommands.handleCommand sends "::x" as client packet 89):
//   ::item [id] [amount]  a ground item under the player (zone packet 33)
//   ::loc [id] [type] [rot] a loc one tile north of the player (zone packet 17)
//   ::proj [id]           a projectile from the player five tiles east (zone packet 138)
//   ::gfx [id]            a spot animation on the player (mask 1024) and on the tile east (159)
//   ::anim [id]           a sequence on the player (mask 8)
//   ::areasound [id]      an area sound at the player's tile (zone packet 41)
//   ::sound [id]          a sound effect (145)        ::music [id]  a music track (148)
//   ::if [group]          an interface into the root's modal layer (253); ::close closes it (7)
//   ::root [group]        the root interface (80)
//   ::inv                 the backpack inventory (50); ::invclear clears it (70)
//   ::varp [id] [value]   a variable (186 small, 8 when the value needs an int)
//   ::msg [text]          a game message (6)          ::friend [name] a friend (9)
//   ::skill [id] [level]  a skill (132)               ::energy [n] run energy (90)
//   ::shake [slot] [jitter] [amplitude] [speed] / ::camreset  camera shake (10) / reset (3)
//   ::say [text]          overhead chat on the player (mask 16)
//   ::hit / ::face        a hit on the player (mask 512) / the player faces the first NPC (mask 2)
//   ::tele [dx] [dy]      teleport (placement, mode 3)  ::force  forced movement 3 east (256)
//   ::npcadd / ::npcremove  an NPC added next to the player / the last one removed
//   ::itemchange [id] [n] / ::itemremove [id]  the ground item's amount (192) / removal (123)
//   ::locremove / ::locanim [seq]  the ::loc loc removed (107) / animated (163)
//   ::camera              the camera moved (86) and aimed (125)   ::clan [kick rank]  a clan channel (39)
//   ::option [slot] [text] a player menu option (121)  ::weight [n] (157)  ::reboot [cycles] (213)
//   (walking: the walk packets move the player one tile a cycle, two when running; NPCs: a
//   guide that talks every 10 cycles and two goblins walking back and forth)
//   ::reflect             a reflection check (73), the reply (client packet 2) is logged
//   ::drop                drops the connection (the client reconnects in state 40, answered after
//                         a second; the backpack is sent again)
//   (client packet 8, the clan kick, is logged and answered with a game message)
//   ::logout              the logout packet (1)
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class Server {
	static String host = "127.0.0.1";
	static String password;
	static Cache cache;

	public static void main(String[] args) throws Exception {
		int port = 43594, port2 = 443, http = 80;
		boolean gzip = true;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
				case "-host": host = args[++i]; break;
				case "-port": port = Integer.parseInt(args[++i]); break;
				case "-port2": port2 = Integer.parseInt(args[++i]); break;
				case "-http": http = Integer.parseInt(args[++i]); break;
				case "-password": password = args[++i]; break;
				case "-plain": gzip = false; break;
				default: throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		cache = new Cache(gzip);
		try {
			Class.forName("server.data.GameData").getMethod("build", Cache.class).invoke(null, cache);
		} catch (ClassNotFoundException e) {
			System.out.println("server: no server.data.GameData, serving empty archives");
		}
		cache.finish();
		listen(port, Server::connection);
		if (port2 > 0 && port2 != port) {
			listen(port2, Server::connection);
		}
		if (http > 0) {
			listen(http, Server::worldList);
		}
		System.out.println("server: listening on " + host + " ports " + port + ", " + port2 + ", http " + http);
	}

	interface Handler {
		void handle(Socket s) throws IOException;
	}

	static void listen(int port, Handler handler) {
		ServerSocket server;
		try {
			server = new ServerSocket(port, 50, InetAddress.getByName(host));
		} catch (IOException e) {
			System.out.println("server: cannot listen on " + port + ": " + e.getMessage());
			return;
		}
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					s.setTcpNoDelay(true);
					new Thread(() -> {
						try {
							handler.handle(s);
						} catch (IOException e) {
							// the client went away
						} finally {
							try {
								s.close();
							} catch (IOException ignored) {
							}
						}
					}).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		t.start();
	}

	static void connection(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		int type = in.readUnsignedByte();
		if (type == 15) {
			out.write(0);
			out.flush();
			updateService(in, out);
		} else if (type == 14) {
			new Session(s, in, out).run();
		}
	}

	static void updateService(DataInputStream in, OutputStream out) throws IOException {
		int xor = 0;
		byte[] request = new byte[4];
		while (true) {
			in.readFully(request);
			int kind = request[0] & 255;
			if (kind == 4) {
				xor = request[1] & 255;
			} else if (kind == 0 || kind == 1) {
				int archive = request[1] & 255;
				int group = (request[2] & 255) << 8 | request[3] & 255;
				byte[] c = cache.get(archive, group);
				if (c == null) {
					System.out.println("server: no group " + archive + "/" + group);
					c = new byte[5];
				}
				byte[] reply = new byte[3 + c.length + (3 + c.length) / 511 + 1];
				int n = 0, block = 0;
				byte[] head = {(byte) archive, (byte) (group >> 8), (byte) group};
				for (int i = 0; i < 3 + c.length; i++) {
					if (block == 512) {
						reply[n++] = (byte) 0xff;
						block = 1;
					}
					reply[n++] = i < 3 ? head[i] : c[i - 3];
					block++;
				}
				for (int i = 0; i < n; i++) {
					reply[i] ^= xor;
				}
				out.write(reply, 0, n);
				out.flush();
			}
		}
	}

	/** A minimal HTTP/1.0 answer to any GET: the world list. */
	static void worldList(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		int last = 0, c;
		while ((c = in.read()) >= 0) {
			if (c == '\n' && last == '\n') {
				break;
			}
			if (c != '\r') {
				last = c;
			}
		}
		Packet list = new Packet().u16(1);
		list.u16(1).str(host).u8(0).u16(1);
		Packet body = new Packet().i32(list.len).bytes(list.buf, 0, list.len);
		String header = "HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + body.len
				+ "\r\nConnection: close\r\n\r\n";
		OutputStream out = s.getOutputStream();
		out.write(header.getBytes("ISO-8859-1"));
		out.write(body.buf, 0, body.len);
		out.flush();
		System.out.println("server: world list served");
	}
}
