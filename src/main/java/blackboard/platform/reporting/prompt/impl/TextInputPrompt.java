/*
 * Renders a single text field named by the helper, prefilled with the parameter default or, when
 * that is empty, the constructor value's toString.
 */
package blackboard.platform.reporting.prompt.impl;

import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.prompt.RenderHelper;
import blackboard.util.StringUtil;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class TextInputPrompt extends AbstractPrompt
{
  private Object _value;
  private static final String INPUT = "<input type=\"text\" name=\"%s\" value=\"%s\"/>";

  public TextInputPrompt(ParameterInfo info, Object value)
  {
    super(info);
    this._value = value;
  }

  public void render(PageContext context, RenderHelper helper)
    throws IOException
  {
    JspWriter w = context.getOut();
    String value = helper.getDefaultValue();
    // The helper default wins whenever it is non-empty; with an empty default and value 42 the
    // field shows 42.
    if ((StringUtil.isEmpty(value)) && (_value != null)) {
      value = _value.toString();
    }
    w.println(String.format("<input type=\"text\" name=\"%s\" value=\"%s\"/>", new Object[] { escapeHtml(helper.getFieldName()), 
      escapeHtml(value != null ? value : "") }));
  }

  /**
   * Same entity escaping as the select and radio prompts, e.g. O'Neil becomes O&#39;Neil.
   */
  private static String escapeHtml(Object value)
  {
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length());
    for (char c : s.toCharArray())
    {
      switch (c)
      {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
