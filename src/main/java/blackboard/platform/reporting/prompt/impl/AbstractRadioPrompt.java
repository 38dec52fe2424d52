/*
 * Renders a prompt's options as radio buttons, one per map entry, with keys shown as labels and
 * values submitted under the helper's field name; subclasses supply the option map. With no
 * options it prints the common bundle's "dropdown.none" text instead.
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

public abstract class AbstractRadioPrompt extends AbstractPrompt implements MultiOptionPrompt
{
  private static final String INPUT = "<input type=\"radio\" name=\"%s\" value=\"%s\" %s/>%s";

  public AbstractRadioPrompt(ParameterInfo parameterInfo)
  {
    super(parameterInfo);
  }

  public void render(PageContext context, RenderHelper helper) throws IOException
  {
    Map options = getOptions();
    JspWriter w = context.getOut();
    if (options.isEmpty())
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance()
                                                    .getBundle("common");
      w.println(bundle.getString("dropdown.none"));
    }
    else
    {
      // Iteration follows the map's own order. A radio is checked when its value equals the
      // helper's default, e.g. options {Yes=Y, No=N} with default N print <input type="radio"
      // name="f" value="N" checked/>No for the second entry.
      for (Iterator iter = options.entrySet().iterator(); iter.hasNext(); )
      {
        Map.Entry entry = (Map.Entry)iter.next();
        String checked = "";
        if (((String)entry.getValue()).equals(helper.getDefaultValue())) {
          checked = "checked";
        }
        w.println(String.format("<input type=\"radio\" name=\"%s\" value=\"%s\" %s/>%s", new Object[] { escapeHtml(helper.getFieldName()), escapeHtml(entry.getValue()), checked, escapeHtml(entry.getKey()) }));
      }
    }
  }

  /**
   * Replaces the five characters significant in HTML text and quoted attributes with entities, so
   * a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. String.valueOf turns null into the text null.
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
