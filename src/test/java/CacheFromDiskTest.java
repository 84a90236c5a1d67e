import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The cache across two starts: the client is started twice with one home folder, through a relay that
 * reads the update-service requests it sends. The first start fetches the indexes and groups, and
 * its window is closed while the disk worker still has groups to write; the second reads them from
 * the disk cache and asks again only for the master index.
 */
class CacheFromDiskTest {

	@Test
	void theSecondStartReadsTheFilesFromDisk() throws Exception {
		File home = Files.createTempDirectory("client-home").toFile();
		int port = LiveClientTest.freePort();
		server.Server.main(new String[] {"-port", "" + port, "-port2", "0", "-http", "0"});

		List<String> first = start(home, port, CloseWhileWriting.class.getName());
		assertTrue(first.size() > 16, "the first start fetched only " + first);
		assertEquals("255/255", first.get(0));

		List<String> second = start(home, port, "client");
		second.retainAll(first);
		assertEquals(List.of("255/255"), second);
	}

	/**
	 * The first start: closes the window as soon as no file is pending and the disk worker still has
	 * groups queued, and ends the process the moment client.main returns.
	 */
	static class CloseWhileWriting {
		public static void main(String[] args) throws Exception {
			Thread shell = new Thread(() -> {
				try {
					client.main(args);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			shell.start();
			while (true) {
				synchronized (RequestWorker.requests) {
					if (RequestWorker.requests.first() != null && Actor2.pendingCount(true, true, 2099052721) == 0) {
						break;
					}
				}
				Thread.sleep(1);
			}
			for (java.awt.Frame frame : java.awt.Frame.getFrames()) {
				frame.dispatchEvent(new java.awt.event.WindowEvent(frame, java.awt.event.WindowEvent.WINDOW_CLOSING));
			}
			shell.join();
			Runtime.getRuntime().halt(0);
		}
	}

	/**
	 * Starts the client through a relay and returns its file requests: up to the title screen, or
	 * until the process ends when its main class is not the client.
	 */
	static List<String> start(File home, int serverPort, String main) throws Exception {
		List<String> requests = new CopyOnWriteArrayList<>();
		CountDownLatch title = new CountDownLatch(1);
		ServerSocket relay = new ServerSocket(0);
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket client = relay.accept();
					Socket server = new Socket("127.0.0.1", serverPort);
					pipe(server.getInputStream(), client.getOutputStream());
					new Thread(() -> readRequests(client, server, requests, title)).start();
				}
			} catch (Exception e) {
				// the relay is closed
			}
		});
		accept.setDaemon(true);
		accept.start();
		Process shell = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--limit-modules", "java.desktop", "-Duser.home=" + home,
				"-cp", System.getProperty("java.class.path"), main, "--port=" + relay.getLocalPort(),
				"--port2=" + relay.getLocalPort(), "--loginkey=" + server.LoginKey.MODULUS.toString(16)).inheritIO().start();
		try {
			if (!main.equals("client")) {
				assertTrue(shell.waitFor(60, TimeUnit.SECONDS), "the client did not end; requests " + requests);
				return requests;
			}
			assertTrue(title.await(60, TimeUnit.SECONDS), "no title screen; requests " + requests);
			// the title screen asks for a few more files: wait until the requests stop, and give
			// the disk worker time to write them
			for (int seen = -1, i = 0; seen != requests.size() && i < 20; i++) {
				seen = requests.size();
				Thread.sleep(2000);
			}
		} finally {
			shell.destroyForcibly().waitFor();
			relay.close();
		}
		return requests;
	}

	static void pipe(InputStream in, OutputStream out) {
		Thread t = new Thread(() -> {
			try {
				in.transferTo(out);
			} catch (Exception e) {
				// either side closed
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** Reads [15], then the 4-byte messages: [0|1][archive][group u16] requests, [3] the title. */
	static void readRequests(Socket client, Socket server, List<String> requests, CountDownLatch title) {
		try (client; server) {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = server.getOutputStream();
			int type = in.readUnsignedByte();
			out.write(type);
			byte[] message = new byte[4];
			while (type == 15) {
				in.readFully(message);
				out.write(message);
				int kind = message[0];
				if (kind == 0 || kind == 1) {
					requests.add((message[1] & 255) + "/" + ((message[2] & 255) << 8 | message[3] & 255));
				} else if (kind == 3) {
					title.countDown();
				}
			}
			in.transferTo(out);
		} catch (Exception e) {
			// the client went away
		}
	}
}
