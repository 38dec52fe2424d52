/*
 * Builds, for each parameter, a select prompt whose options come from an external SQL query stored
 * under the report definition's package name; setParameters leaves the parameters unchanged.
 */
package blackboard.platform.reporting.prompt.impl;

import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportParameters;
import blackboard.platform.reporting.prompt.Prompt;
import blackboard.platform.reporting.service.PromptBuilder;

import java.util.Map;

public class ExternalSqlPromptBuilder
  implements PromptBuilder
{
  public Prompt getPrompt(ParameterInfo info, ReportParameters parameters, ReportDefinition def)
  {
    return new ExternalSqlSelectPrompt(def.getPackageName(), info);
  }

  public void setParameters(ReportParameters parameters, Map<String, Object> values)
  {
  }
}
