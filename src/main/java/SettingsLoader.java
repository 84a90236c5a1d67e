/**
 * Holds one decodable value in hp, plus static loading state, and separately handles mouse and
 * keyboard input for the title and login screens. Instances fill hp by reading opcode records from
 * a PacketBuffer until a zero opcode. The static load methods point configSource at a FileArchive
 * and record its file count, and the clear methods empty the shared 64-entry LruCache.
 * processInput reads the latest press from InputTracker, matches it against fixed screen
 * rectangles, and updates GameState, client and port fields. On the login form it also drains
 * KeyboardQueue into the username or password field.
 */
public class SettingsLoader extends ChainNode {
	public static char typedChar;
	public static int loadedCount;
	public static FileArchive configSource;
	static SoundMixer pendingSource;
	public static FileArchive activeSource;
	/**
	 * Shared by the whole class; clearCaches, clearMainCache and clearSecondaryCache all empty
	 * this same instance, so they have identical effect.
	 */
	public static LruCache cache;
	static final int minIndex = 11;
	static final int tierSmall = 74;
	static final int tierLarge = 112;
	public static final int tierMax = 218;
	/**
	 * Set only by opcode 5 in decodeOpcode; stays 0 when a record carries no such opcode.
	 */
	public int hp;

	static {
		typedChar = 0;
		loadedCount = 0;
		cache = new LruCache(64);
	}

	SettingsLoader() {
		this.hp = 0;
	}

	public static void clearCaches() {
		cache.clear();
	}

	public static void loadPrimary(FileArchive source) {
		configSource = source;
		// Overwrites whatever an earlier load call stored; the three load methods differ only in
		// the constants used with the file count reported for index 16.
		loadedCount = configSource.getFileCount(16, 606351925) * -1466313283;
	}

	public static void loadSecondary(FileArchive source) {
		configSource = source;
		loadedCount = configSource.getFileCount(16, 644863402) * -2053023423;
	}

	/**
	 * Reads one unsigned byte per record: 0 ends the stream, and any other value goes to
	 * decodeOpcode, which consumes its own operand bytes. Example: byte 5, then the opcode-5
	 * operand, then 0 sets hp and stops.
	 */
	public void decodeAll(PacketBuffer buffer) {
		while (true) {
			int opcode = buffer.readUByteSimple(1241214822);
			if (0 == opcode) {
				return;
			}

			this.decodeOpcode(buffer, opcode, -981297529);
		}
	}

	/**
	 * Same loop as decodeAll, but a RuntimeException is rewrapped through
	 * ResourceIndex.wrapException with a method tag, so callers see the wrapped form.
	 */
	public void decodeStream(PacketBuffer buffer, int v) {
		try {
			while (true) {
				int opcode = buffer.readUByteSimple(-1391161003);
				if (0 == opcode) {
					return;
				}
				this.decodeOpcode(buffer, opcode, 152698793);
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "an.p(" + ')');
		}
	}

	void decodeOpcode(PacketBuffer buffer, int opcode, int v) {
		try {
			// Only opcode 5 carries data here; any other opcode reads nothing more and leaves hp
			// unchanged.
			if (5 == opcode) {
				// Callers must pass v below 818624769, otherwise opcode 5 throws instead of
				// reading.
				if (v >= 818624769) {
					throw new IllegalStateException();
				}
				this.hp = buffer.readUShortSmartB((byte) 1) * 1513579977;
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "an.k(" + ')');
		}
	}

	/**
	 * Same loop as decodeAll, differing only in the constant passed to the buffer read.
	 */
	public void decodeBlock(PacketBuffer buffer) {
		while (true) {
			int opcode = buffer.readUByteSimple(405415430);
			if (0 == opcode) {
				return;
			}

			this.decodeOpcode(buffer, opcode, -921772500);
		}
	}

	public static void loadTertiary(FileArchive source) {
		configSource = source;
		loadedCount = configSource.getFileCount(16, -257064560) * 668024665;
	}

	public static void clearMainCache() {
		cache.clear();
	}

	public static void clearSecondaryCache() {
		cache.clear();
	}

