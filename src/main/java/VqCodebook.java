/**
 * Reads one vector-quantisation codebook from the shared BitReader stream and then decodes entries
 * from that same stream. The constructor reads a dimension count, an entry count and a code length
 * per entry. It turns the lengths into prefix codes assigned in entry order, stored as an
 * array-encoded binary tree in decodeTable. For a nonzero lookup type, it expands packed integers
 * into one float vector per entry. readSymbol walks the tree bit by bit to an entry index, and
 * readVector returns that entry's vector; several methods repeat the tree-building, symbol-reading
 * and integer-root bodies unchanged, so a change to one has to be made to all copies.
 */
public class VqCodebook {
   /**
    * The vector dimension, read as 16 bits; it is also the exponent when lookup type 1 sizes the
    * value table.
    */
   int columns;
   /**
    * An array tree. A value of zero or more at a node is the index of its one-bit child, whose
    * zero-bit child is always the next slot, and a negative value ~i is a leaf for entry i.
    */
   int[] decodeTable;
   /**
    * One length per entry, from 1 to 32 bits, or 0 for an entry left out of the tree.
    */
   int[] codeLengths;
   /**
    * The raw lookup integers, each valueBits wide, before scaling by delta and offsetting by min.
    */
   int[] valueTable;
   /**
    * The entry count, read as 24 bits.
    */
   int size;
   /**
    * One float array of length columns per entry. It stays null when the lookup type is 0, and
    * readVector then throws NullPointerException.
    */
   float[][] vectors;

  /**
   * Starts at the root, node 0. While the slot holds a non-negative child index, a 1 bit jumps to
   * that index and a 0 bit moves to the next slot; the negative leaf value is then complemented
   * back to the entry number, e.g. a leaf holding -4 returns 3. The tree must already be built,
   * and each call consumes exactly as many bits as the entry's code length.
   */
  int readSymbol() {// read a symbol by walking the decode tree
      int node = 0;
      for(; decodeTable[node] >= 0; node = BitReader.readBit() != 0 ? decodeTable[node] : node + 1);
      return ~decodeTable[node];
  }

