package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

public class HashRangeTest {
  private static String hash(String... parts) throws Exception {
    Murmur3Hasher128 h = new Murmur3Hasher128();
    for (String p : parts) {
      h.putString(p);
    }
    return h.hash();
  }

  // MurmurHash3_x64_128 with the hasher's seed 0xE17A1465, from a transcription of the C reference;
  // Guava's murmur3_128 gives the same for seeds it can take (0, 42) and for 25,890 streamed chars.
  @Test
  void murmur3HashesMatchTheReference() throws Exception {
    assertEquals("28584215399502407671896522416987444329", hash());
    assertEquals("-7951049701121982126-2584916179632896681", hash("hello"));
    assertEquals("-2181218502547384817-6758006483115897960", hash("The quick brown fox ", "jumps over the lazy dog"));
    assertEquals("749441649107966352-6323774567629585831", hash("0123456789abcdef0123456789abcdef!"));
    StringBuilder big = new StringBuilder();
    for (int i = 0; i < 3000; i++) {
      big.append("row ").append(i).append(';');
    }
    assertEquals(hash(big.toString()), hash(big.substring(0, 7001), big.substring(7001)));
    assertEquals(hash("\uD83D\uDE00"), hash("\uD83D", "\uDE00"));
    // MurmurHash3_x86_32, checked against Guava's murmur3_32_fixed
    assertEquals(880582914, new Murmur3Hasher128().hashString("The quick brown fox jumps over the lazy dog", 42));
    assertEquals(0, Murmur3Hasher128.murmur32(new byte[0], 0, 0, 0));
  }

  private static String ranges(LongRangeSet set) {
    return set.toList().toString();
  }

  @Test
  void longRangesMergeAndSplit() {
    LongRangeSet set = new LongRangeSet();
    for (long v : new long[] { 5, 7, 6, 1, 2, 10, 9 }) {
      assertTrue(set.add(v));
    }
    assertFalse(set.add(6));
    assertEquals("[1-2, 5-7, 9-10]", ranges(set));
    assertEquals(List.of(1L, 1L, 6L, 6L, 9L, 10L), set.removeValues(new long[] { 0, 1, 6, 6, 8, 12 }));
    assertEquals("[2, 5, 7]", ranges(set));
    assertEquals("7", set.getTail().toString());
    assertEquals(List.of(2L, 2L, 7L, 7L), set.removeValues(new long[] { 2, 2, 7, 7 }));
    assertEquals("[5]", ranges(set));
  }
}
