/*
 * Reports one error for each parameter marked required in its ParameterInfo that has no value set.
 * Each error carries the parameter name and a localized message from the reporting bundle.
 * getInstance returns a new instance on each call. The result is an empty list when every required
 * parameter has a value.
 */
package blackboard.platform.reporting.prompt.validator;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.ReportParameters;
import blackboard.platform.reporting.service.ParameterValidator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Validates that all required parameters have values.
 * 
 *
 */
public class RequiredValidator
  implements ParameterValidator {
  
  public static final RequiredValidator getInstance() {
    return new RequiredValidator();
  }
  
  @Override
  public List<ValidationError> validateParameters(ReportParameters parameters) {
    List<ValidationError> list = new ArrayList<ValidationError>();
    
    Iterator<String> i = parameters.iterator();
    while (i.hasNext()) {
      String paramName = i.next();
      // Every name the iterator yields needs info; a null here throws NullPointerException on the
      // next line.
      ParameterInfo info = parameters.getInfo(paramName);
      
      if (info.isRequired() && !parameters.hasValue(paramName)) {
        // this parameter is required and wasn't set.  Create  an error.
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("reporting");
        ValidationError error = new BaseValidationError(paramName, bundle.getString("validator.parameter.is.required"));
        list.add(error);
      }
    }

    return list;
  }

}
