/**
 * Adds the NPCs to the scene each frame: the priority pass first (definitions flagged to draw
 * first), then the others. Tag: index << 14, x and y << 7 of the tile, type 1 at bit 29, and the
 * sign bit when the NPC cannot be interacted with.
 */
class NpcSceneBuilder {

	static final void addNpcsToScene(boolean priorityPass, int guard) {
		for (int i = 0; i < client.npcCount * -1132629115; ++i) {
			Actor npc = client.npcs[client.npcIndices[i]];
			if (npc == null || !npc.canAttack(0) || npc.definition.castsShadow != priorityPass) {
				continue;
			}
			int tileX = npc.fineX * 463876355 >> 7;
			int tileY = npc.fineY * 1716044407 >> 7;
			if (tileX < 0 || tileX >= 104 || tileY < 0 || tileY >= 104) {
				continue;
			}
			int size = npc.definition.size * -69182005;
			// Only one size-1 NPC per tile centre is drawn each scene cycle.
			if (size == 1 && (npc.fineX * 463876355 & 127) == 64 && (npc.fineY * 1716044407 & 127) == 64) {
				if (client.drawCycle * -1053246301 == client.tileCycles[tileX][tileY]) {
					continue;
				}
				client.tileCycles[tileX][tileY] = client.drawCycle * -1053246301;
			}
			int tag = tileX + (tileY << 7) + (client.npcIndices[i] << 14) + 0x20000000;
			if (!npc.definition.occludes) {
				tag += Integer.MIN_VALUE;
			}
			int offset = size * 64 - 64;
			int plane = AsyncLoader.instanceCount * 2108245957;
			WorldScene.sceneRenderer.addEntity(plane, npc.fineX * 463876355, npc.fineY * 1716044407,
					GameCanvas.sampleHeight(npc.fineX * 463876355 + offset, npc.fineY * 1716044407 + offset, plane, -1662454482),
					offset + 60, npc, npc.facing * 1658294243, tag, npc.idle);
		}
	}
}
