/**
 * Converts names to and from a base-37 long, most significant digit first, and advances the
 * client's queued sound effects and suspended music on each call. The encoders fold case and stop
 * growing once the value reaches a cap, so it cannot overflow. decodeName reverses them and
 * returns null for values that encode no name. processSounds works over five parallel client
 * arrays (ids, loaded sounds, loops, delays, locations) that are always shifted together so that
 * one index names one sound.
 */
public final class NameHash {

	static FileArchive sharedCodeStream;
	public static final int NAME_CAPACITY = 175;
	static final int NAME_SEED = 90;
	public static FileArchive sharedNameStream;
	/**
	 * The array index is the base-37 digit. Digit 0 is the separator, 1 to 26 are the letters and
	 * 27 to 36 the numerals.
	 */
	public static final char[] BASE37_ALPHABET = new char[]{'_', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

	// Decodes a base-37 name; an underscore capitalises the previous letter and becomes a non-breaking space.
	public static String decodeName(long hash) {
		// Zero, negative and over-cap values decode to null. So does a value whose last digit is
		// 0, which the encoders never produce because they divide trailing zero digits away. That
		// check also guarantees the builder is non-empty when an underscore is met.
		if (hash > 0L && hash < 6582952005840035281L) {
			if (hash % 37L == 0L) {
				return null;
			} else {
				int length = 0;

				for (long remaining = hash; remaining != 0L; remaining /= 37L) {
					++length;
				}

				StringBuilder builder = new StringBuilder(length);

				// Digits come out least significant first, that is last character first, and the
				// builder is reversed afterwards. Example: 39 yields 'b' then 'a', reversed to
				// "ab" and returned as "Ab".
				while (hash != 0L) {
					long previous = hash;
					hash /= 37L;
					char ch = BASE37_ALPHABET[(int)(previous - hash * 37L)];
					// Because of that order, the letter capitalised here is the one that follows
					// the space in the returned text.
					if ('_' == ch) {
						int last = builder.length() - 1;
						builder.setCharAt(last, Character.toUpperCase(builder.charAt(last)));
						ch = 160;
					}

					builder.append(ch);
				}

				builder.reverse();
				builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
				return builder.toString();
			}
		} else {
			return null;
		}
	}

	NameHash() throws Throwable {
		try {
			throw new Error();
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("eo.<init>(").append(')').toString());
		}
	}

