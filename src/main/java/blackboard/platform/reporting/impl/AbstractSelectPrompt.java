package blackboard.platform.reporting.impl;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.reporting.ParameterInfo;

import java.io.IOException;
import java.util.Map;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * This defines the implementaion of a 'select' type of Prompt to populate a list.
 *
 */
public abstract class AbstractSelectPrompt extends AbstractPrompt
{
  public AbstractSelectPrompt(ParameterInfo parameterInfo)
  {
    super(parameterInfo);
  }

  /**
   * This returns the actual list of options. The key in the map is the name, the value is the option value.
   * 
   * @param ctx
   */
  protected abstract Map<String, String> getOptions(PageContext ctx);

  /**
   * Renders the HTML for the prompt.
   * 
   * @throws IOException
   *
   * @see blackboard.platform.reporting.Prompt#render(javax.servlet.jsp.PageContext)
   */
  public void render(PageContext ctx) throws IOException
  {
    Map<String, String> options = getOptions(ctx);

    JspWriter w = ctx.getOut();

    // getOptions() must not return null.
    if (options.isEmpty())
    {
      // If not options then render a special message
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      // With no options no select element is written, so this prompt submits no value.
      w.print(bundle.getString("dropdown.none"));
    }
    else
    {
      w.print("<select name=\"");
      w.print(getName());
      w.print("\">");

      // Options appear in the map's iteration order.
      for (Map.Entry<String, String> entry : options.entrySet())
      {
        String value = entry.getValue();
        String name = entry.getKey();

        w.print("<option value=\"");
        // The map value is what gets submitted; the key is the visible label.
        w.print(escapeHtml(value));
        w.print("\">");
        w.print(escapeHtml(name));
        w.print("</option>");
      }

      w.print("</select>");
    }
  }
}
