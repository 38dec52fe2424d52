/*
 * Maps table-of-contents labels to the content handlers each one supports, with INVALID_TOC as the
 * fallback for null or unknown labels. Each constant carries a label string, two handler lists and
 * a Bb page flag, and getLabelEnumByLabel resolves a string to a constant case-insensitively.
 */
package blackboard.util;

import blackboard.platform.plugin.ContentHandlerInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public enum LabelEnum
{
  ULTRA_COURSE_TOC_INTERACTIVE_TOOL_LABEL("INTERACTIVE", 
      Arrays.asList(ContentHandlerInfo.Folder.getHandle(),
          ContentHandlerInfo.DiscussionBoard.getHandle()
          ), 
      Collections.emptyList(), false),

  /**
   * The placement handle appears in both lists and is the only entry returned by
   * getSupportedPrefixContentHandlers; only this constant passes true for supportsBbPage.
   */
  ULTRA_COURSE_TOC_ROOT_LABEL("ROOT",
      Arrays.asList("resource/x-bb-bltiplacement",
          ContentHandlerInfo.BasicLTI.getHandle(),
          ContentHandlerInfo.ContentFile.getHandle(),
          ContentHandlerInfo.CourseLink.getHandle(),
          ContentHandlerInfo.ExternalLink.getHandle(),
          ContentHandlerInfo.Folder.getHandle(),
          ContentHandlerInfo.LearningUnit.getHandle(),
          ContentHandlerInfo.Test.getHandle(), 
          ContentHandlerInfo.RusticiScorm.getHandle(),
          ContentHandlerInfo.UltraAssignment.getHandle(),
          "resource/x-bbgs-partner-cloud"
      ), Collections.singletonList("resource/x-bb-bltiplacement"), true),

  ULTRA_COURSE_TOC_INDIRECT_LABEL("INDIRECT", 
      Collections.singletonList(ContentHandlerInfo.DiscussionBoard.getHandle()),  Collections.emptyList(), false),

  /**
   * Empty lists mean INVALID_TOC supports no handlers; it is what lookups return for null or
   * unmatched labels.
   */
  INVALID_TOC("INVALID_TOC", Collections.emptyList(), Collections.emptyList(), false);

  private String _label;
  private List<String> _supportedContentHandlers;
  private List<String> _supportedPrefixContentHandlers;
  private boolean _supportsBbPage;

  /**
   * Lists are stored as given and the getters return them directly; the Arrays.asList lists allow
   * set but not add, and the Collections lists reject every change.
   */
  private LabelEnum(String label, List<String> contentHandlerList, List<String> supportedPrefixContentHandlers, boolean supportsBbPage)
  {
    _label = label;
    _supportedContentHandlers = contentHandlerList;
    _supportedPrefixContentHandlers = supportedPrefixContentHandlers;
    _supportsBbPage = supportsBbPage;
  }

  public String getLabel()
  {
    return _label;
  }

  public List<String> getSupportedContentHandlers()
  {
    return _supportedContentHandlers;
  }

  public List<String> getSupportedPrefixContentHandlers()
  {
    return _supportedPrefixContentHandlers;
  }

  public boolean supportsBbPage()
  {
    return _supportsBbPage;
  }

  @Override
  public String toString()
  {
    // Returns the label, not the constant name, so string concatenation yields "ROOT" rather than
    // the enum name; valueOf still expects the constant name.
    return _label;
  }

  public static LabelEnum getLabelEnumByLabel(String label)
  {
    if (null == label)
    {
      return INVALID_TOC;
    }

    // Matching ignores case, using toUpperCase in the root locale. Each case must equal a
    // constructor label. "INVALID_TOC" falls to default and still maps to INVALID_TOC.
    switch (label.toUpperCase(Locale.ROOT))
    {
    case "INTERACTIVE":
      return ULTRA_COURSE_TOC_INTERACTIVE_TOOL_LABEL;
    case "ROOT":
      return ULTRA_COURSE_TOC_ROOT_LABEL;
    case "INDIRECT":
      return ULTRA_COURSE_TOC_INDIRECT_LABEL;
    default:
      return INVALID_TOC;
    }
  }
}
