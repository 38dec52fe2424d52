/*
 * Checks that one named report parameter holds a date strictly later than another, returning at
 * most one error, tied to the end-date parameter. getInstance builds a new validator for each
 * start/end parameter pair. validateParameters reads both values, turns them into text, parses
 * each with DatePickerPrompt.stringToCalendar and compares the two calendars.
 */
package blackboard.platform.reporting.prompt.validator;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.reporting.ReportParameters;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.prompt.impl.DatePickerPrompt;
import blackboard.platform.reporting.service.ParameterValidator;
import blackboard.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Validates that an end date comes after a start date.
 * 
 *
 */
public class DateRangeValidator
  implements ParameterValidator {

  private String  _startDateParam = null, _endDateParam = null;
  
  /**
   * The constructor is private, so instances come only from getInstance.
   */
  private DateRangeValidator(String startDateParam, String endDateParam) {
    _startDateParam = startDateParam;
    _endDateParam   = endDateParam;
  }
  
  /**
   * Get a new instance.
   * @param startDateParam
   * @param endDateParam
   * @return
   */
  public static final DateRangeValidator getInstance(String startDateParam, String endDateParam) {
    return new DateRangeValidator(startDateParam, endDateParam);
  }
  
  @Override
  public List<ValidationError> validateParameters(ReportParameters parameters) {
    
    List<ValidationError> list = new ArrayList<ValidationError>();
    
    Object startDateVal = parameters.getValue(_startDateParam);
    Object endDateVal   = parameters.getValue(_endDateParam);
    
    // If either value is null, no range check is made and the empty list is returned.
    if (startDateVal != null && endDateVal != null) {
      
      String startDateStr = String.valueOf(parameters.getValue(_startDateParam));
      String endDateStr   = String.valueOf(parameters.getValue(_endDateParam));
      
      // String.valueOf of a non-null value gives its text, so this skips only values whose text is
      // empty.
      if (StringUtil.notEmpty(startDateStr) && StringUtil.notEmpty(endDateStr)) {
        
        try {
          Calendar startDate  = DatePickerPrompt.stringToCalendar(startDateStr);
          Calendar endDate    = DatePickerPrompt.stringToCalendar(endDateStr);
  
          // The test is strict, so equal start and end dates also produce an error.
          if (! endDate.after(startDate)) {
            BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("reporting");
            list.add(new BaseValidationError(_endDateParam, bundle.getString("validator.date.range.invalid")));
          }
          
        }
        catch (ParseException pe) {
          // A value that cannot be parsed is not reported as a validation error; the
          // ParseException is wrapped and thrown as a ReportingException.
          throw new ReportingException(pe);
        }
      }
    }
    
    return list;
  }
  
}
