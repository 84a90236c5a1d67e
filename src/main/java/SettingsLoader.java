public class SettingsLoader extends ChainNode {
	public static char typedChar;
	public static int loadedCount;
	public static Archive configSource;
	static SourceRequest pendingSource;
	public static Archive activeSource;
	public static LruCache cache;
	static final int minIndex = 11;
	static final int tierSmall = 74;
	static final int tierLarge = 112;
	public static final int tierMax = 218;
	public int hp;

	static {
		typedChar = 0;
		loadedCount = 0;
		// All three clear methods empty this one cache, which holds 64 entries.
		cache = new LruCache(64);
	}

	SettingsLoader() {
		this.hp = 0;
	}

	public static void clearCaches() {
		cache.clear();
	}

	public static void loadPrimary(Archive source) {
		configSource = source;
		// Each loader replaces configSource and takes loadedCount from group 16 of the given
		// archive.
		loadedCount = configSource.groupSize(16, 606351925) * -1466313283;
	}

	public static void loadSecondary(Archive source) {
		configSource = source;
		loadedCount = configSource.groupSize(16, 644863402) * -2053023423;
	}

	/**
	 * Opcodes are read until a 0 terminator. An empty block is just the 0.
	 */
	public void decodeAll(Buffer buffer) {
		while (true) {
			int opcode = buffer.readOpcode(1241214822);
			if (0 == opcode) {
				return;
			}

			this.decodeOpcode(buffer, opcode, -981297529);
		}
	}

	public void decodeStream(Buffer buffer, int v) {
		try {
			while (true) {
				int opcode = buffer.readOpcode(-1391161003);
				if (0 == opcode) {
					return;
				}
				this.decodeOpcode(buffer, opcode, 152698793);
			}
		} catch (RuntimeException e) {
			// Errors are rethrown wrapped with a location tag.
			throw ErrorReporter.wrap(e, "an.p(" + ')');
		}
	}

	void decodeOpcode(Buffer buffer, int opcode, int v) {
		try {
			if (5 == opcode) {
				// Every caller in this class passes a value below this threshold.
				if (v >= 818624769) {
					throw new IllegalStateException();
				}
				// Only opcode 5 reads a payload. Any other non-zero opcode consumes nothing more
				// from the buffer.
				this.hp = buffer.readValue((byte) 1) * 1513579977;
			}
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "an.k(" + ')');
		}
	}

	public void decodeBlock(Buffer buffer) {
		while (true) {
			int opcode = buffer.readOpcode(405415430);
			if (0 == opcode) {
				return;
			}

			this.decodeOpcode(buffer, opcode, -921772500);
		}
	}

	public static void loadTertiary(Archive source) {
		configSource = source;
		loadedCount = configSource.groupSize(16, -257064560) * 668024665;
	}

	public static void clearMainCache() {
		cache.clear();
	}

	public static void clearSecondaryCache() {
		cache.clear();
	}

	static void processInput(Sprite sprite, byte v) {
		try {
			if (LoginScreen.worldSelectOpen) {
				// Any v of -1 or higher ends processing before input is read. Callers must pass -2
				// or lower for anything to happen.
				if (v >= -1) {
					return;
				}

				if (1 == MouseInput.snapModifier * -2133935245) {
					// Each column holds a 15-pixel region followed by a 66-pixel one, and the
					// columns start 110 pixels apart. The first argument is the column and the
					// second picks the region.
					if (MouseInput.snapPressX * -1068200209 >= 280 && MouseInput.snapPressX * -1068200209 <= 294 && MouseInput.snapPressY * -2117256549 >= 4 && MouseInput.snapPressY * -2117256549 <= 18) {
						EntryList.removeEntry(0, 0, (byte) -83);
						return;
					}

					if (MouseInput.snapPressX * -1068200209 >= 295 && MouseInput.snapPressX * -1068200209 <= 360 && MouseInput.snapPressY * -2117256549 >= 4 && MouseInput.snapPressY * -2117256549 <= 18) {
						EntryList.removeEntry(0, 1, (byte) -57);
						return;
					}

					if (MouseInput.snapPressX * -1068200209 >= 390 && MouseInput.snapPressX * -1068200209 <= 404 && MouseInput.snapPressY * -2117256549 >= 4 && MouseInput.snapPressY * -2117256549 <= 18) {
						EntryList.removeEntry(1, 0, (byte) -22);
						return;
					}

					if (MouseInput.snapPressX * -1068200209 >= 405 && MouseInput.snapPressX * -1068200209 <= 470 && MouseInput.snapPressY * -2117256549 >= 4 && MouseInput.snapPressY * -2117256549 <= 18) {
						EntryList.removeEntry(1, 1, (byte) 82);
						return;
					}

					if (MouseInput.snapPressX * -1068200209 >= 500 && MouseInput.snapPressX * -1068200209 <= 514 && MouseInput.snapPressY * -2117256549 >= 4 && MouseInput.snapPressY * -2117256549 <= 18) {
						EntryList.removeEntry(2, 0, (byte) -35);
						return;
					}

					if (MouseInput.snapPressX * -1068200209 >= 515 && MouseInput.snapPressX * -1068200209 <= 580 && MouseInput.snapPressY * -2117256549 >= 4 && MouseInput.snapPressY * -2117256549 <= 18) {
						EntryList.removeEntry(2, 1, (byte) -27);
						return;
					}

					if (MouseInput.snapPressX * -1068200209 >= 610 && MouseInput.snapPressX * -1068200209 <= 624 && MouseInput.snapPressY * -2117256549 >= 4 && MouseInput.snapPressY * -2117256549 <= 18) {
						EntryList.removeEntry(3, 0, (byte) 46);
						return;
					}

					if (MouseInput.snapPressX * -1068200209 >= 625 && MouseInput.snapPressX * -1068200209 <= 690 && MouseInput.snapPressY * -2117256549 >= 4 && MouseInput.snapPressY * -2117256549 <= 18) {
						EntryList.removeEntry(3, 1, (byte) 65);
						return;
					}

					if (MouseInput.snapPressX * -1068200209 >= 708 && MouseInput.snapPressY * -2117256549 >= 4 && MouseInput.snapPressX * -1068200209 <= 758 && MouseInput.snapPressY * -2117256549 <= 20) {
						LoginScreen.worldSelectOpen = false;
						LoginScreen.leftHalf.draw(0, 0);
						ScreenArt.rightHalf.draw(382, 0);
						// The logo is centred on x = 382. A 200-pixel-wide logo is drawn at x =
						// 282.
						LogoArt.logo.render(382 - LogoArt.logo.width / 2, 18);
						return;
					}

					if (-1 != 1162772871 * LoginScreen.selectedIndex) {
						ServerEntry s = LoginScreen.entries[LoginScreen.selectedIndex * 1162772871];
						// ModeApplier runs only when the entry's active value differs from the
						// current one.
						if (client.currentActive != s.active) {
							client.currentActive = s.active;
							ModeApplier.apply(s.active, -926093800);
						}

						ServerConfig.hostLabel = s.label;
						client.currentPos = s.posX * 1057625809;
						// With connection mode zero the fixed ports are used. Otherwise both ports
						// are 40000 or 50000 plus a value taken from the selected entry.
						client.primaryPort = (0 == -60314125 * client.connectionMode ? 43594 : 40000 + s.posX * 575813359) * 1156958663;
						RenderUtil.counter = (0 == -60314125 * client.connectionMode ? 443 : 50000 + s.posX * 575813359) * -1166163699;
						client.activePort = client.primaryPort * 2109000347;
						LoginScreen.worldSelectOpen = false;
						LoginScreen.leftHalf.draw(0, 0);
						ScreenArt.rightHalf.draw(382, 0);
						LogoArt.logo.render(382 - LogoArt.logo.width / 2, 18);
					}
				}
			} else {
				if (1 == MouseInput.snapModifier * -2133935245) {
					if (v >= -1) {
						return;
					}

					// The mute toggle covers the area from x 715 and y 453 onwards. Unmuting
					// restarts the named track and muting stops playback.
					if (MouseInput.snapPressX * -1068200209 >= 715 && MouseInput.snapPressY * -2117256549 >= 453) {
						LoginScreen.muted = !LoginScreen.muted;
						if (!LoginScreen.muted) {
							Archive index = client.musicArchive;
							int id = index.groupId("scape main", 1681796029);
							int fid = index.fileId(id, "", -1291100581);
							MusicPlayer.play(index, id, fid, 255, false, -1351847034);
						} else {
							RateEstimator.stop(816213261);
						}
					}
				}

				if (5 == 70031595 * client.gameState) {
					if (v >= -1) {
						throw new IllegalStateException();
					}
					return;
				}

				// The cycle counter advances only outside world select and outside game state 5.
				LoginScreen.cycle += 277648329;
				if (70031595 * client.gameState != 10) {
					return;
				}

				if (0 == -515771763 * client.loginStage) {
					if (v >= -1) {
						throw new IllegalStateException();
					}

					if (1 == -2133935245 * MouseInput.snapModifier && MouseInput.snapPressX * -1068200209 >= 5 && MouseInput.snapPressX * -1068200209 <= 105 && MouseInput.snapPressY * -2117256549 >= 463 && MouseInput.snapPressY * -2117256549 <= 498) {
						LoaderUtils.advance(1709919438);
						return;
					}

					if (AuthState.pending != null) {
						LoaderUtils.advance(801632017);
					}
				}

				int mod = MouseInput.snapModifier * -2133935245;
				int x = -1068200209 * MouseInput.snapPressX;
				int y = -2117256549 * MouseInput.snapPressY;
				if (0 == -69301989 * LoginScreen.state) {
					if (v >= -1) {
						throw new IllegalStateException();
					}

					int buttonX = 302;
					int buttonY = 291;
					// Buttons are 150 by 40 and centred on their point. This one covers x 227 to
					// 377 and y 271 to 311.
					if (1 == mod && x >= buttonX - 75 && x <= buttonX + 75 && y >= buttonY - 20 && y <= 20 + buttonY) {
						LoginScreen.state = -680330439;
						LoginScreen.focus = 0;
					}

					int buttonCenterX = 462;
					if (1 == mod && x >= buttonCenterX - 75 && x <= buttonCenterX + 75 && y >= buttonY - 20 && y <= 20 + buttonY) {
						LoginScreen.messageLine1 = Text.secondaryLine1;
						LoginScreen.messageLine2 = Text.secondaryLine2;
						LoginScreen.messageLine3 = Text.secondaryLine3;
						LoginScreen.state = -453553626;
						LoginScreen.focus = 0;
					}
				} else if (-69301989 * LoginScreen.state == 2) {
					int rowY = 231;
					rowY += 30;
					// The row boundary becomes 261, so the first row is y 246 to 260 and the
					// second row is y 261 to 275.
					if (1 == mod && y >= rowY - 15 && y < rowY) {
						LoginScreen.focus = 0;
					}

					rowY += 15;
					if (mod == 1 && y >= rowY - 15 && y < rowY) {
						LoginScreen.focus = 15871413;
					}

					rowY += 15;
					int buttonX = 302;
					int buttonY = 321;
					if (1 == mod && x >= buttonX - 75 && x <= buttonX + 75 && y >= buttonY - 20 && y <= buttonY + 20) {
						// The username is trimmed before the empty check, so a name of only spaces
						// counts as empty. The username is checked before the password.
						LoginScreen.username = LoginScreen.username.trim();
						if (LoginScreen.username.length() == 0) {
							SampleRecorder.showMessage(Text.emptyUsername1, Text.emptyUsername2, Text.emptyUsername3, 1354998602);
							return;
						} else if (LoginScreen.password.length() == 0) {
							SampleRecorder.showMessage(Text.emptyPassword1, Text.emptyPassword2, Text.emptyPassword3, 1354998602);
							return;
						} else {
							SampleRecorder.showMessage(Text.connecting1, Text.connecting2, Text.connecting3, 1354998602);
							ByteBlockWriter.write(20, (byte) 62);
							return;
						}
					}

					buttonX = 462;
					if (mod == 1 && x >= buttonX - 75 && x <= buttonX + 75 && y >= buttonY - 20 && y <= buttonY + 20) {
						// Cancel returns to state 0 and clears both fields.
						LoginScreen.state = 0;
						LoginScreen.username = "";
						LoginScreen.password = "";
					}

					// drain queued key presses into the focused text field
					while (true) {
						synchronized (KeyboardQueue.lock) {
							// The queue is empty when both indexes match. The drain loop ends only
							// here, so every queued key is consumed in one call.
							if (KeyboardQueue.writeIndex * -42657045 == KeyboardQueue.readIndex * -1179606549) {
								if (v >= -1) {
									throw new IllegalStateException();
								}
								return;
							}

							RateEstimator.counter = 328484475 * KeyboardQueue.keyCodes[-1179606549 * KeyboardQueue.readIndex];
							typedChar = KeyboardQueue.keyChars[-1179606549 * KeyboardQueue.readIndex];
							// The queue is a ring of 128 slots: the read index wraps through &
							// 127, so slot 127 is followed by slot 0.
							KeyboardQueue.readIndex = (-1179606549 * KeyboardQueue.readIndex + 1 & 127) * -393642301;
						}

						int allowed = 0;

						// A character is appended only if it appears in validChars. Other keys can
						// still edit the text or move focus.
						for (int i = 0; i < LoginScreen.validChars.length(); ++i) {
							if (v >= -1) {
								throw new IllegalStateException();
							}
							if (typedChar == LoginScreen.validChars.charAt(i)) {
								allowed = 1;
								break;
							}
						}

						if (LoginScreen.focus * -250799971 == 0) {
							if (v >= -1) {
								throw new IllegalStateException();
							}

							if (85 == -1885951821 * RateEstimator.counter && LoginScreen.username.length() > 0) {
								LoginScreen.username = LoginScreen.username.substring(0, LoginScreen.username.length() - 1);
							}

							if (-1885951821 * RateEstimator.counter == 84) {
								LoginScreen.focus = 15871413;
							} else if (80 == RateEstimator.counter * -1885951821) {
								LoginScreen.focus = 15871413;
							}

							// Input stops at 320 characters for the username and 20 for the
							// password.
							if (allowed != 0 && LoginScreen.username.length() < 320) {
								LoginScreen.username += typedChar;
							}
						} else if (LoginScreen.focus * -250799971 == 1) {
							if (v >= -1) {
								throw new IllegalStateException();
							}

							if (-1885951821 * RateEstimator.counter == 85 && LoginScreen.password.length() > 0) {
								LoginScreen.password = LoginScreen.password.substring(0, LoginScreen.password.length() - 1);
							}

							// Codes 84 and 80 return focus to the username field. Code 84 also
							// submits, with the same checks as the login button.
							if (RateEstimator.counter * -1885951821 == 84 || RateEstimator.counter * -1885951821 == 80) {
								LoginScreen.focus = 0;
							}

							if (RateEstimator.counter * -1885951821 == 84) {
								LoginScreen.username = LoginScreen.username.trim();
								if (LoginScreen.username.length() == 0) {
									SampleRecorder.showMessage(Text.emptyUsername1, Text.emptyUsername2, Text.emptyUsername3, 1354998602);
									return;
								}

								if (LoginScreen.password.length() == 0) {
									SampleRecorder.showMessage(Text.emptyPassword1, Text.emptyPassword2, Text.emptyPassword3, 1354998602);
									return;
								}

								SampleRecorder.showMessage(Text.connecting1, Text.connecting2, Text.connecting3, 1354998602);
								ByteBlockWriter.write(20, (byte) 62);
								return;
							}

							if (allowed != 0 && LoginScreen.password.length() < 20) {
								LoginScreen.password += typedChar;
							}
						}
					}
				} else if (-69301989 * LoginScreen.state == 3) {
					if (v >= -1) {
						throw new IllegalStateException();
					}

					int buttonX = 382;
					int buttonY = 321;
					// This single button is centred at x 382 and returns to state 0.
					if (1 == mod && x >= buttonX - 75 && x <= buttonX + 75 && y >= buttonY - 20 && y <= buttonY + 20) {
						LoginScreen.state = 0;
					}
				}

			}
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "an.p(" + ')');
		}
	}
}
