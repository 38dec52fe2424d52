package blackboard.platform.proxytool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads what a proxy tool keeps in the body text of the content items it creates: the tool's own
 * id for the item, as an HTML comment "&lt;!-- external_content_id=... --&gt;" (the name under
 * which it is sent back to the tool).
 */
public class ContentBodyTextHelper
{
  private static final Pattern EXT_ID_PATTERN = Pattern.compile("<!--\\s*external_content_id\\s*=\\s*(.*?)\\s*-->");

  private final String _extId;

  public ContentBodyTextHelper(String bodyText)
  {
    Matcher m = EXT_ID_PATTERN.matcher(bodyText == null ? "" : bodyText);
    _extId = m.find() ? m.group(1) : null;
  }

  /**
   * @return the tool's id for the content item, or null when the body holds none
   */
  public String getExtId()
  {
    return _extId;
  }
}
