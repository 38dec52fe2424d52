package blackboard.platform.reporting.service;

import blackboard.platform.reporting.ReportParameters;

import java.util.Map;

public interface ParameterHandler {

  /**
   * The extension point to register a ParameterHandler.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.parameterHandler";

  /**
   * Populate the parameters based on any given values.
   *
   * @param params
   * @param values
   */
  public void setParameters( ReportParameters params, Map<String, Object> values );
}
