package blackboard.platform.reporting.service;

import blackboard.platform.reporting.ParameterizedReport;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportingException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Parameterizes a ParameterizedReport based on parameters submitted by
 * the user.  Parameters can be provided in the form of name-value pairs,
 * or extracted from an HttpServletRequest.
 * Submitted parameters for the report itself (i.e., report definition parameters)
 * must equal the set of required parameters in order to create the ParameterizedReport.
 * Submitted parameters relating to reporting data (i.e., data source parameters)
 * must be a subset of the parameters required by the data source. 
 * 
 *
 */
public interface ReportParameterizer
{
  /**
   * Creates a ParameterizedReport "shell" from the specified ReportDef, and
   * sets the remaining (internal) parameter values outside the scope of
   * user input (such as owner id, report status, etc.).
   * @param report The ReportDef to parameterize.
   * @return ParameterizedReport the parameterized report.
   * @throws ReportingException If any required parameters have not been provided.
   */
  public ParameterizedReport createBasic(final ReportDefinition report)
    throws ReportingException;
  
  /**
   * Creates a complete ParameterizedReport from a ReportDef and a set of user
   * supplied parameters. This helper method will analyze the given ReportDef
   * and limit the ParameterValues found within the Map to just the required
   * parameters.
   * 
   * @param def
   *          ReportDefintion to create this ParameterizedReport from.
   * @param params
   *          Set of user provided parameters.
   * @return the parameterized report.
   * @throws ReportingException
   */
  public ParameterizedReport parameterize(final ReportDefinition def,
                                          final Map<String, Object> params)
    throws ReportingException;

  /**
   * Builds a Map of parameter name-value pairs from an HttpServletRequest.
   * @param req The HttpServletRequest to process.
   * @return Map containing the parameter values collected from
   * the request.
   */
  public Map<String, Object> buildParameterMap(final HttpServletRequest req);

}
