/*
 * Adapts a Prompt to RenderHelper by reading the field name from the prompt's name and the default
 * value from its parameter info on each call.
 */
package blackboard.platform.reporting.prompt.impl;

import blackboard.platform.reporting.prompt.Prompt;
import blackboard.platform.reporting.prompt.RenderHelper;

public class DefaultRenderHelper
  implements RenderHelper
{
  private Prompt _prompt = null;

  public DefaultRenderHelper(Prompt prompt)
  {
    this._prompt = prompt;
  }

  public String getDefaultValue()
  {
    return this._prompt.getParameterInfo().getDefaultValue();
  }

  public String getFieldName()
  {
    return this._prompt.getName();
  }
}