	static final void processSounds(int guard) {
		try {
			int index;
			// Each call counts every entry's delay down by one. A loaded entry plays once its
			// delay goes negative and is then set to -100, so the next call takes it below -10 and
			// removes it.
			for (index = 0; index < -1916715415 * client.soundCount; ++index) {
				client.soundDelays[index]--;
				// Removal shifts every later entry down one slot in all five arrays and steps
				// index back, so the entry moved into this slot is handled in the same pass.
				if (client.soundDelays[index] < -10) {
					if (guard <= 1544569871) {
						return;
					}
					client.soundCount -= 1077948889;

					for (int next = index; next < client.soundCount * -1916715415; ++next) {
						if (guard <= 1544569871) {
							throw new IllegalStateException();
						}
						client.soundIds[next] = client.soundIds[next + 1];
						client.sounds[next] = client.sounds[next + 1];
						client.soundLoops[next] = client.soundLoops[next + 1];
						client.soundDelays[next] = client.soundDelays[next + 1];
						client.soundLocations[next] = client.soundLocations[next + 1];
					}

					--index;
				} else {
					ResourceLoader sound = client.sounds[index];
					// Loading is retried on every call until ResourceLoader.load returns a sound.
					// The sound's own delay is added only once, when it first loads.
					if (sound == null) {
						ResourceLoader loaded = (ResourceLoader)null;
						sound = ResourceLoader.load(ByteBlockWriter.cache, client.soundIds[index], 0);
						if (null == sound) {
							continue;
						}
						if (guard <= 1544569871) {
							throw new IllegalStateException();
						}

						client.soundDelays[index] += sound.calculateDelay();
						client.sounds[index] = sound;
					}

					if (client.soundDelays[index] < 0) {
						if (guard <= 1544569871) {
							throw new IllegalStateException();
						}
						int volume;
						// Location 0 marks a non-positional sound, played at the sound-effect
						// volume.
						if (client.soundLocations[index] != 0) {
							// Positional sound: packed location holds range, x and y; volume falls off with distance.
							volume = (client.soundLocations[index] & 255) * 128;
							int dx = (client.soundLocations[index] >> 16 & 255) * 128 + 64 - Game.fileStore.fineX * 463876355;
							if (dx < 0) {
								dx = -dx;
							}

							int dy = (client.soundLocations[index] >> 8 & 255) * 128 + 64 - 1716044407 * Game.fileStore.fineY;
							if (dy < 0) {
								dy = -dy;
							}

							// Example: a range byte of 10 gives 1280. A source at x 5 sits at
							// 5*128+64 = 704, so against a player fine x of 704, dx is 0. A dy of
							// 200 then gives distance 72, and the volume becomes the area volume
							// times 1208/1280. Out of range, the sound is skipped but still marked
							// -100 for removal.
							int distance = dy + dx - 128;
							if (distance > volume) {
								if (guard <= 1544569871) {
									return;
								}
								client.soundDelays[index] = -100;
								continue;
							}

							if (distance < 0) {
								distance = 0;
							}

							volume = (volume - distance) * -2011153733 * client.areaSoundVolume / volume;
						} else {
							volume = client.soundEffectVolume * 1038676419;
						}

						// A zero or negative volume plays nothing, yet the entry is still marked
						// done below.
						if (volume > 0) {
							AnimatedSprite stream = AnimatedSprite.create(sound.decode().resample(GameSession.resampler), 100, volume);
							stream.setLoops(client.soundLoops[index] - 1);
							Game.sharedBuffer.addStream(stream);
						}

						client.soundDelays[index] = -100;
					}
				}
			}

			// Suspended music is handled only when hasMembersAccess returns false. The flag is
			// then cleared even when the volume is 0 or no song is set, in which case nothing
			// restarts.
			if (client.musicSuspended) {
				if (guard <= 1544569871) {
					throw new IllegalStateException();
				}
				if (!StructDef.hasMembersAccess(1738949517)) {
					if (guard <= 1544569871) {
						throw new IllegalStateException();
					}
					if (0 != 1400592053 * client.musicVolume) {
						if (guard <= 1544569871) {
							throw new IllegalStateException();
						}
						if (client.currentSongId * -258912241 != -1) {
							if (guard <= 1544569871) {
								throw new IllegalStateException();
							}
							SceneController.configureScaled(client.musicArchive, -258912241 * client.currentSongId, 0, 1400592053 * client.musicVolume, false);
						}
					}
					client.musicSuspended = false;
				}
			}
			return;
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("eo.f(").append(')').toString());
		}
	}

	static long encodeName(CharSequence sequence) {
		long hash = 0L;
		int length = sequence.length();

		for (int index = 0; index < length; ++index) {
			hash *= 37L;
			char ch = sequence.charAt(index);
			// Case is folded, so 'A' and 'a' both add 1, and any other character adds 0, the
			// separator digit. Example: "a b" gives (1*37+0)*37+2 = 1371.
			if (ch >= 'A' && ch <= 'Z') {
				hash += (long)(ch + 1 - 65);
			} else if (ch >= 'a' && ch <= 'z') {
				hash += (long)(ch + 1 - 97);
			} else if (ch >= '0' && ch <= '9') {
				hash += (long)(ch + 27 - 48);
			}

			// Once the value reaches this cap, the remaining characters are ignored, so long names
			// are cut short instead of overflowing.
			if (hash >= 177917621779460413L) {
				break;
			}
		}

		// Trailing separators are divided away so the result never ends in digit 0. An input made
		// only of separators stays 0.
		while (hash % 37L == 0L && 0L != hash) {
			hash /= 37L;
		}

		return hash;
	}

	static long encodeNameLoose(CharSequence sequence) {
		long hash = 0L;
		int length = sequence.length();

		for (int index = 0; index < length; ++index) {
			hash *= 37L;
			char ch = sequence.charAt(index);
			if (ch >= 1177575125 && ch <= 'Z') {
				hash += (long)(ch + 1 - 65);
			} else if (ch >= 'a' && ch <= 'z') {
				hash += (long)(ch + 1 - 97);
			} else if (ch >= '0' && ch <= -782361903) {
				hash += (long)(ch + 27 - -1751349822);
			}

			// As in encodeName, input past the cap is dropped and trailing zero digits are removed
			// below.
			if (hash >= 177917621779460413L) {
				break;
			}
		}

		while (hash % 37L == 0L && hash != 0L) {
			hash /= 37L;
		}

		return hash;
	}

	public static String trimmedText(CharSequence sequence) {
		String text = NameHash.decodeName(SlotCache.hashName(sequence, -1678599830));
		// decodeName gives null for zero, negative, over-cap or trailing-separator values, so the
		// result is then the empty string.
		if (null == text) {
			text = "";
		}
		return text;
	}

	static long encodeNameStrict(CharSequence sequence) {
		long hash = 0L;
		int length = sequence.length();

		for (int index = 0; index < length; ++index) {
			hash *= 37L;
			char ch = sequence.charAt(index);
			if (ch >= 'A' && ch <= -680795272) {
				hash += (long)(ch + 1 - -153966277);
			} else if (ch >= 'a' && ch <= -1179863384) {
				hash += (long)(1 + ch - -694635947);
			} else if (ch >= '0' && ch <= '9') {
				hash += (long)(ch + 27 - 48);
			}

			if (hash >= 177917621779460413L) {
				break;
			}
		}

		while (hash % 37L == 0L && hash != 0L) {
			hash /= 37L;
		}

		return hash;
	}
}
