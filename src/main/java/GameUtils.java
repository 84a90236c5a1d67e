/*
 * Static helpers for the client: linear id lookups over DataSource arrays, creation and
 * registration of a SoundMixer with a two-step fallback, conversion of a base-37 long back into a
 * display name, scene-object sub-definition lookup, and building context-menu entries from picked
 * scene tags. addMenuEntries reads the picked-tag list in Model and the selection flags on client,
 * so it only gives sensible entries after those have been filled for the current frame.
 * createSoundMixer lazily creates the shared SoundMixer.slotGroup and registers each mixer in it
 * by index.
 */
import java.awt.Component;
import java.util.HashMap;

public class GameUtils {

	public static final int LIMIT_A = 162;
	static final int LIMIT_B = 18;
	public static final int LIMIT_C = 135;

	static IndexedBitmap cacheState;
	static SharedState cacheOverride;
	static SharedState cacheSource;

	static {
		// Allocated but never stored.
		new HashMap();
	}

	/**
	 * Scans the array in order and returns the first entry whose getId equals targetKey. It
	 * returns null when there is no match or the array is empty. A null element throws
	 * NullPointerException when it is reached before a match.
	 */
	public static DataSource findById(DataSource[] list, int targetKey) {
		DataSource[] entries = list;
		for (int i = 0; i < entries.length; ++i) {
			DataSource entry = entries[i];
			if (targetKey == entry.getId(-868779681)) {
				return entry;
			}

		}

		return null;
	}

	/**
	 * Same first-match scan as findById. The only difference is the argument passed to getId.
	 */
	public static DataSource lookupById(DataSource[] list, int targetKey) {
		DataSource[] entries = list;
		for (int i = 0; i < entries.length; ++i) {
			DataSource entry = entries[i];
			if (targetKey == entry.getId(-1554540117)) {
				return entry;
			}

		}

		return null;
	}

