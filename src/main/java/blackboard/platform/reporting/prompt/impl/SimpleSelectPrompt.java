/*
 * Select prompt over a fixed label-to-value map given at construction; the map's size picks the
 * message, hidden-field or list form, and its iteration order sets the option order.
 */
package blackboard.platform.reporting.prompt.impl;

import blackboard.platform.reporting.ParameterInfo;

import java.util.Map;

public class SimpleSelectPrompt extends AbstractSelectPrompt
{
  private Map<String, String> _options;

  public SimpleSelectPrompt(ParameterInfo info, Map<String, String> options)
  {
    super(info);
    this._options = options;
  }

  public Map<String, String> getOptions()
  {
    return this._options;
  }
}
