/*
 * Turns a report definition and caller-supplied values into a ParameterizedReport. Both builders
 * start from the full parameter list that the current ReportProvider returns for the report, so
 * each declared parameter is present whether or not a value was given. parameterize then passes
 * the parameters and the raw map to every registered handler extension, and finally to the
 * report's own custom handler. buildParameterMap turns servlet request parameters into the map
 * that parameterize expects.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.platform.extension.service.ExtensionRegistry;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.ParameterizedReport;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportPackage;
import blackboard.platform.reporting.ReportParameters;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ParameterHandler;
import blackboard.platform.reporting.service.ReportPackageManagerFactory;
import blackboard.platform.reporting.service.ReportParameterizer;
import blackboard.platform.reporting.service.ReportProvider;
import blackboard.platform.reporting.service.ReportProviderFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * ReportParameterizerImpl
 *
 */
public class ReportParameterizerImpl implements ReportParameterizer
{
  public ReportParameterizerImpl()
  {
  }

  /**
   * Adds every declared parameter without a value and stores no handler.
   */
  public ParameterizedReport createBasic(ReportDefinition reportDef)
    throws ReportingException
  {
    ReportProvider rp = ReportProviderFactory.getInstance();
    List<ParameterInfo> allReportParams = rp.getParameters(reportDef);
    ReportParameters parameters = new ReportParameters();
    for (ParameterInfo param : allReportParams)
    {
      parameters.add(param);
    }
    ParameterizedReport report = new ParameterizedReport(reportDef, parameters, 
                                                         null);
    return report;
  }

  public ParameterizedReport parameterize(ReportDefinition reportDef,
                                          Map<String, Object> paramMap)
    throws ReportingException
  {
    // A null map is replaced by an empty one, so every parameter below takes the no-value branch
    // instead of failing on containsKey.
    if (paramMap == null)
    {
      paramMap = new HashMap<String, Object>();
    }
    ReportProvider rp = ReportProviderFactory.getInstance();
    List<ParameterInfo> allReportParams = rp.getParameters(reportDef);
    ReportParameters parameters = new ReportParameters();

    for (ParameterInfo param : allReportParams)
    {

      if (paramMap.containsKey(param.getName()))
      {
        // Only declared parameters found in the map get its value and the user-provided flag; keys
        // that match no declared parameter still reach the handlers below through the whole map.
        parameters.add(param, paramMap.get(param.getName()));
        parameters.setUserProvided(param.getName(), true);
      }
      else
      {
        parameters.add(param);
      }
    }
    ParameterHandler handler;
    ExtensionRegistry extensionRegistry = ExtensionRegistryFactory.getInstance();
    Collection<ParameterHandler> paramHandlers = extensionRegistry.
      getExtensions("blackboard.platform.parameterHandler");
    for (ParameterHandler ph : paramHandlers)
    {
      ph.setParameters(parameters, paramMap);
    }

    // The custom handler runs after every extension handler, so it sees their changes, and it
    // alone is stored in the report; null is stored when none is configured or loading fails.
    handler = loadParameterHandler(reportDef);
    if (handler != null)
    {
      handler.setParameters(parameters, paramMap);
    }

    ParameterizedReport report = new ParameterizedReport(reportDef, parameters, handler);
    return report;
  }

  public Map<String, Object> buildParameterMap(HttpServletRequest request)
  {
    Map<String, Object> map = new HashMap<String, Object>();
    Map<String, String[]> parameters = request.getParameterMap();
    Iterator<String> i = parameters.keySet().iterator();
    while (i.hasNext())
    {
      String key = i.next();
      String[] values = parameters.get(key);
      // Keys with an empty value array are skipped; a single value is stored as sent, without
      // addValue's filtering.
      if (values.length == 1)
      {
        // Single value parameter.
        map.put(key, values[0]);
      }
      else if (values.length > 1)
      {
        // Multiple value parameter.
        // Strings in the list are encoded in ' ' always! So numbers are encoded
        // within ' ' instead of if and only if required.
        String concatedResult = addValue(values[0]);
        // Values are joined with commas after quoting, e.g. ["12", "A3"] becomes "'12','A3'"; a
        // value that addValue rejects adds an empty string in its slot.
        for (int j = 1; j < values.length; j++)
          concatedResult += "," + addValue(values[j]);
        map.put(key, concatedResult);
      }
    }
    return map;
  }

  private String addValue(String value)
  {
    // Accepts one uppercase letter or digit followed only by digits, so "7" and "A12" pass while
    // "a1", "AB" and "12 " fail; rejected non-empty values are logged as warnings.
    if (value.matches("^([A-Z]|[0-9])[0-9]*$")) // No trailing spaces allowed!
      return "'" + value + "'";

    if (value.length() > 0)
      LogServiceFactory.getInstance().logWarning("Illegal value detected in report input parameter:" + value);
    return "";
  }

  /**
   * Retrieves an instance of a custom parameter handler for the specified
   * report
   * 
   * @param report
   *          {@link ReportDefinition}
   * @return {@link ParameterHandler}
   */
  private ParameterHandler loadParameterHandler(ReportDefinition report)
  {
    // Null is returned when no custom handler is named; otherwise the class is loaded through the
    // report package's class loader and built with its no-argument constructor, and any failure is
    // logged at debug level and also yields null.
    ParameterHandler handler = null;

    if (report.getCustomParameterHandler() != null)
    {
      try
      {
        ReportPackage pack = ReportPackageManagerFactory.getInstance().getPackage(report.getPackageName());
        ClassLoader loader = pack.getClassLoader();
        Class clazz = loader.loadClass(report.getCustomParameterHandler());
        handler = (ParameterHandler) clazz.newInstance();
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logDebug(e.getMessage(), e);
      }
    }

    return handler;
  }
}
