/*
 * Renders one checkbox that submits true under the helper's field name when ticked; whether it
 * starts ticked comes from the parameter default or a constructor flag.
 */
package blackboard.platform.reporting.prompt.impl;

import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.prompt.RenderHelper;
import blackboard.util.StringUtil;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class CheckboxPrompt extends AbstractPrompt
{
  private boolean _checked;
  private static final String INPUT = "<input type=\"checkbox\" name=\"%s\" value=\"true\" %s/>";
  private static final String CHECKED = "checked";

  public CheckboxPrompt(ParameterInfo info)
  {
    this(info, false);
  }

  public CheckboxPrompt(ParameterInfo info, boolean checked)
  {
    super(info);
    this._checked = checked;
  }

  public void render(PageContext context, RenderHelper helper)
    throws IOException
  {
    JspWriter w = context.getOut();
    String checked = "";
    String defaultValue = helper.getDefaultValue();
    // A default that parses as true in any letter case ticks the box. Any other default, including
    // false, falls through to the constructor flag, so default false with checked=true still
    // renders ticked.
    if ((StringUtil.notEmpty(defaultValue)) && (Boolean.valueOf(defaultValue).booleanValue()))
    {
      checked = "checked";
    }
    else if (this._checked)
    {
      checked = "checked";
    }
    w.println(String.format("<input type=\"checkbox\" name=\"%s\" value=\"true\" %s/>", new Object[] { helper.getFieldName(), checked }));
  }
}