  // initialize a VQ codebook
     VqCodebook() {
         // Every read below advances BitReader's shared position, so the stream must sit at this
         // codebook's start, and it ends just past the codebook's last lookup value.
         BitReader.readBits(24); // skip synch
         this.columns = BitReader.readBits(16);
         this.size = BitReader.readBits(24);
         // read the code length of each entry
         this.codeLengths = new int[this.size];
         // check ordered codebook
         boolean ordered = BitReader.readBit() != 0;

         // Ordered form: a 5-bit starting length, then for each successive length a count of
         // entries, read in as many bits as BitMath.bitLength returns for the entries still
         // unassigned. Example: size 5, first length 2 and counts 2 then 3 give lengths 2,2,3,3,3;
         // a count of 0 just skips a length.
         if (ordered) {// lengths come in groups of increasing length
          int i = 0;
          int length = BitReader.readBits(5) + 1; // read the first code length
             while (i < this.size) {
              int count = BitReader.readBits(BitMath.bitLength(this.size - i,684734719)); // read a group
                 // A count larger than the entries left would write past the end of codeLengths,
                 // so the header is rejected.
                 if (count > this.size - i) {
                     throw new IllegalStateException();
                 }
                 for (int n = 0; n < count; n++) {
                     this.codeLengths[i++] = length;
                 }
                 length++; // move to next length
             }
         } else {// lengths read one by one, optionally sparse
          // With the sparse flag, each entry is preceded by a presence bit, and absent entries get
          // length 0; without the flag, every entry reads a 5-bit length plus one.
          final boolean sparse = BitReader.readBit() != 0;
             for (int j = 0; j < this.size;j++) {
                 if (sparse && BitReader.readBit() == 0) {
                     // unused entry
                     this.codeLengths[j] = 0;
                 } else {
                     this.codeLengths[j] = BitReader.readBits(5) + 1;
                 }
             }
         }

      // Needs the complete codeLengths array. It assigns codes to entries in index order, so the
      // lengths must not change between this call and decoding.
      buildTable();// generate a decoding structure

      // this is required for decoding vectors
      int lookupType = BitReader.readBits(4); // lookup type : 0 none , 1 implicit, 2 explicit
      // Any lookup type above 0 other than 1 takes the explicit path below, which reads
      // size*columns values.
      if (lookupType > 0) {
       final float minValue = BitReader.unpackFloat(BitReader.readBits(32));
       final float deltaValue = BitReader.unpackFloat(BitReader.readBits(32));
       final int valueBits = BitReader.readBits(4) + 1; // value bits are offset by 1
          final boolean sequential = BitReader.readBit() != 0;
       int lookupValues;
          // The check is done in long before the int product is formed, so an entry count times
          // dimension beyond int range is rejected instead of wrapping.
          if ((long) this.size * this.columns > Integer.MAX_VALUE) {
              throw new IllegalStateException();
          }
          if (lookupType == 1) {
           // Implicit lookup: lookupValues is the largest v with v^columns <= size, e.g. size 9
           // with 2 columns gives 3, and entries are built from combinations of those values.
           lookupValues = integerRootAlt(this.size, this.columns);
          } else {
              lookupValues = this.size * this.columns;
          }
          if (lookupValues < 0) {
              throw new IllegalStateException();
          }
          this.valueTable = new int[lookupValues];
          for (int n = 0; n < lookupValues; n++) {
              this.valueTable[n] = BitReader.readBits(valueBits); // read in all those lookup values
          }

          this.vectors = new float[this.size][this.columns];// create vector for each entry

          if (lookupType == 1) {// build vectors reading the lookup index and
              // multiplying it through the value table
              for (int i = 0; i < this.size; i++) {
                  float last = 0f;
                  int divisor = 1;
                  for (int dim = 0; dim < this.columns; dim++) {
                   // Entry i is read as digits in base lookupValues, with the lowest digit for
                   // dimension 0. Example: with lookupValues 3, entry 7 uses offset 7%3=1 for
                   // dimension 0 and 7/3%3=2 for dimension 1.
                   final int offset = i / divisor % lookupValues;
                   // The value is raw*delta + min, plus the previous dimension's value when
                   // sequential, so sequential vectors are running sums.
                   final float value = this.valueTable[offset] * deltaValue + minValue + last;
                      this.vectors[i][dim] = value;
                      if (sequential) {
                          last = value;
                      }
                      divisor *= lookupValues;
                  }
              }
          } else {
              // Explicit lookup: entry i owns valueTable[i*columns .. i*columns+columns-1]; e.g.
              // with 3 columns, entry 2 reads slots 6, 7 and 8.
              for (int i = 0; i < this.size; i++) {
                  float last = 0f;
                  int offset = i * this.columns;
                  for (int dim = 0; dim < this.columns; dim++) {
                   final float value = this.valueTable[offset] * deltaValue + minValue + last;
                      this.vectors[i][dim] = value;
                      if (sequential) {// each value builds on the previous one
                          last = value;
                      }
                      offset++;
                  }
              }
          }
      }
  }


