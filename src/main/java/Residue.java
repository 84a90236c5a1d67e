/**
 * Reads one residue setup from the shared BitReader stream at construction, then decodes residue
 * vectors into a float array using the codebooks in BitReader.codebooks. The constructor consumes
 * header fields and a per-class cascade mask in a fixed order, building classbookMap with eight
 * book slots per class. Each decode method runs the same steps: it zeroes the output, then over
 * eight passes reads partition classes on pass 0 and adds vectors from each class's book for that
 * pass. The stream must therefore be positioned at this residue's data, and the codebooks loaded,
 * before a call.
 */
public class Residue {
	int channels;
	int partSize;
	int classCount;
	int begin;
	int end;
	/**
	 * Eight entries per class, indexed class * 8 + pass; -1 means that class reads nothing on that
	 * pass.
	 */
	int[] classbookMap;
	int classbook;
	
	Residue()
	{
		// Fields are read in stream order, so reordering these reads would misparse everything
		// after them. partSize and classCount are stored plus one, giving ranges 1..2^24 and
		// 1..64.
		channels = BitReader.readBits(16);
		begin = BitReader.readBits(24);
		
		end = BitReader.readBits(24);
		partSize = BitReader.readBits(24) + 1;
		classCount = BitReader.readBits(6) + 1;
		classbook = BitReader.readBits(8);
		
		int size = classCount;
		int[] cascades = new int[size];
		
		// Each class gets an 8-bit cascade mask: three low bits always, plus five high bits only
		// when a flag bit is set; otherwise the high bits are 0.
		for (int classIndex = 0; classIndex < classCount; ++classIndex)
		{
			int highBits = 0;
			int lowBits = BitReader.readBits(3);
			if ((BitReader.readBit() != 0))
				highBits = BitReader.readBits(5);

			cascades[classIndex] = highBits << 3 | lowBits;
		}

		size = classCount * 8;
		classbookMap = new int[size];

		// Bit (slot & 7) of the class's mask decides whether an 8-bit book index is read. For
		// example, mask 0b101 reads books for passes 0 and 2 and stores -1 in the other six slots.
		for (int slot = 0; slot < classCount * 8; ++slot)
		{
			int cascade = cascades[slot >> 3];
			if ((cascade & 1 << (slot & 7)) != 0)
				classbookMap[slot] = BitReader.readBits(8);
			else
				classbookMap[slot] = -1;
		}

	}
	
	/**
	 * When skip is true, the first length entries are zeroed and no bits are read.
	 */
	void decodeInterleaved(float[] output, int length, boolean skip)
	{
		int counter;
		// Zeroing is required because every later write adds with +=, accumulating refinements
		// from all eight passes.
		for (int index = 0; index < length; output[index++] = 0.0F)
		{
			;
		}

		if (!skip)
		{
			int classWords = BitReader.codebooks[classbook].columns;
			int rangeBegin = Math.min(begin, length);
			int rangeEnd = Math.min(end, length);
			// Only whole partitions are decoded: begin 0, end 300, partSize 32 and length 512 give
			// 9 partitions, and values 288..299 stay zero. An empty or inverted range gives no
			// partitions.
			int partitions = rangeEnd > rangeBegin ? (rangeEnd - rangeBegin) / partSize : 0;
			int partitionCount = partitions;
			int[] classes = new int[partitions];

			for (int pass = 0; pass < 8; ++pass)
			{
				int partition = 0;
				while (partition < partitionCount)
				{
					if (pass == 0)
					{
						// one symbol holds a class digit per partition, the last partition in the lowest digit
						int symbol = BitReader.codebooks[classbook].readSymbol();
						
						// Example: classCount 4 and a 2-column classbook turn symbol 9 into
						// classes[partition + 1] = 1 and classes[partition] = 2. Digits past the
						// last partition are dropped but still divided out.
						counter = classWords - 1;
						for (int digit = counter; digit >= 0; --digit)
						{
							if (partition + digit < partitionCount)
							{
								classes[partition + digit] = symbol % classCount;
							}
							symbol /= classCount;
						}
					}
					
					// One class symbol covers classWords partitions, so this loop advances
					// partition that many times per outer iteration, even where no book applies.
					for (int word = 0; word < classWords; ++word)
					{
						int classIndex = classes[partition];
						int bookIndex = classbookMap[classIndex * 8 + pass];
						if (bookIndex >= 0)
						{
							int offset = begin + partition * partSize;
							VqCodebook book = BitReader.codebooks[bookIndex];
							// With channels 0, each vector is spread with stride steps. partSize 8
							// and a 2-column book give steps 4, so vector k adds to offset + k and
							// offset + k + 4.
							if (channels == 0)
							{
								int steps = partSize / book.columns;
								
								counter = 0;
								for (int stepLimit = steps; counter < stepLimit; ++counter)
								{
									float[] vector = book.readVector();
									for (int dim = 0; dim < book.columns; ++dim)
									{
										output[counter + offset + dim * steps] += vector[dim];
									}
								}
							}
							else
							{
								// Otherwise vector elements go to consecutive positions from
								// offset until partSize values are written.
								int position = 0;

								while (position < partSize)
								{
									float[] vector = book.readVector();
									for (int dim = 0; dim < book.columns; ++dim)
									{
										output[position + offset] += vector[dim];
										++position;
									}
								}
							}
						}

						++partition;
						if (partition >= partitionCount)
						{
							break;
						}
					}
				}
			}

		}
	}
	
