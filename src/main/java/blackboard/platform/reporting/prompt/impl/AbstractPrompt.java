/*
 * Base prompt that keeps the ParameterInfo and derives name, label and multi-option status from
 * it; subclasses supply render.
 */
package blackboard.platform.reporting.prompt.impl;

import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.prompt.Prompt;
import blackboard.util.StringUtil;

public abstract class AbstractPrompt
  implements Prompt
{
  private ParameterInfo _parameterInfo;

  public AbstractPrompt(ParameterInfo parameterInfo)
  {
    this._parameterInfo = parameterInfo;
  }

  public ParameterInfo getParameterInfo()
  {
    return this._parameterInfo;
  }

  /**
   * Falls back to the parameter name when StringUtil.notEmpty rejects the prompt text.
   */
  public String getLabel()
  {
    if (StringUtil.notEmpty(getParameterInfo().getPromptText()))
      return getParameterInfo().getPromptText();
    return getName();
  }

  public String getName()
  {
    return getParameterInfo().getName();
  }

  public String getHelpText()
  {
    return null;
  }

  /**
   * Answers from the runtime type: true for any subclass implementing MultiOptionPrompt, such as
   * the radio and select bases.
   */
  public boolean isMultiOption()
  {
    return this instanceof MultiOptionPrompt;
  }
}