    /**
     * The first pass gives each used entry, in index order, the lowest free code of its length,
     * kept left-aligned in a 32-bit int; temp[len] holds the next free code for each length. The
     * second pass inserts each code into decodeTable. Example: lengths 1,2,2 give the codes 0, 10
     * and 11 in the top bits.
     */
    void buildTable() {
      // codeword assigned to each entry
      int[] codewords = new int[size];
      // next free codeword for each length
     final int[] temp = new int[33];

         // generate codewords
         for(int j = 0; j < size; j++) {
             int length = codeLengths[j];
             if (length != 0) {
                 // This is the last bit of a length-bit code in the left-aligned form, e.g. 1<<29
                 // for length 3.
                 int bit = 1 << 32 - length;
                 int code = codewords[j] = temp[length]; // get next free codeword at this length
                 int next;
                 // If that last bit is already 1, the code was the second child of its parent, so
                 // the next free code at this length is whatever is next free one length shorter.
                 if ((code & bit) != 0) {
                     next = temp[length - 1];
                 } else {
                     // generate next available codeword
                     next = code | bit;
                     // Otherwise the successor is the code with that bit set. Any shorter lengths
                     // whose next free code equals this code are advanced too. When a shorter
                     // code's own last bit is already set, its next free value comes from one
                     // length shorter still, and the walk stops.
                     for (int shorter = length - 1; shorter >= 1; shorter--) {
                         final int candidate = temp[shorter];
                         if (candidate != code) {
                             break;
                         }
                         final int shorterBit = 1 << 32 - shorter;
                         if ((candidate & shorterBit) != 0) {
                             temp[shorter] = temp[shorter - 1];
                             break;
                         }
                         temp[shorter] = candidate | shorterBit;
                     }
                 }

                 temp[length] = next;
                 for (int longer = length + 1; longer <= 32; longer++) {// longer codewords sharing this prefix move on too
                     if (temp[longer] == code) {
                         temp[longer] = next;
                     }
                 }
             }
         }

      // Tree trace for the codes 0, 10, 11. Code 0 steps to slot 1 and stores ~0 there. Code 10
      // sets slot 0 to free node 2, steps to 3 and stores ~1. Code 11 follows slot 0 to 2, sets
      // slot 2 to free node 4 and stores ~2 there. Zero can mark an unset one-bit branch because
      // the first assigned code is all zeros, so freeNode is already past the root before any
      // one-bit branch is created.
      decodeTable = new int[8];
      int freeNode = 0;
      // populate tree
      for(int i = 0; i < size;i ++) {
              int length = codeLengths[i];
              if (length != 0) {// codeword -> bit node tree
                  int code = codewords[i];
                  int node = 0;
                  for (int b = 0; b < length;b++) {
                      int mask = Integer.MIN_VALUE >>> b;
                      if ((code & mask) != 0) {
                          if (decodeTable[node] == 0) {// point branch to the next free node
                              decodeTable[node] = freeNode;
                          }
                          node = decodeTable[node];
                      } else {
                          node++;
                      }

                      // Growth is checked right after each step, so doubling once is enough: a new
                      // node index is at most freeNode, which never exceeds the current length.
                      if (node >= decodeTable.length) {// double size
                       final int[] grown = new int[decodeTable.length * 2];
                          for (int n = 0; n < decodeTable.length; n++) {
                              grown[n] = decodeTable[n];
                          }
                          decodeTable = grown;
                      }
                  }
                  // The final node becomes a leaf, and freeNode moves past it so the next one-bit
                  // branch is placed beyond every slot used so far.
                  decodeTable[node] = ~i;
                  if (node >= freeNode) {
                      freeNode = node + 1;
                  }
              }
          }
  }


  /**
   * The same walk as readSymbol, consuming bits from the same shared BitReader position.
   */
  int readSymbolAlt() {// read a symbol by walking the decode tree
      int node = 0;
      for(; decodeTable[node] >= 0; node = BitReader.readBit() != 0 ? decodeTable[node] : node + 1);
      return ~decodeTable[node];
  }

  // largest integer whose exponent-th power does not exceed value
  static int integerRoot(int value, int exponent) {
    int result = (int) Math.pow(value, 1.0d / exponent) + 1;
    int base;
    int accumulator;
    int k;
    do {
        // Runs once per attempt and only resets base, k and accumulator.
        while (true) {
            base = result;
            k = exponent;
            accumulator = 1;
            break;
        }

        // exponentiation by squaring
        while (k > 1) {
            if ((k & 1) != 0) {
                accumulator *= base;
            }
            base *= base;
            k >>= 1;
        }
        if (1 == k) {
            k = base * accumulator;
        } else {
            k = accumulator;
        }

        if (k <= value) {

            return result;
        }
        result--;
    } while (true);
  }

  // largest integer whose exponent-th power does not exceed value
    static int integerRootAlt(int value, int exponent) {
        int result = (int) Math.pow(value, 1.0d / exponent) + 1;
        int base;
        int accumulator;
        int k;
        do {
            while (true) {
                base = result;
                k = exponent;
                accumulator = 1;
                break;
            }

            // exponentiation by squaring
            while (k > 1) {
                if ((k & 1) != 0) {
                    accumulator *= base;
                }
                base *= base;
                k >>= 1;
            }
            if (1 == k) {
                k = base * accumulator;
            } else {
                k = accumulator;
            }

            if (k <= value) {

                return result;
            }
            result--;
        } while (true);
    }

