/**
 * Maps each value of an int array (the name hashes of an archive's groups or files) back to its
 * index in the array, by open addressing with linear probing.
 */
public class IntHashTable {

	/**
	 * Pairs of (key, index); an index of -1 marks a free slot.
	 */
	int[] slots;

	public IntHashTable(int[] keys) {
		int size = 1;
		while (size <= keys.length + (keys.length >> 1)) {
			size += size;
		}

		this.slots = new int[size + size];
		java.util.Arrays.fill(this.slots, -1);
		for (int index = 0; index < keys.length; ++index) {
			int slot = keys[index] & (size - 1);
			while (this.slots[slot + slot + 1] != -1) {
				slot = (slot + 1) & (size - 1);
			}

			this.slots[slot + slot] = keys[index];
			this.slots[slot + slot + 1] = index;
		}
	}

	/**
	 * Returns the index of key in the array given to the constructor, or -1.
	 */
	public int lookup(int key) {
		int mask = (this.slots.length >> 1) - 1;
		int slot = key & mask;
		while (true) {
			int index = this.slots[slot + slot + 1];
			if (index == -1) {
				return -1;
			}

			if (this.slots[slot + slot] == key) {
				return index;
			}

			slot = (slot + 1) & mask;
		}
	}
}
