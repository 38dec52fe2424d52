/*
 * Checks TokenMapper's translation of report SQL between databases, both through main, whose last
 * printed line is the result, and through parse directly.
 */
package blackboard.platform.reporting.service.birt.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * TokenMapper main prints the report SQL with the tokens of the named database replaced.
 */
class TokenMapperTest
{
  @Test
  void mainTranslatesTheTokensOfTheNamedDatabase()
  {
    // The real System.out is kept so the finally block can restore it even if main throws.
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // Autoflush makes each println reach the buffer before it is read.
    System.setOut(new PrintStream(buf, true));
    try
    {
      TokenMapper.main(new String[] { "select nvl(a, 0) || 'NVL' from t where d < SYSDATE", "Microsoft SQL Server", "10",
                                      "0" });
    }
    finally
    {
      System.setOut(out);
    }
    // Only the last line is checked, since main may print other lines first; \R splits on any
    // line-break form.
    String[] lines = buf.toString().trim().split("\\R");
    // nvl becomes ISNULL, || becomes + and SYSDATE becomes GETDATE(), while the quoted 'NVL' is
    // left as written.
    assertEquals("select ISNULL(a, 0) + 'NVL' from t where d < GETDATE()", lines[lines.length - 1]);
  }

  @Test
  void otherDatabasesAndVersionsKeepTheString()
  {
    String sql = "select nvl(a, 0) || b from t";
    assertEquals(sql, TokenMapper.parse(sql, "Oracle", 10, 2));
    assertEquals(sql, TokenMapper.parse(sql, "Microsoft SQL Server", 11, 0));
    // With 9 and 0 the translation still applies, but only to the whole token nvl: nvl_x is kept.
    assertEquals("select nvl_x, ISNULL from t", TokenMapper.parse("select nvl_x, nvl from t", "Microsoft SQL Server", 9, 0));
  }
}
