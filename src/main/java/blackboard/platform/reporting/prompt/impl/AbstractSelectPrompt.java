/*
 * Renders a prompt's option map as an HTML choice whose form depends on the option count. No
 * options prints the common bundle's "dropdown.none" text, exactly one prints its label with a
 * hidden field carrying its value, and more produce a select list that allows several choices when
 * the parameter is multi-select. Map keys are the visible labels and map values are submitted.
 * Subclasses supply the map through getOptions, which render calls once.
 */
package blackboard.platform.reporting.prompt.impl;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.prompt.RenderHelper;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public abstract class AbstractSelectPrompt extends AbstractPrompt
  implements MultiOptionPrompt
{
  private static final String SELECT = "<select name=\"%s\">";
  private static final String SELECT_MULTIPLE = "<select name=\"%s\" SIZE=\"5\" MULTIPLE>";
  private static final String OPTION = "<option value=\"%s\" %s>%s</option>";
  private static final String HIDDEN = "%s <input type=\"hidden\" name=\"%s\" value=\"%s\">";
  /**
   * Same ParameterInfo the superclass holds; read here for the multi-select check.
   */
  private ParameterInfo _pInfo;

  public AbstractSelectPrompt(ParameterInfo parameterInfo)
  {
    super(parameterInfo);
    this._pInfo = parameterInfo;
  }

  public void render(PageContext context, RenderHelper helper)
    throws IOException
  {
    Map options = getOptions();
    JspWriter w = context.getOut();
    if (options.isEmpty())
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance()
                                                    .getBundle("common");
      w.println(bundle.getString("dropdown.none"));
    }
    else if (options.size() == 1)
    {
      // A single option needs no choice, so its value is submitted through a hidden input, e.g.
      // {All=0} prints All <input type="hidden" name="f" value="0">.
      Map.Entry entry = 
        (Map.Entry)options.entrySet().iterator().next();
      w.println(String.format("%s <input type=\"hidden\" name=\"%s\" value=\"%s\">", new Object[] { escapeHtml(entry.getKey()), escapeHtml(helper.getFieldName()), escapeHtml(entry.getValue()) }));
    }
    else {
      // Multi-select lists show five rows at a time.
      if (this._pInfo.isMultiSelect())
        w.println(String.format("<select name=\"%s\" SIZE=\"5\" MULTIPLE>", new Object[] { escapeHtml(helper.getFieldName()) }));
      else {
        w.println(String.format("<select name=\"%s\">", new Object[] { escapeHtml(helper.getFieldName()) }));
      }
      for (Iterator iter = options.entrySet().iterator(); iter.hasNext(); ) {
        Map.Entry entry = (Map.Entry)iter.next();
        String selected = "";
        // An option is selected when its value equals the whole default, or, for multi-select,
        // when the default contains the value wrapped in single quotes. With default '3','7' the
        // options valued 3 and 7 are selected while 37 is not, because the quotes bound each
        // value.
        if ((((String)entry.getValue()).equals(helper.getDefaultValue())) || ((this._pInfo.isMultiSelect()) && (helper.getDefaultValue() != null) && (helper.getDefaultValue().contains("'" + (String)entry.getValue() + "'"))))
        {
          selected = "selected";
        }
        w.println(String.format("<option value=\"%s\" %s>%s</option>", new Object[] { escapeHtml(entry.getValue()), selected, escapeHtml(entry.getKey()) }));
      }
      w.println("</select>");
    }
  }

  /**
   * Same escaping as the radio prompt: the five HTML-significant characters become entities, and
   * null becomes the text null.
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