	/**
	 * sprite is never read. Several branches return or throw when v >= -1, so callers pass a value
	 * below -1 to reach the full handling.
	 */
	static void processInput(CacheModel sprite, byte v) {
		try {
			if (GameState.worldSelectOpen) {
				if (v >= -1) {
					return;
				}

				// On the world-select screen, only presses with modifier 1 are considered.
				if (1 == InputTracker.snapModifier * -2133935245) {
					// The eight boxes here form four pairs on y 4..18: a 15-pixel box and a
					// 66-pixel box, with pairs starting at x 280, 390, 500 and 610, 110 pixels
					// apart. Each box calls removeEntry with the pair index, and 0 for the narrow
					// box or 1 for the wide one.
					if (InputTracker.snapPressX * -1068200209 >= 280 && InputTracker.snapPressX * -1068200209 <= 294 && InputTracker.snapPressY * -2117256549 >= 4 && InputTracker.snapPressY * -2117256549 <= 18) {
						AsyncLoader.removeEntry(0, 0, (byte) -83);
						return;
					}

					if (InputTracker.snapPressX * -1068200209 >= 295 && InputTracker.snapPressX * -1068200209 <= 360 && InputTracker.snapPressY * -2117256549 >= 4 && InputTracker.snapPressY * -2117256549 <= 18) {
						AsyncLoader.removeEntry(0, 1, (byte) -57);
						return;
					}

					if (InputTracker.snapPressX * -1068200209 >= 390 && InputTracker.snapPressX * -1068200209 <= 404 && InputTracker.snapPressY * -2117256549 >= 4 && InputTracker.snapPressY * -2117256549 <= 18) {
						AsyncLoader.removeEntry(1, 0, (byte) -22);
						return;
					}

					if (InputTracker.snapPressX * -1068200209 >= 405 && InputTracker.snapPressX * -1068200209 <= 470 && InputTracker.snapPressY * -2117256549 >= 4 && InputTracker.snapPressY * -2117256549 <= 18) {
						AsyncLoader.removeEntry(1, 1, (byte) 82);
						return;
					}

					if (InputTracker.snapPressX * -1068200209 >= 500 && InputTracker.snapPressX * -1068200209 <= 514 && InputTracker.snapPressY * -2117256549 >= 4 && InputTracker.snapPressY * -2117256549 <= 18) {
						AsyncLoader.removeEntry(2, 0, (byte) -35);
						return;
					}

					if (InputTracker.snapPressX * -1068200209 >= 515 && InputTracker.snapPressX * -1068200209 <= 580 && InputTracker.snapPressY * -2117256549 >= 4 && InputTracker.snapPressY * -2117256549 <= 18) {
						AsyncLoader.removeEntry(2, 1, (byte) -27);
						return;
					}

					if (InputTracker.snapPressX * -1068200209 >= 610 && InputTracker.snapPressX * -1068200209 <= 624 && InputTracker.snapPressY * -2117256549 >= 4 && InputTracker.snapPressY * -2117256549 <= 18) {
						AsyncLoader.removeEntry(3, 0, (byte) 46);
						return;
					}

					if (InputTracker.snapPressX * -1068200209 >= 625 && InputTracker.snapPressX * -1068200209 <= 690 && InputTracker.snapPressY * -2117256549 >= 4 && InputTracker.snapPressY * -2117256549 <= 18) {
						AsyncLoader.removeEntry(3, 1, (byte) 65);
						return;
					}

					// Close box at x 708..758, y 4..20 leaves world select and repaints the title
					// image, the loader at x 382, and cacheState centred on x 382.
					if (InputTracker.snapPressX * -1068200209 >= 708 && InputTracker.snapPressY * -2117256549 >= 4 && InputTracker.snapPressX * -1068200209 <= 758 && InputTracker.snapPressY * -2117256549 <= 20) {
						GameState.worldSelectOpen = false;
						GameState.titleImage.draw(0, 0);
						ResourceEntry.loader.draw(382, 0);
						GameUtils.cacheState.drawClippedAt(382 - GameUtils.cacheState.width / 2, 18);
						return;
					}

					// A hoveredWorld value of -1 means no world is under the pointer; otherwise
					// the hovered entry becomes the selected world.
					if (-1 != 1162772871 * GameState.hoveredWorld) {
						ClientBootstrap s = GameState.entries[GameState.hoveredWorld * 1162772871];
						// ModeApplier.apply runs only when the members flag actually changes.
						if (client.membersWorld != s.active) {
							client.membersWorld = s.active;
							ModeApplier.apply(s.active, -926093800);
						}

						ServerConfig.hostLabel = s.label;
						client.worldId = s.posX * 1057625809;
						// With connection mode 0 the ports are fixed at 43594 and 443. Any other
						// mode offsets 40000 and 50000 by a value derived from the entry's posX,
						// so each world gets its own ports.
						client.primaryPort = (0 == -60314125 * client.connectionMode ? 43594 : 40000 + s.posX * 575813359) * 1156958663;
						RenderUtil.counter = (0 == -60314125 * client.connectionMode ? 443 : 50000 + s.posX * 575813359) * -1166163699;
						// currentPort restarts at the primary port after each selection.
						client.currentPort = client.primaryPort * 2109000347;
						GameState.worldSelectOpen = false;
						GameState.titleImage.draw(0, 0);
						ResourceEntry.loader.draw(382, 0);
						GameUtils.cacheState.drawClippedAt(382 - GameUtils.cacheState.width / 2, 18);
					}
				}
			} else {
				if (1 == InputTracker.snapModifier * -2133935245) {
					if (v >= -1) {
						return;
					}

					// A press in the bottom-right corner, at x >= 715 and y >= 453, flips
					// toggleOn.
					if (InputTracker.snapPressX * -1068200209 >= 715 && InputTracker.snapPressY * -2117256549 >= 453) {
						GameState.toggleOn = !GameState.toggleOn;
						// When the toggle ends off, the "scape main" group of the music archive
						// goes to configureScaled with 255 and false. When it ends on,
						// RateEstimator.resetEnvironment runs instead.
						if (!GameState.toggleOn) {
							FileArchive index = client.musicArchive;
							int id = index.getGroupId("scape main", 1681796029);
							int fid = index.getChildIdByName(id, "", -1291100581);
							SceneController.configureScaled(index, id, fid, 255, false);
						} else {
							RateEstimator.resetEnvironment(816213261);
						}
					}
				}

				// In game state 5, nothing past this point runs.
				if (5 == 70031595 * client.gameState) {
					if (v >= -1) {
						throw new IllegalStateException();
					}
					return;
				}

				// pendingFlameTicks advances on every call reaching here, even when the game state
				// is not 10.
				GameState.pendingFlameTicks += 277648329;
				if (70031595 * client.gameState != 10) {
					return;
				}

				// With language 0, a press in x 5..105, y 463..498 advances the loader and ends
				// handling. Otherwise the loader is advanced whenever SceneLoader.instance exists,
				// and handling continues.
				if (0 == -515771763 * client.language) {
					if (v >= -1) {
						throw new IllegalStateException();
					}

					if (1 == -2133935245 * InputTracker.snapModifier && InputTracker.snapPressX * -1068200209 >= 5 && InputTracker.snapPressX * -1068200209 <= 105 && InputTracker.snapPressY * -2117256549 >= 463 && InputTracker.snapPressY * -2117256549 <= 498) {
						LoaderUtils.advance(1709919438);
						return;
					}

					if (SceneLoader.instance != null) {
						LoaderUtils.advance(801632017);
					}
				}

				// Read once so every login-form check below tests the same press.
				int mod = InputTracker.snapModifier * -2133935245;
				int x = -1068200209 * InputTracker.snapPressX;
				int y = -2117256549 * InputTracker.snapPressY;
				// loginIndex selects the login sub-screen. The buttons below are 150 by 40 boxes
				// centred on the given point; for example, centre 302,291 covers x 227..377, y
				// 271..311.
				if (0 == -69301989 * GameState.loginIndex) {
					if (v >= -1) {
						throw new IllegalStateException();
					}

					int buttonX = 302;
					int buttonY = 291;
					if (1 == mod && x >= buttonX - 75 && x <= buttonX + 75 && y >= buttonY - 20 && y <= 20 + buttonY) {
						GameState.loginIndex = -680330439;
						GameState.loginFocus = 0;
					}

					int buttonCenterX = 462;
					// This button copies the secondary text lines into the three response lines
					// before switching sub-screen.
					if (1 == mod && x >= buttonCenterX - 75 && x <= buttonCenterX + 75 && y >= buttonY - 20 && y <= 20 + buttonY) {
						GameState.firstResponseLine = Text.secondaryLine1;
						GameState.secondResponseLine = Text.secondaryLine2;
						GameState.thirdResponseLine = Text.secondaryLine3;
						GameState.loginIndex = -453553626;
						GameState.loginFocus = 0;
					}
				} else if (-69301989 * GameState.loginIndex == 2) {
					// Field rows: y 246..260 sets focus 0, and y 261..275 selects the other row;
					// each upper bound is exclusive.
					int rowY = 231;
					rowY += 30;
					if (1 == mod && y >= rowY - 15 && y < rowY) {
						GameState.loginFocus = 0;
					}

					rowY += 15;
					if (mod == 1 && y >= rowY - 15 && y < rowY) {
						GameState.loginFocus = 15871413;
					}

					rowY += 15;
					int buttonX = 302;
					int buttonY = 321;
					// Login button: the username is trimmed first, and an empty username or
					// password shows its message and stays here. Otherwise the connecting message
					// is shown and game state 20 is requested.
					if (1 == mod && x >= buttonX - 75 && x <= buttonX + 75 && y >= buttonY - 20 && y <= buttonY + 20) {
						GameState.username = GameState.username.trim();
						if (GameState.username.length() == 0) {
							SampleRecorder.setNames(Text.emptyUsername1, Text.emptyUsername2, Text.emptyUsername3, 1354998602);
							return;
						} else if (GameState.password.length() == 0) {
							SampleRecorder.setNames(Text.emptyPassword1, Text.emptyPassword2, Text.emptyPassword3, 1354998602);
							return;
						} else {
							SampleRecorder.setNames(Text.connecting1, Text.connecting2, Text.connecting3, 1354998602);
							ByteBlockWriter.setGameState(20, (byte) 62);
							return;
						}
					}

					buttonX = 462;
					// Cancel button at 462,321 returns to sub-screen 0 and wipes both credentials.
					if (mod == 1 && x >= buttonX - 75 && x <= buttonX + 75 && y >= buttonY - 20 && y <= buttonY + 20) {
						GameState.loginIndex = 0;
						GameState.username = "";
						GameState.password = "";
					}

					// drain queued key presses into the focused text field
					while (true) {
						synchronized (KeyboardQueue.lock) {
							// Equal read and write indices mean the queue is empty, which ends
							// this method.
							if (KeyboardQueue.writeIndex * -42657045 == KeyboardQueue.readIndex * -1179606549) {
								if (v >= -1) {
									throw new IllegalStateException();
								}
								return;
							}

							RateEstimator.counter = 328484475 * KeyboardQueue.keyCodes[-1179606549 * KeyboardQueue.readIndex];
							typedChar = KeyboardQueue.keyChars[-1179606549 * KeyboardQueue.readIndex];
							// The read index advances and wraps at 128, all inside the lock,
							// together with reading the key code and character.
							KeyboardQueue.readIndex = (-1179606549 * KeyboardQueue.readIndex + 1 & 127) * -393642301;
						}

						// allowed becomes 1 only if typedChar appears in GameState.validChars;
						// other keys can still act through their key code.
						int allowed = 0;

						for (int i = 0; i < GameState.validChars.length(); ++i) {
							if (v >= -1) {
								throw new IllegalStateException();
							}
							if (typedChar == GameState.validChars.charAt(i)) {
								allowed = 1;
								break;
							}
						}

						if (GameState.loginFocus * -250799971 == 0) {
							if (v >= -1) {
								throw new IllegalStateException();
							}

							// Key code 85 removes the last username character, and 84 or 80 moves
							// focus off the username field. An allowed character is then appended
							// while the name is under 320 characters.
							if (85 == -1885951821 * RateEstimator.counter && GameState.username.length() > 0) {
								GameState.username = GameState.username.substring(0, GameState.username.length() - 1);
							}

							if (-1885951821 * RateEstimator.counter == 84) {
								GameState.loginFocus = 15871413;
							} else if (80 == RateEstimator.counter * -1885951821) {
								GameState.loginFocus = 15871413;
							}

							if (allowed != 0 && GameState.username.length() < 320) {
								GameState.username += typedChar;
							}
						} else if (GameState.loginFocus * -250799971 == 1) {
							if (v >= -1) {
								throw new IllegalStateException();
							}

							// Same editing for the password, with a 20-character cap. Code 84 or
							// 80 returns focus to 0, and 84 also submits with the same checks as
							// the login button.
							if (-1885951821 * RateEstimator.counter == 85 && GameState.password.length() > 0) {
								GameState.password = GameState.password.substring(0, GameState.password.length() - 1);
							}

							if (RateEstimator.counter * -1885951821 == 84 || RateEstimator.counter * -1885951821 == 80) {
								GameState.loginFocus = 0;
							}

							if (RateEstimator.counter * -1885951821 == 84) {
								GameState.username = GameState.username.trim();
								if (GameState.username.length() == 0) {
									SampleRecorder.setNames(Text.emptyUsername1, Text.emptyUsername2, Text.emptyUsername3, 1354998602);
									return;
								}

								if (GameState.password.length() == 0) {
									SampleRecorder.setNames(Text.emptyPassword1, Text.emptyPassword2, Text.emptyPassword3, 1354998602);
									return;
								}

								SampleRecorder.setNames(Text.connecting1, Text.connecting2, Text.connecting3, 1354998602);
								ByteBlockWriter.setGameState(20, (byte) 62);
								return;
							}

							if (allowed != 0 && GameState.password.length() < 20) {
								GameState.password += typedChar;
							}
						}
					}
				} else if (-69301989 * GameState.loginIndex == 3) {
					if (v >= -1) {
						throw new IllegalStateException();
					}

					// A single button centred at 382,321 returns to sub-screen 0.
					int buttonX = 382;
					int buttonY = 321;
					if (1 == mod && x >= buttonX - 75 && x <= buttonX + 75 && y >= buttonY - 20 && y <= buttonY + 20) {
						GameState.loginIndex = 0;
					}
				}

			}
		} catch (RuntimeException e) {
			// Any RuntimeException is rewrapped with a method tag through
			// ResourceIndex.wrapException.
			throw ResourceIndex.wrapException(e, "an.p(" + ')');
		}
	}
}
