package blackboard.platform.reporting;

import blackboard.platform.reporting.prompt.Prompt;
import blackboard.platform.reporting.prompt.impl.TextInputPrompt;
import blackboard.platform.reporting.prompt.validator.RequiredValidator;
import blackboard.platform.reporting.service.ParameterHandler;
import blackboard.platform.reporting.service.ParameterValidator;
import blackboard.platform.reporting.service.PromptBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * A report definition together with the parameter values, format and brand to run it with.
 *
 */
public class ParameterizedReport
{
  private final ReportDefinition _reportDefinition;
  private final ReportParameters _parameters;
  private final ParameterHandler _handler;
  private Report.Format _format = Report.Format.PDF;
  private ReportBrand _brand;

  /**
   * @param handler The report's own parameter handler, or null. A handler that is also a
   *          {@link PromptBuilder} builds the prompts, one that is also a
   *          {@link ParameterValidator} takes part in {@link #isExecutable()}.
   */
  public ParameterizedReport(ReportDefinition reportDefinition, ReportParameters parameters, ParameterHandler handler)
  {
    _reportDefinition = reportDefinition;
    _parameters = parameters;
    _handler = handler;
  }

  public ReportDefinition getReportDefinition()
  {
    return _reportDefinition;
  }

  public ReportParameters getParameters()
  {
    return _parameters;
  }

  public Report.Format getFormat()
  {
    return _format;
  }

  public void setFormat(Report.Format format)
  {
    _format = format;
  }

  /**
   * @return The brand to put on the report, or null for none.
   */
  public ReportBrand getBrand()
  {
    return _brand;
  }

  public void setBrand(ReportBrand brand)
  {
    _brand = brand;
  }

  /**
   * Returns a prompt for each parameter, in parameter order. The handler's prompt is used where
   * it gives one; otherwise the parameter is asked for as text, with its current value.
   */
  public List<Prompt> getPrompts()
  {
    List<Prompt> prompts = new ArrayList<Prompt>();
    for (String paramName : _parameters)
    {
      ParameterInfo info = _parameters.getInfo(paramName);
      Prompt prompt = null;
      if (_handler instanceof PromptBuilder)
      {
        prompt = ((PromptBuilder) _handler).getPrompt(info, _parameters, _reportDefinition);
      }
      if (prompt == null)
      {
        prompt = new TextInputPrompt(info, _parameters.getValue(paramName));
      }
      prompts.add(prompt);
    }
    return prompts;
  }

  /**
   * A report can run when every required parameter has a value and the handler, if it validates,
   * finds no error.
   */
  public boolean isExecutable()
  {
    if (!RequiredValidator.getInstance().validateParameters(_parameters).isEmpty())
    {
      return false;
    }
    if (_handler instanceof ParameterValidator)
    {
      return ((ParameterValidator) _handler).validateParameters(_parameters).isEmpty();
    }
    return true;
  }
}
