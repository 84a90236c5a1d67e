/**
 * Map-loading helper of the region rebuild.
 */
class SceneUtil {

	/**
	 * Walks a loc file (loc id deltas, each with a list of packed position deltas and an info
	 * byte) and checks, for each loc id, the models of its first placement inside 1..102 of the
	 * scene. Missing models are counted in client.pendingModelCount. The whole stream is read.
	 */
	static final boolean applyRegion(byte[] data, int offsetX, int offsetY, int guard) {
		boolean valid = true;
		PacketBuffer packet = new PacketBuffer(data);
		int locId = -1;
		while (true) {
			int delta = packet.readUShortSmart(-581054856);
			if (delta == 0)
				return valid;
			locId += delta;
			int packedPos = 0;
			boolean checked = false;
			while (true) {
				int delta1 = packet.readUShortSmart(-581054856);
				if (delta1 == 0)
					break;
				if (checked) {
					packet.readUByteSimple(-919398088);
					continue;
				}
				packedPos += delta1 - 1;
				int localY = packedPos & 0x3f;
				int localX = packedPos >> 6 & 0x3f;
				int type = packet.readUByteSimple(-919398088) >> 2;
				int tileX = localX + offsetX;
				int tileY = localY + offsetY;
				if (tileX > 0 && tileY > 0 && tileX < 103 && tileY < 103) {
					AppCanvas def = SoundMixer.loadRecord(locId, (byte) -100);
					if (type != 22 || !client.lowMemory || def.interactType * 567492107 != 0
							|| def.clipType * 645941029 == 1 || def.alwaysShown) {
						if (!def.modelsReady((short) -10921)) {
							client.pendingModelCount -= 1541716291;
							valid = false;
						}
						checked = true;
					}
				}
			}
		}
	}
}