	/**
	 * Same zeroing, class reading and accumulation as decodeInterleaved, consuming the stream in
	 * the same order.
	 */
	void decodeFull(float[] output, int length, boolean skip)
	{
		int counter;
		for (int index = 0; index < length; output[index++] = 0.0F)
		{
			;
		}

		if (!skip)
		{
			int classWords = BitReader.codebooks[classbook].columns;
			int rangeBegin = Math.min(begin, length);
			int rangeEnd = Math.min(end, length);
			int partitions = rangeEnd > rangeBegin ? (rangeEnd - rangeBegin) / partSize : 0;
			int partitionCount = partitions;
			int[] classes = new int[partitions];

			for (int pass = 0; pass < 8; ++pass)
			{
				int partition = 0;
				while (partition < partitionCount)
				{
					if (pass == 0)
					{
						// one symbol holds a class digit per partition, the last partition in the lowest digit
						int symbol = BitReader.codebooks[classbook].readSymbol();
						
						counter = classWords - 1;
						for (int digit = counter; digit >= 0; --digit)
						{
							if (partition + digit < partitionCount)
							{
								classes[partition + digit] = symbol % classCount;
							}
							symbol /= classCount;
						}
					}
					
					for (int word = 0; word < classWords; ++word)
					{
						int classIndex = classes[partition];
						int bookIndex = classbookMap[classIndex * 8 + pass];
						if (bookIndex >= 0)
						{
							int offset = begin + partition * partSize;
							VqCodebook book = BitReader.codebooks[bookIndex];
							if (channels == 0)
							{
								int steps = partSize / book.columns;
								
								counter = 0;
								for (int stepLimit = steps; counter < stepLimit; ++counter)
								{
									float[] vector = book.readVector();
									for (int dim = 0; dim < book.columns; ++dim)
									{
										output[counter + offset + dim * steps] += vector[dim];
									}
								}
							}
							else
							{
								int position = 0;

								while (position < partSize)
								{
									float[] vector = book.readVector();
									for (int dim = 0; dim < book.columns; ++dim)
									{
										output[position + offset] += vector[dim];
										++position;
									}
								}
							}
						}

						++partition;
						if (partition >= partitionCount)
						{
							break;
						}
					}
				}
			}

		}
	}
	
	
	