    // largest integer whose exponent-th power does not exceed value
    static int integerRootFallback(int value, int exponent) {
        int result = (int) Math.pow(value, 1.0d / exponent) + 1;
        int base;
        int accumulator;
        int k;
        do {
            while (true) {
                base = result;
                k = exponent;
                accumulator = 1;
                break;
            }

            // exponentiation by squaring
            while (k > 1) {
                if ((k & 1) != 0) {
                    accumulator *= base;
                }
                base *= base;
                k >>= 1;
            }
            if (1 == k) {
                k = base * accumulator;
            } else {
                k = accumulator;
            }

            if (k <= value) {

                return result;
            }
            result--;
        } while (true);
    }

    /**
     * Decodes one entry from the stream and returns the codebook's own array for it rather than a
     * copy, so writing into the result changes later decodes of that entry.
     */
    float[] readVector() {
        return vectors[readSymbol()];
    }
    /**
     * Rebuilds decodeTable from the current codeLengths and size with the same two passes as
     * buildTable, replacing the old tree; readSymbol then follows the new codes.
     */
    void rebuildTable() {
        // codeword assigned to each entry
        int[] codewords = new int[size];
        // next free codeword for each length
        final int[] temp = new int[33];

        // generate codewords
        for(int j = 0; j < size; j++) {
            int length = codeLengths[j];
            if (length != 0) {
                int bit = 1 << 32 - length;
                int code = codewords[j] = temp[length]; // get next free codeword at this length
                int next;
                if ((code & bit) != 0) {
                    next = temp[length - 1];
                } else {
                    // generate next available codeword
                    next = code | bit;
                    for (int shorter = length - 1; shorter >= 1; shorter--) {
                        final int candidate = temp[shorter];
                        if (candidate != code) {
                            break;
                        }
                        final int shorterBit = 1 << 32 - shorter;
                        if ((candidate & shorterBit) != 0) {
                            temp[shorter] = temp[shorter - 1];
                            break;
                        }
                        temp[shorter] = candidate | shorterBit;
                    }
                }

                temp[length] = next;
                for (int longer = length + 1; longer <= 32; longer++) {// longer codewords sharing this prefix move on too
                    if (temp[longer] == code) {
                        temp[longer] = next;
                    }
                }
            }
        }

        decodeTable = new int[8];
        int freeNode = 0;
        // populate tree
        for(int i = 0; i < size;i ++) {
            int length = codeLengths[i];
            if (length != 0) {// codeword -> bit node tree
                int code = codewords[i];
                int node = 0;
                for (int b = 0; b < length;b++) {
                    int mask = Integer.MIN_VALUE >>> b;
                    if ((code & mask) != 0) {
                        if (decodeTable[node] == 0) {// point branch to the next free node
                            decodeTable[node] = freeNode;
                        }
                        node = decodeTable[node];
                    } else {
                        node++;
                    }

                    if (node >= decodeTable.length) {// double size
                        final int[] grown = new int[decodeTable.length * 2];
                        for (int n = 0; n < decodeTable.length; n++) {
                            grown[n] = decodeTable[n];
                        }
                        decodeTable = grown;
                    }
                }
                decodeTable[node] = ~i;
                if (node >= freeNode) {
                    freeNode = node + 1;
                }
            }
        }
    }

