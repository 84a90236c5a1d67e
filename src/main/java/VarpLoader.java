/**
 * The varbit reader, and the key listener that ConfigTable.clearHandle drops at shutdown.
 */
class VarpLoader {
	static InputEvents handle;

	/**
	 * The value of a varbit: bits startBit..endBit of its varp.
	 */
	static int lookup(int varbitId, int guard) {
		MapPathFinder varbit = MapPathFinder.loadFromArchive(varbitId);
		int varp = varbit.baseX * 1125847045;
		int startBit = varbit.baseY * -1369776199;
		int endBit = varbit.variant * 843867515;
		return PackedBits.secondaryTable[varp] >> startBit & PackedBits.bitMasks[endBit - startBit];
	}
}