	/**
	 * Runs the identical eight-pass decode, so the same stream position and codebook rules apply.
	 */
	void decodeSplit(float[] output, int length, boolean skip)
	{
		int counter;
		for (int index = 0; index < length; output[index++] = 0.0F)
		{
			;
		}

		if (!skip)
		{
			int classWords = BitReader.codebooks[classbook].columns;
			int rangeBegin = Math.min(begin, length);
			int rangeEnd = Math.min(end, length);
			int partitions = rangeEnd > rangeBegin ? (rangeEnd - rangeBegin) / partSize : 0;
			int partitionCount = partitions;
			int[] classes = new int[partitions];

			for (int pass = 0; pass < 8; ++pass)
			{
				int partition = 0;
				while (partition < partitionCount)
				{
					if (pass == 0)
					{
						// one symbol holds a class digit per partition, the last partition in the lowest digit
						int symbol = BitReader.codebooks[classbook].readSymbol();
						
						counter = classWords - 1;
						for (int digit = counter; digit >= 0; --digit)
						{
							if (partition + digit < partitionCount)
							{
								classes[partition + digit] = symbol % classCount;
							}
							symbol /= classCount;
						}
					}
					
					for (int word = 0; word < classWords; ++word)
					{
						int classIndex = classes[partition];
						int bookIndex = classbookMap[classIndex * 8 + pass];
						if (bookIndex >= 0)
						{
							int offset = begin + partition * partSize;
							VqCodebook book = BitReader.codebooks[bookIndex];
							if (channels == 0)
							{
								int steps = partSize / book.columns;
								
								counter = 0;
								for (int stepLimit = steps; counter < stepLimit; ++counter)
								{
									float[] vector = book.readVector();
									for (int dim = 0; dim < book.columns; ++dim)
									{
										output[counter + offset + dim * steps] += vector[dim];
									}
								}
							}
							else
							{
								int position = 0;

								while (position < partSize)
								{
									float[] vector = book.readVector();
									for (int dim = 0; dim < book.columns; ++dim)
									{
										output[position + offset] += vector[dim];
										++position;
									}
								}
							}
						}

						++partition;
						if (partition >= partitionCount)
						{
							break;
						}
					}
				}
			}

		}
	}
	
	
	/**
	 * Follows the same zero, classify and accumulate steps as the decode methods above.
	 */
	void decodeMerged(float[] output, int length, boolean skip)
	{
		int counter;
		for (int index = 0; index < length; output[index++] = 0.0F)
		{
			;
		}

		if (!skip)
		{
			int classWords = BitReader.codebooks[classbook].columns;
			int rangeBegin = Math.min(begin, length);
			int rangeEnd = Math.min(end, length);
			int partitions = rangeEnd > rangeBegin ? (rangeEnd - rangeBegin) / partSize : 0;
			int partitionCount = partitions;
			int[] classes = new int[partitions];

			for (int pass = 0; pass < 8; ++pass)
			{
				int partition = 0;
				while (partition < partitionCount)
				{
					if (pass == 0)
					{
						// one symbol holds a class digit per partition, the last partition in the lowest digit
						int symbol = BitReader.codebooks[classbook].readSymbol();
						
						counter = classWords - 1;
						for (int digit = counter; digit >= 0; --digit)
						{
							if (partition + digit < partitionCount)
							{
								classes[partition + digit] = symbol % classCount;
							}
							symbol /= classCount;
						}
					}
					
					for (int word = 0; word < classWords; ++word)
					{
						int classIndex = classes[partition];
						int bookIndex = classbookMap[classIndex * 8 + pass];
						if (bookIndex >= 0)
						{
							int offset = begin + partition * partSize;
							VqCodebook book = BitReader.codebooks[bookIndex];
							if (channels == 0)
							{
								int steps = partSize / book.columns;
								
								counter = 0;
								for (int stepLimit = steps; counter < stepLimit; ++counter)
								{
									float[] vector = book.readVector();
									for (int dim = 0; dim < book.columns; ++dim)
									{
										output[counter + offset + dim * steps] += vector[dim];
									}
								}
							}
							else
							{
								int position = 0;
								while (position < partSize)
								{
									float[] vector = book.readVector();
									for (int dim = 0; dim < book.columns; ++dim)
									{
										output[position + offset] += vector[dim];
										++position;
									}
								}
							}
						}

						++partition;
						// Stopping here keeps the last group from reading classes entries beyond
						// partitionCount.
						if (partition >= partitionCount) {
							break;
						}
					}
				}
			}

		}
	}
	
}
