package unnamed;

public final class HuffmanTable {
   static final short[] literalSymbols = decodeShorts(61, "");
   static final short[] distanceSymbols = decodeShorts(0, "");
   static HuffmanTable literalTree = new HuffmanTable(literalSymbols, Strings.literalCodes, 257, 286, 15);
   static HuffmanTable distanceTree = new HuffmanTable(distanceSymbols, Strings.distanceCodes, 0, 30, 15);
   static HuffmanTable codeLengthTree = new HuffmanTable(null, Strings.codeLengthCodes, 0, 19, 7);
   int[] codes;
   int firstSymbol;
   int symbolLimit;
   int maxCodeLength;
   short[] extraBits;

   // the character at index holds the count, the following characters hold the values
   public static short[] decodeShorts(int index, String data) {
      int i = index + 1;
      int j = 0;
      char count = data.charAt(index);
      short[] values = new short[count];

      while(j < count) {
         values[j] = (short)data.charAt(i);
         ++j;
         ++i;
      }

      return values;
   }

   HuffmanTable(short[] extraBits, int[] codes, int firstSymbol, int symbolCount, int maxCodeLength) {
      this.extraBits = extraBits;
      this.codes = codes;
      this.firstSymbol = firstSymbol;
      this.symbolLimit = symbolCount;
      this.maxCodeLength = maxCodeLength;
   }
}
