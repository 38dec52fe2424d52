package blackboard.util;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.text.html.EmbeddedObject;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for input id embedded artifact.
 */
public class ArtifactUtil {
  public final static String BB_ARTIFACT_TAG = "bb_artifact";
  public final static String ARTIFACT_FILE_ID = "file_id";
  public final static String ARTIFACT_TYPE = "type";
  public final static String ARTIFACT_CSS_CLASS = "embedded_artifact_name";
  //Javascript bundle for internationalization and localization.
  private static BbResourceBundle wysiwygBundle;

  //default artifact html styling
  private static String ARTIFACT_HTML_STYLE = "border:none;"
          + "border-left:3px solid #657CA3;"
          + "border-bottom:1px solid #657CA3;"
          + "background:#ffffff;"
          + "padding:1px 4px; color:#233759; "
          + "font-size:90%;";

  /**
   * Group 2 captures only word characters after "artifact_", matching the ids written by
   * getEmbeddedHtml; the id must follow whitespace and use double quotes.
   */
  public static final Pattern ARTIFACT_PATTERN =
      Pattern.compile("(<\\s*input[^>]*\\sid\\s*=\\s*\"artifact_(\\w+)\".*?>)");    
  
  // Matches embedded metadata artifact inputs.
  public static final Pattern METADATA_ARTIFACT_PATTERN =
      Pattern.compile("(<\\s*input[^>]*\\sid\\s*=\\s*\"metadataArtifact_(.*?)\".*?>)"); 
  
  static {    
    // Loaded once when the class is first used; getString later depends on this bundle being
    // available.
    wysiwygBundle = BundleManagerFactory.getInstance().getBundle("js_wysiwyg");
  }

  /**
   * Return embedded artifact link html strings. 
   * @param strLinkName the name of the artifact
   * @param strArtifactFileId artifact file id.
   * @param buffer can be null.
   * @return StringBuffer. Unchanged if invalid data input.
   */
  public static StringBuffer getEmbeddedHtml(String strLinkName, String strArtifactFileId, StringBuffer buffer) {

    StringBuffer stringBuffer = buffer;
    if (stringBuffer == null) {
      stringBuffer = new StringBuffer();
    }

    // Empty name or id returns the buffer unchanged, so callers can append blindly.
    if (StringUtil.isEmpty(strLinkName) || StringUtil.isEmpty(strArtifactFileId)) {
      return stringBuffer;
    }

    String strDisplayValue = null;    

    String strName = TextFormat.escape(strLinkName);        
    // The visible value is the localized label plus the escaped name, e.g. label "Artifact:" and
    // name "a.txt" gives "Artifact: a.txt".
    strDisplayValue = wysiwygBundle.getString("artifact.name") + " " + strName;

    // size is the display string length, so the disabled input is just wide enough for its text;
    // 15 for the example above.
    int length = strDisplayValue.length();

    stringBuffer.append(" <input ");
    EmbeddedObject.add("class", ARTIFACT_CSS_CLASS, stringBuffer);
    // The "artifact_" prefix is what ARTIFACT_PATTERN and filterArtifactTag look for.
    EmbeddedObject.add("id", "artifact_" + strArtifactFileId, stringBuffer);    
    EmbeddedObject.add("disabled", "true", stringBuffer);
    EmbeddedObject.add("size", String.valueOf(length), stringBuffer);
    EmbeddedObject.add("value", strDisplayValue, stringBuffer);
    EmbeddedObject.add("style", ARTIFACT_HTML_STYLE, stringBuffer);
    stringBuffer.append("/>");

    return stringBuffer;
  }

  /**
   * Return embedded metadata artifact html strings. 
   * @param metadataPickerArtifactValue value used in the input id.
   * @param buffer can be null.
   * @return StringBuffer containing the appended HTML.
   */
  public static StringBuffer getEmbeddedHtml(StringBuilder metadataPickerArtifactValue, StringBuffer buffer) {

    StringBuffer stringBuffer = buffer;
    if (stringBuffer == null) {
      stringBuffer = new StringBuffer();
    }
    
    // Display text shows as Metadata
    String strDisplayValue = null;
    String strName = "Metadata";
    strDisplayValue = strName;
    
    // "Metadata" is 8 characters, so size is always 8.
    int length = strDisplayValue.length();

    stringBuffer.append(" <input ");
    EmbeddedObject.add("class", ARTIFACT_CSS_CLASS, stringBuffer);
    // metadataPickerArtifactValue must not be null; its text goes into the id unescaped and is
    // read back by METADATA_ARTIFACT_PATTERN.
    EmbeddedObject.add("id", "metadataArtifact_" + metadataPickerArtifactValue.toString(), stringBuffer);    
    EmbeddedObject.add("disabled", "true", stringBuffer);
    EmbeddedObject.add("size", String.valueOf(length), stringBuffer);
    EmbeddedObject.add("value", strDisplayValue, stringBuffer);
    EmbeddedObject.add("style", ARTIFACT_HTML_STYLE, stringBuffer);
    stringBuffer.append("/>");

    return stringBuffer;
  }

  /**
   * Look for artifact tag in the given html source, extract target content, and put result into a list.
   *
   * @param sourceFile html file which contains the embedded tags.
   * @param embeddedArtifactIdList set receiving the file ids; may be null.
   */
  public static void filterArtifactTag(String sourceFile , Set<String> embeddedArtifactIdList) {

    // sourceFile must not be null; every match is scanned even if the set is null.
    Matcher targetedMatches = ARTIFACT_PATTERN.matcher(sourceFile);

    while (targetedMatches.find()) {
      // found a match 
      String strFileId = targetedMatches.group(2);

      if (embeddedArtifactIdList != null) {
        // Duplicate ids collapse because the target is a set.
        embeddedArtifactIdList.add(strFileId);
      }
    }
  }
}
