/*
 * Contract for one report parameter input: it exposes the parameter's name, metadata, label, help
 * text and whether it offers a fixed option set, and writes its HTML form control to a JSP page
 * using the field name and default value from the RenderHelper passed to render.
 */
package blackboard.platform.reporting.prompt;

import blackboard.platform.reporting.ParameterInfo;

import java.io.IOException;

import javax.servlet.jsp.PageContext;

public interface Prompt
{
  public abstract String getName();

  public abstract ParameterInfo getParameterInfo();

  public abstract String getLabel();

  public abstract String getHelpText();

  public abstract boolean isMultiOption();

  public abstract void render(PageContext context, RenderHelper helper)
    throws IOException;
}
