/**
 * Reads a header from BitReader in a fixed order: skipped fields, an entry count of 1 to 16
 * (default 1), extra only when the count exceeds 1, then a skipped byte, a code and a value for
 * each entry.
 */
public class PaletteReader {
   
   int[] codes;
   int extra;
   int count;
   int[] values;

   PaletteReader() {
      BitReader.readBits(16);
      this.count = BitReader.readBit() != 0?BitReader.readBits(4) + 1:1;
      if(BitReader.readBit() != 0) {
         BitReader.readBits(8);
      }

      BitReader.readBits(2);
      if(this.count > 1) {
         this.extra = BitReader.readBits(4);
      }

      this.codes = new int[this.count];
      this.values = new int[this.count];

      for(int i = 0; i < this.count; ++i) {
         BitReader.readBits(8);
         this.codes[i] = BitReader.readBits(8);
         this.values[i] = BitReader.readBits(8);
      }

   }
}
