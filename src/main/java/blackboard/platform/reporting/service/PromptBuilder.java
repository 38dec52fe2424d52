/*
 * A ParameterHandler that also builds the Prompt for one parameter from its ParameterInfo, the
 * current ReportParameters and the owning ReportDefinition.
 */
package blackboard.platform.reporting.service;

import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportParameters;
import blackboard.platform.reporting.prompt.Prompt;

public interface PromptBuilder
  extends ParameterHandler {

  /*
   * Add a prompt and set its current value
   */
  public Prompt getPrompt( ParameterInfo param, ReportParameters params, ReportDefinition report );
}
