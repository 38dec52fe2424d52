/*
 * Turns each form element in the display document into a div, keeping its attributes and children,
 * only when the flags array holds FORM_TO_DIV_FLAG; null flags change nothing.
 */
package blackboard.text;

import blackboard.persist.Id;

import java.util.Arrays;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class FormToDivWysiwygDataProcessor implements WysiwygDataProcessor
{
  public static final String FLAG = "FORM_TO_DIV_FLAG";
  
  @Override
  public void processForDisplay(Id courseId, WysiwygTextDocHolder wysiwygTextDocHolder, String... flags)
  {
    Document doc = wysiwygTextDocHolder.getDocument();

    if (null != flags && Arrays.stream(flags).anyMatch(flag -> FLAG.equals(flag)))
    {
      for (Element elem : doc.select("form"))
      {
        elem.tagName("div");
      }
    }
  }
}
