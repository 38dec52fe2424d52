package blackboard.platform.validation;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.StringUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;

/**
 * Defines properties of a constraint violation.
 */
public class ConstraintViolation
{
  private final Object _target;
  private final String _propertyName;
  private final AnnotatedElement _element;
  private final Object _value;
  private final Annotation _constraint;
  private final ConstraintViolationException _exception;

  /**
   * The message accessors all call getException(), so exception must be non-null for them to work.
   */
  public ConstraintViolation(Object target,
                             String propertyName,
                             AnnotatedElement element,
                             Object value,
                             Annotation constraint,
                             ConstraintViolationException exception)
  {
    _target = target;
    _propertyName = propertyName;
    _element = element;
    _value = value;
    _constraint = constraint;
    _exception = exception;
  }

  /**
   * Returns the entity element violating the constraint
   * @return AnnotatedElement
   */
  public AnnotatedElement getElement()
  {
    return _element;
  }

  /**
   * @return the exception
   */
  public ConstraintViolationException getException()
  {
    return _exception;
  }

  public String getMessage()
  {
    return getException().getMessage();
  }
  
  public Object[] getMessageParams()
  {
    return getException().getMessageParams();
  }

  public String getLocalizedMessage()
  {
    String bundleString = getException().getBundle();
    // A null or empty bundle name skips the lookup, and the raw message is returned.
    BbResourceBundle bundle = StringUtil.notEmpty(bundleString) ? BundleManagerFactory.getInstance().getBundle(bundleString) : null;
    
    if (null == bundle)
      return getMessage();
    
    // The raw message serves as the bundle key, and the message parameters are substituted into
    // it.
    return bundle.getString(getMessage(), getMessageParams());
  }

  public String getBundle()
  {
    return getException().getBundle();
  }

  /**
   * Return the root bean being validated.
   * @return the bean
   */
  public Object getTarget()
  {
    return _target;
  }

  /**
   * Return the attribute value which was invalid.
   * @return the invalid value
   */
  public Object getValue()
  {
    return _value;
  }

  /**
   * Return the constraint itself.
   * @return the constraint
   */
  public Annotation getConstraint()
  {
    return _constraint;
  }

  /**
   * Return the property name.
   * @return the property
   */
  public String getPropertyName()
  {
    return _propertyName;
  }

  /**
   * Only the constraint, property name and value are printed; target and element are left out.
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("ConstraintViolation: [");
    sb.append("constraint=").append(_constraint);
    sb.append("; propertyName=").append(_propertyName);
    sb.append("; value=").append(_value);
    sb.append("]");
    return sb.toString();
  }
}
