package blackboard.platform.reporting.impl;

import blackboard.platform.reporting.ParameterInfo;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Implementation of Prompt which generates an input type=text.
 *
 */
public class TextInputPrompt extends AbstractPrompt
{
  private Object _value;

  /**
   * Creates a TextInputPrompt associated to the given ParameterInfo and the default value. The value can be null.
   * 
   * @param info
   * @param value
   */
  public TextInputPrompt(ParameterInfo info, Object value)
  {
    super(info);

    _value = value;
  }

  /**
   * @see blackboard.platform.reporting.Prompt#render(javax.servlet.jsp.PageContext)
   */
  public void render(PageContext ctx) throws IOException
  {
    JspWriter w = ctx.getOut();

    w.print("<input type=\"text\" name=\"");
    w.print(getName());

    // With no default value the value attribute is left out. The closing quote of the name is
    // printed in either case.
    if (_value != null)
    {
      // Set up the default value
      w.print("\" value=\"");
      // Escaped so that a quote in the value cannot end the attribute.
      w.print(escapeHtml(String.valueOf(_value)));
    }

    w.print("\" />");
  }

}
