/*
 * Checks text rendering: FormattedText by type, HTML whitespace escaping, truncation, JavaScript
 * parameter escaping, the embedded image tag, and which media file names can be embedded. It also
 * checks a Velocity template written into the installation's renderers directory and ScriptManager
 * evaluation. Tests that need the platform call TestPlatform.start(), and the rest use only static
 * helpers or new objects.
 */
package blackboard.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.base.FormattedText;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.resource.Template;
import blackboard.platform.resource.TemplateFactory;
import blackboard.platform.script.ScriptManager;
import blackboard.platform.script.ScriptManagerFactory;
import blackboard.platform.script.ScriptingException;
import blackboard.test.TestPlatform;
import blackboard.text.content.ContentUtil;
import blackboard.text.html.EmbeddedImage;
import blackboard.util.Escape;
import blackboard.util.FormattedTextUtil;
import blackboard.util.TextFormat;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Formatted text to HTML, renderers, Velocity templates of the installation, scripts.
 */
class TextJobsTest
{
  @Test
  void formattedTextRendersByItsType() throws Exception
  {
    TestPlatform.start();
    // Plain text escapes <, >, & and the double quote and turns CRLF into one <br>. The @X@ marker
    // with an unknown name is left as written.
    assertEquals("a &lt;b&gt; &amp; &quot;c&quot;<br>d @X@no.such@X@",
                 new FormattedText("a <b> & \"c\"\r\nd @X@no.such@X@", FormattedText.Type.PLAIN_TEXT).getFormattedText());
    // Smart text turns a bare URL into a link and a newline into <br>, and it keeps inline HTML
    // such as <i>.
    assertEquals("see <a href=\"http://example.com/x\">http://example.com/x</a><br><i>ok</i>",
                 new FormattedText("see http://example.com/x\n<i>ok</i>", FormattedText.Type.SMART_TEXT).getFormattedText());
    // For the HTML type the output has &amp; turned back into a plain &.
    assertEquals("<p>x & y</p>", new FormattedText("<p>x &amp; y</p>", FormattedText.Type.HTML).getFormattedText());
  }

  @Test
  void whitespaceEscapingKeepsTheText()
  {
    // A space becomes &nbsp; and the CRLF pair becomes a single <br>.
    assertEquals("a&nbsp;b<br>c", Escape.escape("a b\r\nc", "UTF-8", Escape.ESC_HTML_WHITESP));
  }

  @Test
  void truncatedHtmlClosesItsTagsAndShortTextGetsNoEllipsis() throws Exception
  {
    TestPlatform.start();
    // Cutting "Hello" to 3 characters keeps "Hel" and closes the open tags in reverse order, first
    // </i> and then </b>.
    assertEquals("<b><i>Hel</i></b>", FormattedTextUtil.truncate(
        new FormattedText("<b><i>Hello</i></b>", FormattedText.Type.HTML), 3, false).getFormattedText());
    // "Hi" has 2 characters, fewer than 9, so the text comes back unchanged and no ellipsis is
    // added even with true.
    assertEquals("<b>Hi</b>", FormattedTextUtil.truncate(
        new FormattedText("<b>Hi</b>", FormattedText.Type.HTML), 9, true).getFormattedText());
  }

  @Test
  void aJavascriptParameterEscapesItsQuoteWithOneBackslash() throws Exception
  {
    TestPlatform.start();
    // The expected Java literal is it\'s, so the apostrophe gets exactly one backslash in front of
    // it.
    assertEquals("it\\'s", TextFormat.format("it's", TextFormat.JAVASCRIPT_PARAM_TEXT));
  }

  @Test
  void embeddedImageRendersAnImgTag()
  {
    EmbeddedImage img = new EmbeddedImage();
    img.setSource("/files/a.png");
    img.setAlt("A \"b\"");
    String html = img.getHtml().toString();
    assertTrue(html.startsWith("<img ") && html.endsWith(">"), html);
    assertTrue(html.contains("src=\"/files/a.png\""), html);
    // Only the src and the border attribute are checked, not how the quoted alt text is written.
    assertTrue(html.contains("border=\"0\""), html);
  }

  @Test
  void aMediaFileWithAnUppercaseOrSecondExtensionCanBeEmbedded()
  {
    // An uppercase extension and a name with a second dot are both accepted for embedding.
    assertTrue(ContentUtil.isValidContentForEmbed("clip.MP3"));
    assertTrue(ContentUtil.isValidContentForEmbed("week.1.wav"));
  }

  @Test
  void templateFactoryMergesATemplateOfTheInstallation() throws Exception
  {
    TestPlatform.start();
    String name = "test-" + System.nanoTime() + ".vm";
    // The file goes under the installation's config/internal/renderers, so that loadTemplate finds
    // it by its bare name. The nanoTime name keeps it from replacing an existing template.
    File file = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), "config/internal/renderers/" + name);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), "Hello $who: $util.escapeHtml($text)".getBytes(StandardCharsets.UTF_8));
    try
    {
      Template t = TemplateFactory.getInstance().loadTemplate(name);
      t.setParameter("who", "you");
      t.setParameter("text", "<b>");
      StringWriter w = new StringWriter();
      t.evaluate(w);
      // $who is filled with the plain value, and $util.escapeHtml escapes the < and > of the text
      // parameter.
      assertEquals("Hello you: &lt;b&gt;", w.toString());
      // A template name with no file behind it ends in a RuntimeException by the time it is
      // evaluated.
      assertThrows(RuntimeException.class, () -> TemplateFactory.getInstance().loadTemplate("no-such.vm").evaluate(new StringWriter()));
    }
    finally
    {
      // Deleting in finally keeps the test template from staying in the installation if an
      // assertion fails.
      file.delete();
    }
  }

  @Test
  void scriptManagerEvaluatesWithBindingsAndReportsBadScripts()
  {
    ScriptManager sm = ScriptManagerFactory.getInstance();
    // "a" + "b" + '-' + (1 * 3) gives "ab-3", with the product printed without a fraction.
    assertEquals("ab-3", sm.evalScript("a + b + '-' + (n * 3)", Map.of("a", "a", "b", "b", "n", 1)));
    // The result is cast to Number and compared as a double, so the test holds whichever numeric
    // type the engine returns.
    assertEquals(7.0, ((Number) sm.evalScript("x + 2", Map.of("x", 5))).doubleValue());
    // A syntax error comes out as a ScriptingException, not as a null result.
    assertThrows(ScriptingException.class, () -> sm.evalScript("a +* b", Map.of()));
  }

  @Test
  void scriptBindingsKeepFalseAndNullAsTheyAre()
  {
    ScriptManager sm = ScriptManagerFactory.getInstance();
    // The false binding stays a boolean false, so the condition picks 'no'.
    assertEquals("no", sm.evalScript("flag ? 'yes' : 'no'", Map.of("flag", false)));
    // A HashMap is used because Map.of does not accept null values, and the binding must be
    // present and null.
    Map<String, Object> bindings = new HashMap<String, Object>();
    bindings.put("title", null);
    assertEquals("none", sm.evalScript("title == null ? 'none' : title", bindings));
  }
}
