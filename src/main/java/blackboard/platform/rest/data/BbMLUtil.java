package blackboard.platform.rest.data;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;
import org.jsoup.safety.Whitelist;

/**
 * Reduces markup to BbML, the subset of HTML that rich text is stored in: block and inline text
 * formatting, lists, tables, images, and links (which carry the data-bbid and data-bbfile
 * attributes of file parts). Everything else is dropped; the text inside dropped tags is kept.
 */
public class BbMLUtil
{
  private static final Whitelist BBML = Whitelist.relaxed()
      .addTags("div", "span", "hr", "s", "strike")
      .addAttributes("a", "data-bbid", "data-bbfile", "target")
      .addAttributes("img", "data-bbid", "data-bbfile")
      .addAttributes(":all", "style", "dir", "lang")
      .preserveRelativeLinks(true);

  /**
   * @param text the markup, or plain text
   * @param isPlainText whether the text is plain text, to be kept as such (escaped) rather than
   *          read as markup
   * @param prettyPrint whether the result is indented; false keeps it on the lines it came on
   * @return the text as BbML
   */
  public static String handleTextAsPureBlackboardMarkup(String text, boolean isPlainText, boolean prettyPrint)
  {
    if (text == null)
    {
      return null;
    }
    if (isPlainText)
    {
      return Entities.escape(text);
    }
    // Relative links are checked against the allowed protocols once resolved against a base URI;
    // with an empty one they fail the check and are dropped. The output keeps them relative.
    return Jsoup.clean(text, "http://localhost/", BBML, new Document.OutputSettings().prettyPrint(prettyPrint));
  }
}
