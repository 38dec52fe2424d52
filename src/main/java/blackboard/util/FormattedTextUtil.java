package blackboard.util;

import blackboard.base.FormattedText;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

/**
 * Utility class used to manipulate {@link FormattedText} objects.
 */
public class FormattedTextUtil
{
  /**
   * Method that encapsulates null checking that occurs 
   * when comparing two formatted text objects.
   * 
   * @param source - source to compare
   * @param target - target to compare to
   * @return true if {@link FormattedText#equals(Object)} is true or if both source and 
   * target are null.
   * 
   */
  public static boolean isEqual(FormattedText source, FormattedText target)
  {
    // Two nulls count as equal and exactly one null as unequal, so equals is only called when both
    // are non-null.
    if(source == null)
    {
      if(target == null)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    else
    {
      if(target == null)
      {
        return false;
      }
    }
    
    return source.equals(target);
  }
  
  /**
   * Method that is equivalent to the functionality encapsulated in {@link FormattedTextUtil#isEqual(FormattedText, FormattedText)} but with
   * the opposite truth.
   * 
   * @param source - source to compare 
   * @param target - target to compare to
   * @return true if the source and target are not equal
   */
  public static boolean notEqual(FormattedText source, FormattedText target)
  {
    return !isEqual(source, target);
  }
  
  /**
   * Method used to truncate the formatted text to the specified length.
   * <p>
   * Empty text yields an empty {@link FormattedText}. Text shorter than the specified length
   * is returned unaltered. Plain text is truncated with {@link StringUtil#truncate}; any other
   * type is truncated with {@link #truncateHtmlFormattedText(FormattedText, int, boolean)},
   * where html tags don't count toward the length.
   * </p>
   * 
   * @param formattedText text to truncate
   * @param length maximum allowable length
   * @param includeEllipsis whether an ellipsis is appended to the truncated text
   * @return {@link FormattedText} with truncated value
   */
  public static FormattedText truncate(FormattedText formattedText, int length, boolean includeEllipsis)
  {
    if(StringUtil.isEmpty(formattedText))
    {
      return new FormattedText();
    }
    // The length check counts html tags too. Text whose length equals the limit still goes on to
    // be truncated.
    if(formattedText.getFormattedText().length() < length)
    {
      return formattedText;
    }
    if(formattedText.getType().equals(FormattedText.Type.PLAIN_TEXT))
    {
      return new FormattedText(StringUtil.truncate(formattedText.getFormattedText(), length, includeEllipsis), FormattedText.Type.PLAIN_TEXT);
    }
    
    // Every type other than plain text goes through the html path, where characters inside tags
    // are not counted.
    return truncateHtmlFormattedText(formattedText, length, includeEllipsis);
  }
  
  
  /**
   * Truncate text of a html type; characters inside html tags don't count toward the length.
   *  
   * @param formattedText text to truncate
   * @param length maximum number of counted characters, including the ellipsis
   * @param includeEllipsis whether an ellipsis is appended to the truncated text
   * 
   * @return Truncated formatted text of html type
   */
  public static FormattedText truncateHtmlFormattedText(FormattedText formattedText, int length, boolean includeEllipsis)
  {
    int lengthCounter = 0;
    StringBuilder sb = new StringBuilder();
    boolean insideTag = false;
    boolean truncated = false;
    
    char[] chars = formattedText.getFormattedText().toCharArray();
    int i = 0;
    String ellipsis = "";
    // The ellipsis comes from the "common" bundle, so its length can differ by locale.
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
    ellipsis = bundle.getString("common.ellipsis", "");

    // If we're including the ellipsis at the end, reduce the length so that
    // the string is the desired length after the ellipsis is added.
    if (includeEllipsis)
    {
      // For example, with a length of 20 and a 3-character ellipsis, only 17 text characters are
      // copied. If the ellipsis is as long as the limit or longer, no text is copied.
      length -= ellipsis.length();
    }
    
    // Tag characters are copied but not counted. For example, "<b>Hello</b>" with a length of 3
    // yields "<b>Hel" at this point.
    while((lengthCounter < length) && (i < chars.length))
    {
      // always add the char; only text outside of tags counts toward the length
      sb.append(chars[i]);
      
      // if we're not inside a tag then this char counts toward the length
      if((chars[i] != '<') && (!insideTag))
      {
        lengthCounter++;
      }
      else // we are in a tag
      {
        // if this is the opening symbol 
        if(chars[i] == '<')
        {
          insideTag = true;
        }
        // if we're still inside the tag and this is the closing symbol
        else if(insideTag)
        {
          if(chars[i] == '>')
          {
            insideTag = false;
          }
        }
      }
      
      i++;
    }
    
    // When the loop stops on counted text, the rest of the text is skipped and every remaining
    // tag is appended. For example, "<b><i>Hello</i></b>" with a length of 3 becomes
    // "<b><i>Hel</i></b>".
    if(!insideTag)
    {
      // use the index of where we stopped looking from the above loop because 
      // we've only added text up to the maximum length
      for(; i < chars.length; i++)
      {
        if(chars[i] == '<')
        {
          sb.append(chars[i]);
          insideTag = true;
        }
        else if(insideTag)
        {
          sb.append(chars[i]);
          if(chars[i] == '>')
          {
            // Later tags are appended as well.
            insideTag = false;
          }
        }
        else
        {
          truncated = true;
        }
      }
    }
    
    if (includeEllipsis && truncated)
    {
      sb.append(ellipsis);
    }
    String output = sb.toString();
    // The result keeps the input's type.
    return new FormattedText(output, formattedText.getType());
  }
}
