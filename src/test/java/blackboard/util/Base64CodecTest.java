/*
 * Runs Base64Codec.main with captured standard output to check what it prints when encoding,
 * decoding, taking a long input and failing to decode. It also checks a Counter that is stopped
 * before it is started.
 */
package blackboard.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Base64Codec main encodes (UTF-16LE) or decodes its argument and prints the result; a Counter
 * that is not running keeps its total when stopped.
 */
class Base64CodecTest
{
  /**
   * Swaps System.out for a buffer and restores it in finally, even when main throws. Carriage
   * returns are removed so the expected text holds on any line separator.
   */
  private static String run(String... args)
  {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try
    {
      Base64Codec.main(args);
    }
    finally
    {
      System.setOut(out);
    }
    return buf.toString().replace("\r", "");
  }

  @Test
  void mainEncodesAsUtf16LeAndDecodes()
  {
    assertEquals("Encoding...\nSABpAA==\n", run("-encode", "Hi"));
    assertEquals("Decoding...\nHello\n", run("-decode", "SGVsbG8="));
  }

  @Test
  void longInputEncodesToOneLineAndBadInputIsReported()
  {
    String text = "x".repeat(200);
    String[] lines = run("-encode", text).split("\n");
    // The status line plus exactly one encoded line, so 200 characters are not wrapped.
    assertEquals(2, lines.length);
    assertEquals(text, new String(java.util.Base64.getDecoder().decode(lines[1]), StandardCharsets.UTF_16LE));
    assertTrue(run("-decode", "Q").startsWith("Decoding...\nAn error occurred: "));
  }

  @Test
  void aCounterStoppedWhileNotRunningKeepsItsTotal()
  {
    Counter counter = new Counter();
    counter.stop();
    counter.start();
    counter.stop();
    counter.stop();
    assertTrue(counter.getTotal() < 1000);
  }
}
