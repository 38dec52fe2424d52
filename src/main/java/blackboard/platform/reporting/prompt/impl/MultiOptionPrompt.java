/*
 * Marks prompts backed by a label-to-value option map, whose keys are shown and whose values are
 * submitted.
 */
package blackboard.platform.reporting.prompt.impl;

import java.util.Map;

public abstract interface MultiOptionPrompt
{
  public abstract Map<String, String> getOptions();
}