    /**
     * Identical to buildTable. Entries with length 0 get no code, consume no free code and never
     * appear as leaves.
     */
    void rebuildTableWide() {
        // codeword assigned to each entry
        int[] codewords = new int[size];
        // next free codeword for each length
        final int[] temp = new int[33];

        // generate codewords
        for(int j = 0; j < size; j++) {
            int length = codeLengths[j];
            if (length != 0) {
                int bit = 1 << 32 - length;
                int code = codewords[j] = temp[length]; // get next free codeword at this length
                int next;
                if ((code & bit) != 0) {
                    next = temp[length - 1];
                } else {
                    // generate next available codeword
                    next = code | bit;
                    for (int shorter = length - 1; shorter >= 1; shorter--) {
                        final int candidate = temp[shorter];
                        if (candidate != code) {
                            break;
                        }
                        final int shorterBit = 1 << 32 - shorter;
                        if ((candidate & shorterBit) != 0) {
                            temp[shorter] = temp[shorter - 1];
                            break;
                        }
                        temp[shorter] = candidate | shorterBit;
                    }
                }

                temp[length] = next;
                for (int longer = length + 1; longer <= 32; longer++) {// longer codewords sharing this prefix move on too
                    if (temp[longer] == code) {
                        temp[longer] = next;
                    }
                }
            }
        }

        decodeTable = new int[8];
        int freeNode = 0;
        // populate tree
        for(int i = 0; i < size;i ++) {
            int length = codeLengths[i];
            if (length != 0) {// codeword -> bit node tree
                int code = codewords[i];
                int node = 0;
                for (int b = 0; b < length;b++) {
                    int mask = Integer.MIN_VALUE >>> b;
                    if ((code & mask) != 0) {
                        if (decodeTable[node] == 0) {// point branch to the next free node
                            decodeTable[node] = freeNode;
                        }
                        node = decodeTable[node];
                    } else {
                        node++;
                    }

                    if (node >= decodeTable.length) {// double size
                        final int[] grown = new int[decodeTable.length * 2];
                        for (int n = 0; n < decodeTable.length; n++) {
                            grown[n] = decodeTable[n];
                        }
                        decodeTable = grown;
                    }
                }
                decodeTable[node] = ~i;
                if (node >= freeNode) {
                    freeNode = node + 1;
                }
            }
        }
    }

    /**
     * Identical to buildTable. decodeTable starts at 8 slots and doubles as nodes are reached, so
     * its final length can exceed the number of used slots.
     */
    void rebuildTableCopy() {
        // codeword assigned to each entry
        int[] codewords = new int[size];
        // next free codeword for each length
        final int[] temp = new int[33];

        // generate codewords
        for(int j = 0; j < size; j++) {
            int length = codeLengths[j];
            if (length != 0) {
                int bit = 1 << 32 - length;
                int code = codewords[j] = temp[length]; // get next free codeword at this length
                int next;
                if ((code & bit) != 0) {
                    next = temp[length - 1];
                } else {
                    // generate next available codeword
                    next = code | bit;
                    for (int shorter = length - 1; shorter >= 1; shorter--) {
                        final int candidate = temp[shorter];
                        if (candidate != code) {
                            break;
                        }
                        final int shorterBit = 1 << 32 - shorter;
                        if ((candidate & shorterBit) != 0) {
                            temp[shorter] = temp[shorter - 1];
                            break;
                        }
                        temp[shorter] = candidate | shorterBit;
                    }
                }

                temp[length] = next;
                for (int longer = length + 1; longer <= 32; longer++) {// longer codewords sharing this prefix move on too
                    if (temp[longer] == code) {
                        temp[longer] = next;
                    }
                }
            }
        }

        decodeTable = new int[8];
        int freeNode = 0;
        // populate tree
        for(int i = 0; i < size;i ++) {
            int length = codeLengths[i];
            if (length != 0) {// codeword -> bit node tree
                int code = codewords[i];
                int node = 0;
                for (int b = 0; b < length;b++) {
                    int mask = Integer.MIN_VALUE >>> b;
                    if ((code & mask) != 0) {
                        if (decodeTable[node] == 0) {// point branch to the next free node
                            decodeTable[node] = freeNode;
                        }
                        node = decodeTable[node];
                    } else {
                        node++;
                    }

                    if (node >= decodeTable.length) {// double size
                        final int[] grown = new int[decodeTable.length * 2];
                        for (int n = 0; n < decodeTable.length; n++) {
                            grown[n] = decodeTable[n];
                        }
                        decodeTable = grown;
                    }
                }
                decodeTable[node] = ~i;
                if (node >= freeNode) {
                    freeNode = node + 1;
                }
            }
        }
    }

