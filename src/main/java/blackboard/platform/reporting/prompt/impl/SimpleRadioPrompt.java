/*
 * Radio prompt over a fixed label-to-value map given at construction; render iterates that same
 * map object, so its order is the display order.
 */
package blackboard.platform.reporting.prompt.impl;

import blackboard.platform.reporting.ParameterInfo;

import java.util.Map;

public class SimpleRadioPrompt extends AbstractRadioPrompt
{
  private Map<String, String> _options;

  public SimpleRadioPrompt(ParameterInfo info, Map<String, String> options)
  {
    super(info);
    this._options = options;
  }

  public Map<String, String> getOptions()
  {
    return this._options;
  }
}
