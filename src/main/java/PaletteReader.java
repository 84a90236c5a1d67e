public class PaletteReader {
   
   int[] codes;
   int extra;
   int count;
   int[] values;

   PaletteReader() {
      // Every read, even skipped ones, must stay in this order; count is 1 to 16 when flagged,
      // else 1.
      BitBuffer.readBits(16);
      this.count = BitBuffer.readFlag() != 0?BitBuffer.readBits(4) + 1:1;
      if(BitBuffer.readFlag() != 0) {
         BitBuffer.readBits(8);
      }

      BitBuffer.readBits(2);
      if(this.count > 1) {
         this.extra = BitBuffer.readBits(4);
      }

      this.codes = new int[this.count];
      this.values = new int[this.count];

      for(int i = 0; i < this.count; ++i) {
         BitBuffer.readBits(8);
         this.codes[i] = BitBuffer.readBits(8);
         this.values[i] = BitBuffer.readBits(8);
      }

   }
}