    /**
     * Identical to buildTable. Codes depend only on entry order and lengths, so the same lengths
     * always give the same tree.
     */
    void rebuildTableFlat() {
        // codeword assigned to each entry
        int[] codewords = new int[size];
        // next free codeword for each length
        final int[] temp = new int[33];

        // generate codewords
        for(int j = 0; j < size; j++) {
            int length = codeLengths[j];
            if (length != 0) {
                int bit = 1 << 32 - length;
                int code = codewords[j] = temp[length]; // get next free codeword at this length
                int next;
                if ((code & bit) != 0) {
                    next = temp[length - 1];
                } else {
                    // generate next available codeword
                    next = code | bit;
                    for (int shorter = length - 1; shorter >= 1; shorter--) {
                        final int candidate = temp[shorter];
                        if (candidate != code) {
                            break;
                        }
                        final int shorterBit = 1 << 32 - shorter;
                        if ((candidate & shorterBit) != 0) {
                            temp[shorter] = temp[shorter - 1];
                            break;
                        }
                        temp[shorter] = candidate | shorterBit;
                    }
                }

                temp[length] = next;
                for (int longer = length + 1; longer <= 32; longer++) {// longer codewords sharing this prefix move on too
                    if (temp[longer] == code) {
                        temp[longer] = next;
                    }
                }
            }
        }

        decodeTable = new int[8];
        int freeNode = 0;
        // populate tree
        for(int i = 0; i < size;i ++) {
            int length = codeLengths[i];
            if (length != 0) {// codeword -> bit node tree
                int code = codewords[i];
                int node = 0;
                for (int b = 0; b < length;b++) {
                    int mask = Integer.MIN_VALUE >>> b;
                    if ((code & mask) != 0) {
                        if (decodeTable[node] == 0) {// point branch to the next free node
                            decodeTable[node] = freeNode;
                        }
                        node = decodeTable[node];
                    } else {
                        node++;
                    }

                    if (node >= decodeTable.length) {// double size
                        final int[] grown = new int[decodeTable.length * 2];
                        for (int n = 0; n < decodeTable.length; n++) {
                            grown[n] = decodeTable[n];
                        }
                        decodeTable = grown;
                    }
                }
                decodeTable[node] = ~i;
                if (node >= freeNode) {
                    freeNode = node + 1;
                }
            }
        }
    }

    /**
     * The same tree walk as readSymbol, e.g. on the 0, 10, 11 tree, bits 1 then 0 end at entry 1.
     */
    int readSymbolB() {// read a symbol by walking the decode tree
        int node = 0;
        for(; decodeTable[node] >= 0; node = BitReader.readBit() != 0 ? decodeTable[node] : node + 1);
        return ~decodeTable[node];
    }

    /**
     * The same walk again; on the 0, 10, 11 tree, a single 0 bit returns entry 0 and two 1 bits
     * return entry 2.
     */
    int readSymbolC() {// read a symbol by walking the decode tree
        int node = 0;
        for(; decodeTable[node] >= 0; node = BitReader.readBit() != 0 ? decodeTable[node] : node + 1);
        return ~decodeTable[node];
    }

    // largest integer whose exponent-th power does not exceed value
    static int integerRootCopy(int value, int exponent) {
        int result = (int) Math.pow(value, 1.0d / exponent) + 1;
        int base;
        int accumulator;
        int k;
        do {
            while (true) {
                base = result;
                k = exponent;
                accumulator = 1;
                break;
            }

            // exponentiation by squaring
            while (k > 1) {
                if ((k & 1) != 0) {
                    accumulator *= base;
                }
                base *= base;
                k >>= 1;
            }
            if (1 == k) {
                k = base * accumulator;
            } else {
                k = accumulator;
            }

            if (k <= value) {

                return result;
            }
            result--;
        } while (true);
    }

    /**
     * Same as readVector: decodes one entry and returns its vector array.
     */
    float[] readVectorA() {
        return vectors[readSymbol()];
    }

    /**
     * Same as readVector; it needs a nonzero lookup type so that vectors exists.
     */
    float[] readVectorB() {
        return vectors[readSymbol()];
    }
}