	// Not meant to be instantiated.
	GameUtils() throws Throwable {
		try {
			throw new Error();
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "dp.<init>(" + ')');
		}
	}

	/**
	 * Only index 0 or 1 is accepted; any other value ends in IllegalArgumentException, wrapped by
	 * ResourceIndex.wrapException. On success the mixer is stored in slotGroup.tasks[index], so
	 * each slot may hold one mixer.
	 */
	public static final SoundMixer createSoundMixer(AsyncLoader pumpTask, Component host, int index, int blockCount,
			int groupSize) {
		try {
			if (0 == 1680019445 * SoundMixer.timeScale) {
				throw new IllegalStateException();
			} else if (index >= 0 && groupSize <= -44483917) {
				throw new IllegalStateException();
			} else if (index >= 0 && index < 2) {
				// Raises blockCount to at least 256. The raised value then feeds both bufferSize
				// and the capacity rounding.
				if (blockCount < 256) {
					blockCount = 256;
				}

				try {
					SoundMixer mixer = new AudioOutput2();
					// The buffer holds 256 ints, or 512 when HuffmanCodec.enabled is set.
					int bufferSize = HuffmanCodec.enabled ? 2 : 1;
					mixer.buffer = new int[256 * bufferSize];
					mixer.bufferSize = blockCount * 707737643;
					mixer.setComponent(host);
					// Rounds blockCount down to a multiple of 1024 and adds 1024; for example,
					// 3000 & ~0x3ff gives 2048, so capacity is 3072. The value is stored
					// multiplied by a constant and read back by multiplying with the paired
					// constant, as on the next line.
					mixer.capacity = ((blockCount & ~0x3ff) + 1024) * 343051897;
					if (-706053175 * mixer.capacity > 16384) {
						// Capacities above 16384 are replaced by the same fixed stored value the
						// fallback path uses.
						mixer.capacity = -1549910016;
					}

					mixer.pollBuffer(mixer.capacity * -706053175);
					// The slot group is created at most once, and only when groupSize is positive.
					// It is then handed to pumpTask to run as a thread, and later calls reuse it.
					if (1195857499 * SoundMixer.groupSize > 0 && null == SoundMixer.slotGroup) {
						SoundMixer.slotGroup = new EventPump();
						SoundMixer.slotGroup.client = pumpTask;
						pumpTask.submitThread(SoundMixer.slotGroup, SoundMixer.groupSize * 1195857499, 930109242);
					}

					if (SoundMixer.slotGroup != null) {
						if (null != SoundMixer.slotGroup.tasks[index]) {
							// This throw is caught by the Throwable handler below, so an occupied
							// slot sends control to the fallback path rather than out of the
							// method.
							throw new IllegalArgumentException();
						}

						SoundMixer.slotGroup.tasks[index] = mixer;
					}

					return mixer;
				} catch (Throwable e1) {
					try {
						SoundMixer fallback = new ComponentHandler(pumpTask, index);
						int bufferSize = HuffmanCodec.enabled ? 2 : 1;
						fallback.buffer = new int[256 * bufferSize];
						fallback.bufferSize = blockCount * 707737643;
						fallback.setComponent(host);
						fallback.capacity = -1549910016;
						fallback.pollBuffer(fallback.capacity * -706053175);
						if (1195857499 * SoundMixer.groupSize > 0 && SoundMixer.slotGroup == null) {
							SoundMixer.slotGroup = new EventPump();
							SoundMixer.slotGroup.client = pumpTask;
							pumpTask.submitThread(SoundMixer.slotGroup, SoundMixer.groupSize * 1195857499, 842050783);
						}

						if (null != SoundMixer.slotGroup) {
							if (null != SoundMixer.slotGroup.tasks[index]) {
								throw new IllegalArgumentException();
							}

							SoundMixer.slotGroup.tasks[index] = fallback;
						}

						return fallback;
					} catch (Throwable e2) {
						// If the fallback also fails, a bare SoundMixer is returned without being
						// registered in the slot group.
						return new SoundMixer();
					}
				}
			} else {
				throw new IllegalArgumentException();
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "dp.f(" + ')');
		}
	}

	/**
	 * Same first-match scan as findById, with a different getId argument.
	 */
	public static DataSource getById(DataSource[] list, int targetKey) {
		DataSource[] entries = list;
		for (int i = 0; i < entries.length; ++i) {
			DataSource entry = entries[i];
			if (targetKey == entry.getId(-2107722500)) {
				return entry;
			}

		}

		return null;
	}

	/**
	 * Same first-match scan as findById, with a different getId argument.
	 */
	public static DataSource searchById(DataSource[] list, int targetKey) {
		DataSource[] entries = list;
		for (int i = 0; i < entries.length; ++i) {
			DataSource entry = entries[i];
			if (targetKey == entry.getId(522728093)) {
				return entry;
			}

		}

		return null;
	}

	/**
	 * Reads the long as base-37 digits, lowest digit first, indexing NameHash.BASE37_ALPHABET. It
	 * returns null for non-positive values, values at or above the upper bound, and values whose
	 * lowest digit is zero.
	 */
	public static String decodeName(long hash) {
		try {
			boolean isValid = hash > 0L && hash < 6582952005840035281L;
			if (!isValid) {
				return null;
			}

			if (0 == hash % 37L) {
				return null;
			}

			// Counts the base-37 digits only to size the StringBuilder; hash itself is not changed
			// here.
			long remaining = hash;
			int length = 0;
			while (remaining != 0L) {
				remaining /= 37L;
				++length;
			}

			StringBuilder buffer = new StringBuilder(length);
			// Each pass takes hash mod 37 as slotIndex - 37 * (hash / 37). For example, 79 gives
			// index 5 and leaves 2, then index 2 and leaves 0, so alphabet[5] is appended before
			// alphabet[2].
			while (0L != hash) {
				long slotIndex = hash;
				hash /= 37L;
				char charValue = NameHash.BASE37_ALPHABET[(int) (slotIndex - 37L * hash)];
				// An underscore upper-cases the character appended just before it, which follows
				// it in the final name, and is emitted as a non-breaking space.
				if ('_' == charValue) {
					int lastIndex = buffer.length() - 1;
					buffer.setCharAt(lastIndex, Character.toUpperCase(buffer.charAt(lastIndex)));
					charValue = '\u00a0';
				}

				buffer.append(charValue);
			}

			// Characters were appended last-first, so reversing restores reading order; the first
			// character is then upper-cased.
			buffer.reverse();
			buffer.setCharAt(0, Character.toUpperCase(buffer.charAt(0)));
			return buffer.toString();
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "dp.p(" + ')');
		}
	}

	/**
	 * A birdKey of -1 returns the parent definition itself. Any other key returns
	 * subDefinitions[birdKey] when the parent and array exist and the key is below the array
	 * length, otherwise null.
	 */
	public static SceneObjectDef getSubDefinition(int parentId, int birdKey, int i) {
		try {
			SceneObjectDef def = SceneObjectDef.getDefinition(parentId);
			if (birdKey == -1) {
				if (i >= 919451440) {
					throw new IllegalStateException();
				}

				return def;
			} else if (null != def && i >= 919451440) {
				throw new IllegalStateException();
			} else {
				return null != def && null != def.subDefinitions && birdKey < def.subDefinitions.length
						? def.subDefinitions[birdKey]
						: null;
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "dp.p(" + ')');
		}
	}

	public static DataSource selectById(DataSource[] list, int targetKey) {
		DataSource[] entries = list;
		for (int i = 0; i < entries.length; ++i) {
			DataSource entry = entries[i];
			if (targetKey == entry.getId(298175975)) {
				return entry;
			}

		}

		return null;
	}

	/**
	 * Ignores its argument and returns a new array in this fixed order on every call.
	 */
	public static DigitEnum[] digitValues(byte b) {
		try {
			return new DigitEnum[] { DigitEnum.THREE, DigitEnum.EIGHT, DigitEnum.NINE, DigitEnum.FOUR, DigitEnum.SEVEN,
					DigitEnum.SIX, DigitEnum.FIVE, DigitEnum.TWO, DigitEnum.ONE };
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "dp.x(" + ')');
		}
	}

	/**
	 * When neither an item nor a spell is selected, a walk entry goes first, using the mouse
	 * position relative to the screen origin. Each picked tag then adds entries by entity type: 2
	 * scene object, 1 NPC, 0 player, 3 ground items.
	 */
	static final void addMenuEntries(int mouseX, int mouseY, int screenX, int screenY, int mode) {
		try {
			if (client.itemSelectionState * 1558664341 == 0 && mode <= -389767411) {
				throw new IllegalStateException();
			}

			if (client.itemSelectionState * 1558664341 == 0 && !client.spellSelected) {
				HslColour.queueMessage(Clock.walkLabel, "", 23, 0, mouseX - screenX, mouseY - screenY, 936013636);
			}

			int lastTag = -1;
			for (int i = 0; i < Model.pickedCount; ++i) {
				if (mode <= -389767411) {
					throw new IllegalStateException();
				}

				// Tag layout: bits 0-6 tile x, 7-13 tile y, 14-28 entity index, 29-30 entity type.
				int tag = Model.hoveredTags[i];
				int tileX = tag & 0x7F;
				int tileY = tag >> 7 & 0x7F;
				int entityType = tag >> 29 & 3;
				int entityIndex = tag >> 14 & 0x7FFF;
				// Only a tag equal to the one just handled is skipped, so a tag that reappears
				// after a different one is processed again.
				if (lastTag == tag) {
					continue;
				}

				lastTag = tag;
				// Object entries are added only when the scene renderer returns a non-negative
				// config for this tag on the current plane.
				if (entityType == 2
						&& WorldScene.sceneRenderer.getObjectConfig(AsyncLoader.instanceCount * 2108245957, tileX, tileY,
								tag) >= 0) {
					AppCanvas definition = SoundMixer.loadRecord(entityIndex, (byte) -81);
					if (definition.transforms != null) {
						definition = definition.transform(2009721982);
					}

					if (null == definition) {
						continue;
					}

					if (1 == client.itemSelectionState * 1558664341) {
						HslColour.queueMessage(Clock.useLabel,
								client.selectedItemName + " " + TextFormat.arrow + " "
										+ TextFormat.colTag(65535) + definition.name,
								1, tag, tileX, tileY, 936013636);
					} else if (client.spellSelected) {
						// Spell targeting on objects needs bit 4 of the decoded
						// ClientBootstrap.id; ground items below test bit 1.
						if (4 == (ClientBootstrap.id * -1725049481 & 4)) {
							HslColour.queueMessage(client.selectedSpellAction,
									client.selectedSpellName + " " + TextFormat.arrow + " "
											+ TextFormat.colTag(65535) + definition.name,
									2, tag, tileX, tileY, 936013636);
						}
					} else {
						String[] actions = definition.actions;
						if (client.labelPrefixEnabled) {
							actions = Platform.prefixLabels(actions, -2143170204);
						}

						if (actions != null) {
							// Actions are queued from slot 4 down to 0 and mapped to opcodes 3, 4,
							// 5, 6 and 1001. Null slots are skipped.
							for (int actionIndex = 4; actionIndex >= 0; --actionIndex) {
								if (null != actions[actionIndex]) {
									int opcode = 0;
									if (actionIndex == 0) {
										opcode = 3;
									}

									if (actionIndex == 1) {
										opcode = 4;
									}

									if (2 == actionIndex) {
										opcode = 5;
									}

									if (actionIndex == 3) {
										opcode = 6;
									}

									if (4 == actionIndex) {
										opcode = 1001;
									}

									HslColour.queueMessage(actions[actionIndex],
											TextFormat.colTag(65535)
													+ definition.name,
											opcode, tag, tileX, tileY, 936013636);
								}
							}
						}

						HslColour.queueMessage(Clock.examineLabel, TextFormat.colTag(65535) + definition.name,
								1002, definition.id * -1936464861 << 14, tileX, tileY, 936013636);
					}
				}

				if (entityType == 1) {
					Actor player = client.npcs[entityIndex];
					// Only a size-1 NPC at a tile centre, where the low 7 bits equal 64,
					// gathers other NPCs and players at exactly the same position; those are
					// queued before the NPC itself.
					if (player.definition.size * -69182005 == 1 && (463876355 * player.fineX & 127) == 64
							&& (1716044407 * player.fineY & 127) == 64) {
						// Co-located NPCs must be size 1 and share the exact fine position. The
						// NPC under the cursor is excluded by identity.
						for (int j = 0; j < -1132629115 * client.npcCount; ++j) {
							Actor otherPlayer = client.npcs[client.npcIndices[j]];
							if (null != otherPlayer && otherPlayer != player
									&& 1 == otherPlayer.definition.size * -69182005
									&& otherPlayer.fineX * 463876355 == 463876355 * player.fineX
									&& 1716044407 * otherPlayer.fineY == 1716044407 * player.fineY) {
								MenuBuilder.addPlayerOptions(otherPlayer.definition, client.npcIndices[j], tileX, tileY,
										-514534479);
							}
						}

						for (int j = 0; j < -1145726133 * client.playerCount; ++j) {
							Player npc = client.players[client.playerIndices[j]];
							if (null != npc && 463876355 * player.fineX == npc.fineX * 463876355
									&& npc.fineY * 1716044407 == player.fineY * 1716044407) {
								MenuBuilder.drawPlayerNameTag(npc, client.playerIndices[j], tileX, tileY, -750116952);
							}
						}
					}

					// The picked NPC's own options are queued after those of any co-located
					// entities.
					MenuBuilder.addPlayerOptions(player.definition, entityIndex, tileX, tileY, -310426445);
				}

				if (entityType == 0) {
					Player npc = client.players[entityIndex];
					// Same grouping as for NPCs: entities sharing this player's exact centre
					// position are queued before it.
					if ((npc.fineX * 463876355 & 127) == 64 && 64 == (1716044407 * npc.fineY & 127)) {
						for (int j = 0; j < client.npcCount * -1132629115; ++j) {
							Actor player = client.npcs[client.npcIndices[j]];
							if (null != player && 1 == player.definition.size * -69182005
									&& npc.fineX * 463876355 == player.fineX * 463876355
									&& 1716044407 * player.fineY == npc.fineY * 1716044407) {
								MenuBuilder.addPlayerOptions(player.definition, client.npcIndices[j], tileX, tileY,
										-1288776591);
							}
						}

						for (int j = 0; j < client.playerCount * -1145726133; ++j) {
							Player otherNpc = client.players[client.playerIndices[j]];
							if (otherNpc != null && npc != otherNpc && 463876355 * otherNpc.fineX == 463876355 * npc.fineX
									&& 1716044407 * npc.fineY == otherNpc.fineY * 1716044407) {
								MenuBuilder.drawPlayerNameTag(otherNpc, client.playerIndices[j], tileX, tileY,
										1451548106);
							}
						}
					}

					MenuBuilder.drawPlayerNameTag(npc, entityIndex, tileX, tileY, 1266751579);
				}

				if (entityType == 3) {
					// Reads the item pile on the current plane at the tag's tile. A null pile adds
					// nothing.
					NodeList pile = client.groundItems[AsyncLoader.instanceCount * 2108245957][tileX][tileY];
					if (pile != null) {
						for (MenuEntryBuilder item = (MenuEntryBuilder) pile.first(); item != null; item = (MenuEntryBuilder) pile.next()) {
							ItemDefinition itemDef = ItemDefinition.get(item.sceneIndex * 1807704225, -1805496266);
							// Each item adds either a use entry (16), a spell entry (17) or its
							// action list plus examine (1004); the item id is passed as the
							// identifier.
							if (1558664341 * client.itemSelectionState == 1) {
								HslColour.queueMessage(Clock.useLabel,
										client.selectedItemName + " " + TextFormat.arrow + " "
												+ TextFormat.colTag(16748608) + itemDef.name,
										16, item.sceneIndex * 1807704225, tileX, tileY, 936013636);
							} else if (client.spellSelected) {
								if ((ClientBootstrap.id * -1725049481 & 1) == 1) {
									HslColour.queueMessage(client.selectedSpellAction,
											client.selectedSpellName + " " + TextFormat.arrow + " "
													+ TextFormat.colTag(16748608) + itemDef.name,
											17, item.sceneIndex * 1807704225, tileX, tileY, 936013636);
								}
							} else {
								String[] groundActions = itemDef.groundActions;
								if (client.labelPrefixEnabled) {
									groundActions = Platform.prefixLabels(groundActions, -2077135636);
								}

								for (int actionIndex = 4; actionIndex >= 0; --actionIndex) {
									if (groundActions != null && null != groundActions[actionIndex]) {
										int opcode = 0;
										if (actionIndex == 0) {
											opcode = 18;
										}

										if (actionIndex == 1) {
											opcode = 19;
										}

										if (actionIndex == 2) {
											opcode = 20;
										}

										if (actionIndex == 3) {
											opcode = 21;
										}

										if (actionIndex == 4) {
											opcode = 22;
										}

										HslColour.queueMessage(groundActions[actionIndex],
												TextFormat.colTag(16748608) + itemDef.name, opcode,
												item.sceneIndex * 1807704225, tileX, tileY, 936013636);
										// The continue skips the take fallback below, so slot 2
										// gets Take only when the item defines no action there.
										continue;
									}

									// The third slot falls back to the default take action.
									if (actionIndex == 2) {
										HslColour.queueMessage(Clock.takeLabel,
												TextFormat.colTag(16748608) + itemDef.name, 20,
												1807704225 * item.sceneIndex, tileX, tileY, 936013636);
									}
								}

								HslColour.queueMessage(Clock.examineLabel,
										TextFormat.colTag(16748608) + itemDef.name, 1004,
										item.sceneIndex * 1807704225, tileX, tileY, 936013636);
							}
						}
					}
				}
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "dp.by(" + ')');
		}
	}

}
