/**
 * Queues right-click menu entries through HslColour.queueMessage and runs per-group scripts.
 * addPlayerOptions builds the entries for one entity definition and drawPlayerNameTag builds them
 * for one player. Both return at once when the client's menu option count has reached 400. Both
 * colour the target's combat level by how far it is from the local player's level
 * (Game.fileStore). Both choose between a use-item entry, a cast-spell entry or the target's own
 * actions from the client's selection state. runGroupScripts loads a group through
 * EventPump.loadRegion and hands each definition that carries script arguments to ScriptRunner.
 */
final public class MenuBuilder {

	public static final int OPTION_SLOT_G = 1;

	public static final int OPTION_SLOT_D = 6;

	public static final int OPTION_SLOT_I = 5;

	public static final int OPTION_SLOT_C = 10;

	public static final int OPTION_SLOT_A = 4;

	public static final int OPTION_SLOT_E = 8;

	public static final int OPTION_SLOT_H = 14;

	public static final int OPTION_SLOT_B = 16;

	public static final int OPTION_SLOT_J = 8;

	public static final int OPTION_SLOT_F = 9;

	public static final int MENU_COLOR_KEY = 153;

	public static final int MENU_WIDTH_KEY = 43;

	MenuBuilder() throws Throwable {
		try {
			throw new Error();
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("em.<init>(").append(')').toString());
		}
	}

	// guard is an integrity value; any value outside the expected range aborts the call.
	static final void addPlayerOptions(EntityDef definition, int identifier, int argument1, int argument2, int guard) {
		try {
			if (client.menuOptionCount * -1887226901 >= 400) {
				if (guard >= -180590542) {
					throw new IllegalStateException();
				}
				return;
			}
			// A definition with config ids is swapped for the variant that resolveMultiLoc picks
			// before anything else is read. That call may yield null, which the next check
			// handles.
			if (null != definition.configIds) {
				if (guard >= -180590542) {
					return;
				}
				definition = definition.resolveMultiLoc((byte) -92);
			}
			if (definition == null) {
				if (guard >= -180590542) {
					throw new IllegalStateException();
				}
				return;
			}
			// Definitions without the occludes flag get no entries at all, not even Examine.
			if (!definition.occludes) {
				if (guard >= -180590542) {
					throw new IllegalStateException();
				}
				return;
			}
			String label = definition.name;
			// A nonzero level appends a level suffix to the label. The suffix is coloured by the
			// band that the player-minus-target difference falls in.
			if (0 != 681576705 * definition.mapFunction) {
				if (guard >= -180590542) {
					return;
				}
				String baseLabel = label;
				int level = definition.mapFunction * 681576705;
				// Example: a level-40 player against a level-52 target gives -12, the first band
				// (< -9); 44 against 40 gives 4, the > 3 band. Equal levels fall through to the
				// final colour.
				int levelDifference = Game.fileStore.combatLevel * -755092105 - level;
				String colour;
				if (levelDifference < -9) {
					if (guard >= -180590542) {
						throw new IllegalStateException();
					}
					colour = TextFormat.colTag(16711680);
				} else if (levelDifference < -6) {
					if (guard >= -180590542) {
						throw new IllegalStateException();
					}
					colour = TextFormat.colTag(16723968);
				} else if (levelDifference < -3) {
					if (guard >= -180590542) {
						throw new IllegalStateException();
					}
					colour = TextFormat.colTag(16740352);
				} else if (levelDifference < 0) {
					if (guard >= -180590542) {
						throw new IllegalStateException();
					}
					colour = TextFormat.colTag(16756736);
				} else if (levelDifference > 9) {
					if (guard >= -180590542) {
						throw new IllegalStateException();
					}
					colour = TextFormat.colTag(65280);
				} else if (levelDifference > 6) {
					if (guard >= -180590542) {
						throw new IllegalStateException();
					}
					colour = TextFormat.colTag(4259584);
				} else if (levelDifference > 3) {
					colour = TextFormat.colTag(8453888);
				} else if (levelDifference > 0) {
					if (guard >= -180590542) {
						throw new IllegalStateException();
					}
					colour = TextFormat.colTag(12648192);
				} else {
					colour = TextFormat.colTag(16776960);
				}
				label = baseLabel + colour + " " + TextFormat.openParen + Clock.levelLabel + 681576705 * definition.mapFunction + TextFormat.closeParen;
			}
			// A selected item takes precedence over everything else: only a Use entry of type 7 is
			// added, with no Examine entry.
			if (1 == 1558664341 * client.itemSelectionState) {
				if (guard >= -180590542) {
					throw new IllegalStateException();
				}
				HslColour.queueMessage(Clock.useLabel, client.selectedItemName + " " + TextFormat.arrow + " " + TextFormat.colTag(16776960) + label, 7, identifier, argument1, argument2, 936013636);
			} else if (client.spellSelected) {
				if ((ClientBootstrap.id * -1725049481 & 2) == 2) {
					if (guard >= -180590542) {
						throw new IllegalStateException();
					}
					HslColour.queueMessage(client.selectedSpellAction, client.selectedSpellName + " " + TextFormat.arrow + " " + TextFormat.colTag(16776960) + label, 8, identifier, argument1, argument2, 936013636);
				}
			} else {
				String[] actions = definition.actions;
				if (client.labelPrefixEnabled) {
					if (guard >= -180590542) {
						throw new IllegalStateException();
					}
					// prefixLabels may return a different array. The loops below index slots 0 to
					// 4 of whatever array is used, so it needs at least five elements.
					actions = Platform.prefixLabels(actions, -2108280635);
				}

				int slot;
				if (null != actions) {
					if (guard >= -180590542) {
						throw new IllegalStateException();
					}
					// First pass: each non-null action other than Attack, from slot 4 down to 0,
					// is queued as type 9 + slot (slot 0 gives 9, slot 4 gives 13).
					for (slot = 4; slot >= 0; --slot) {
						if (guard >= -180590542) {
							return;
						}
						if (actions[slot] != null) {
							if (guard >= -180590542) {
								throw new IllegalStateException();
							}
							if (!actions[slot].equalsIgnoreCase(Clock.attackLabel)) {
								if (guard >= -180590542) {
									throw new IllegalStateException();
								}
								int opcode = 0;
								if (slot == 0) {
									if (guard >= -180590542) {
										return;
									}
									opcode = 9;
								}

								if (slot == 1) {
									if (guard >= -180590542) {
										return;
									}
									opcode = 10;
								}

								if (2 == slot) {
									opcode = 11;
								}

								if (3 == slot) {
									if (guard >= -180590542) {
										throw new IllegalStateException();
									}
									opcode = 12;
								}

								if (slot == 4) {
									opcode = 13;
								}

								HslColour.queueMessage(actions[slot], TextFormat.colTag(16776960) + label, opcode, identifier, argument1, argument2, 936013636);
							}
						}
					}
				}

				if (actions != null) {
					if (guard >= -180590542) {
						throw new IllegalStateException();
					}
					// Second pass: Attack actions are queued only after every other action, so
					// they always follow the first pass's entries.
					for (slot = 4; slot >= 0; --slot) {
						if (guard >= -180590542) {
							throw new IllegalStateException();
						}
						if (null != actions[slot]) {
							if (guard >= -180590542) {
								return;
							}
							if (actions[slot].equalsIgnoreCase(Clock.attackLabel)) {
								if (guard >= -180590542) {
									throw new IllegalStateException();
								}
								// Targets above the player's level push this option down the menu.
								int priorityOffset = 0;
								// Example: an attack in slot 1 on a level-52 target by a level-40
								// player gets 2000 + 10 = 2010. At an equal or lower target level
								// it stays 10.
								if (681576705 * definition.mapFunction > Game.fileStore.combatLevel * -755092105) {
									if (guard >= -180590542) {
										throw new IllegalStateException();
									}
									priorityOffset = 2000;
								}

								int opcode = 0;
								if (0 == slot) {
									if (guard >= -180590542) {
										return;
									}
									opcode = 9 + priorityOffset;
								}

								if (slot == 1) {
									if (guard >= -180590542) {
										return;
									}
									opcode = priorityOffset + 10;
								}

								if (2 == slot) {
									if (guard >= -180590542) {
										throw new IllegalStateException();
									}
									opcode = 11 + priorityOffset;
								}

								if (slot == 3) {
									if (guard >= -180590542) {
										throw new IllegalStateException();
									}
									opcode = priorityOffset + 12;
								}

								if (slot == 4) {
									if (guard >= -180590542) {
										throw new IllegalStateException();
									}
									opcode = priorityOffset + 13;
								}

								HslColour.queueMessage(actions[slot], TextFormat.colTag(16776960) + label, opcode, identifier, argument1, argument2, 936013636);
							}
						}
					}
				}

				// Examine, type 1003, is queued last, and only on this path with nothing selected.
				HslColour.queueMessage(Clock.examineLabel, TextFormat.colTag(16776960) + label, 1003, identifier, argument1, argument2, 936013636);
			}
			return;
		} catch (RuntimeException e) {
			// Any runtime failure is rethrown through ResourceIndex.wrapException, tagged with
			// this method's name.
			throw ResourceIndex.wrapException(e, new StringBuilder().append("em.bf(").append(')').toString());
		}
	}

	static void runGroupScripts(int groupId, int guard) {
		try {
			// Group -1 stands for no group and returns without loading anything.
			if (groupId == -1) {
				if (guard != -288497491) {
					return;
				}
				return;
			}
			// The group's definitions are read only after loadRegion reports success. A false
			// return ends the call with no scripts run.
			if (!EventPump.loadRegion(groupId, 951641115)) {
				if (guard != -288497491) {
					throw new IllegalStateException();
				}
				return;
			}
			SceneObjectDef[] components = SceneObjectDef.definitionsByIndex[groupId];

			for (int index = 0; index < components.length; ++index) {
				if (guard != -288497491) {
					throw new IllegalStateException();
				}
				// Each definition with non-null paramsQ gets a fresh ModelConfig holding the
				// definition and its arguments, which is executed at once. Definitions without
				// arguments are skipped.
				SceneObjectDef component = components[index];
				if (null != component.paramsQ) {
					if (guard != -288497491) {
						throw new IllegalStateException();
					}
					ModelConfig config = new ModelConfig();
					config.loaderB = component;
					config.args = component.paramsQ;
					ScriptRunner.execute(config, 2045683092);
				}
			}
			return;
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("em.p(").append(')').toString());
		}
	}

	/**
	 * Adds the entries of one player, as addPlayerOptions does for an NPC: use item (14) or cast
	 * spell (15, target mask 8) while one is selected, else the player options of
	 * client.playerActions, 7 down to 0, as types 51 down to 44 (+2000 when deprioritised, or
	 * for Attack on a player of a higher level). The name is white with the level colour.
	 */
	static final void drawPlayerNameTag(Player player, int index, int x, int y, int guard) {
		// The local player never gets entries of their own, and nothing is added once 400 entries
		// exist.
		if (player == Game.fileStore || client.menuOptionCount * -1887226901 >= 400) {
			return;
		}
		int level = player.combatLevel * -755092105;
		// The same bands as addPlayerOptions apply: difference 0 gives the final colour, -5 falls
		// in the < -3 band and 7 in the > 6 band.
		int difference = Game.fileStore.combatLevel * -755092105 - level;
		int rgb = difference < -9 ? 16711680 : difference < -6 ? 16723968 : difference < -3 ? 16740352 : difference < 0 ? 16756736
				: difference > 9 ? 65280 : difference > 6 ? 4259584 : difference > 3 ? 8453888 : difference > 0 ? 12648192 : 16776960;
		String label = TextFormat.colTag(16777215) + player.name + TextFormat.colTag(rgb) + " " + TextFormat.openParen + Clock.levelLabel + level + TextFormat.closeParen;
		if (client.itemSelectionState * 1558664341 == 1) {
			HslColour.queueMessage(Clock.useLabel, client.selectedItemName + " " + TextFormat.arrow + " " + label, 14, index, x, y, 936013636);
		} else if (client.spellSelected) {
			if ((ClientBootstrap.id * -1725049481 & 8) == 8) {
				HslColour.queueMessage(client.selectedSpellAction, client.selectedSpellName + " " + TextFormat.arrow + " " + label, 15, index, x, y, 936013636);
			}
		} else {
			for (int i = 7; i >= 0; i--) {
				String action = client.playerActions[i];
				if (action != null) {
					int type = 44 + i;
					// Example: Attack in slot 1 against a player one level higher gives 44 + 1 +
					// 2000 = 2045. Against an equal or lower player it stays 45 unless the slot is
					// flagged.
					if (client.playerActionPriority[i] || action.equalsIgnoreCase(Clock.attackLabel) && difference < 0) {
						type += 2000;
					}
					HslColour.queueMessage(action, label, type, index, x, y, 936013636);
				}
			}
		}
	}
}
