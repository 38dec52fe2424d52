package blackboard.platform.reporting;

import blackboard.persist.Id;
import blackboard.persist.PersistUtil;
import blackboard.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Report Parameters value object
 */
public class ReportParameters implements Iterable<String>
{
  /**
   * Keyed by parameter name; adding a second parameter with the same name replaces the first,
   * value and user-provided flag included.
   */
  private HashMap<String, Parameter> _parameters = null;
  
  /* 
   * ------ Constructors
   */

  public ReportParameters()
  {
    _parameters = new HashMap<String, Parameter>();
  }

  
  /* 
   * ------ Add/Remove 
   */

  /**
   * Add a parameter 
   * @param pInfo
   */
  public void add(ParameterInfo pInfo)
  {
    add(pInfo, null);
  }
  
  /**
   * Add a parameter with a value
   * @param pInfo
   * @param value
   */
  public void add(ParameterInfo pInfo, Object value)
  {
    // pInfo must be non-null, since its name is read for the key.
    _parameters.put(pInfo.getName(), new Parameter(pInfo, value));
  }
  
  /**
   * remove a parameter
   * @param paramName
   */
  public void remove(String paramName)
  {
    _parameters.remove(paramName);
  }
  
  
  /* 
   * ------ Values 
   */

  /**
   * Get value of the parameter
   * @param paramName parameter name to get value for
   * @return returns Object value or null if parameter is not found
   */
  public Object getValue(String paramName)
  {
    Object obj = null;
    Parameter parameter = (Parameter)_parameters.get(paramName);
    if (parameter != null)
    {
      obj = parameter.getValue();
    }
    return obj;
  }
  
  /**
   * set value of the parameter
   * @param paramName parameter name to add the value to
   * @param value value to set for the parameter
   */
  public void setValue(String paramName, Object value)
  {
    // Unknown names are ignored; setValue never adds a parameter.
    Parameter parameter = (Parameter)_parameters.get(paramName);
    if (parameter != null)
    {
      parameter.setValue(value);
    }
  }

  /**
   * Determine if parameter has a value
   * @param paramName parameter name to check 
   * @return returns true if parameter has a value
   */
  public boolean hasValue(String paramName)
  {
    boolean hasValue = false;
    Parameter parameter = (Parameter)_parameters.get(paramName);
    if (parameter != null)
    {
      Object object = parameter.getValue();
      if (object != null)
      {
        // An empty string counts as no value; any other non-null object counts as a value.
        if (object instanceof String)
        {
          if (!StringUtil.isEmpty((String)object))
          {
            hasValue = true;
          }
        }
        else
        {
          hasValue = true;
        }
      }
    }
    return hasValue;
  }
  
  
  /* 
   * ------ Info 
   */

  
  /**
   * get parameter info for a given parameter name
   * @param paramName
   * @return
   */
  public ParameterInfo getInfo(String paramName)
  {
    ParameterInfo info = null;
    Parameter parameter = (Parameter)_parameters.get(paramName);
    if (parameter != null)
    {
      info = parameter.getParameterInfo();
    }
    return info;
  }

  /**
   * Get the number of parameters in this object
   * @return returns count of parameters
   */
  public int size()
  {
    return _parameters.size();
  }


  /* 
   * ------ Iterator 
   */
  
  public Iterator<String> iterator()
  {
    // Iteration order follows the HashMap, not the order parameters were added.
    return (Iterator<String>) _parameters.keySet().iterator();
  }


  /* 
   * ------ User Provided 
   */

  public void setUserProvided(String paramName, boolean isUserProvided)
  {
    // Unknown names are ignored here as well.
    Parameter parameter = (Parameter)_parameters.get(paramName);
    if (parameter != null)
    {
      parameter.setUserProvided(isUserProvided);
    }
  }
  
  public boolean isUserProvided(String paramName)
  {
    boolean isUserProvided = false;
    Parameter parameter = (Parameter)_parameters.get(paramName);
    if (parameter != null)
    {
      isUserProvided = parameter.isUserProvided();
    }
    return isUserProvided;
  }
  
 
  ////////////////////////////////////////////////////////////////////////////
  // private inner class that represents a parameter
  ////////////////////////////////////////////////////////////////////////////
  private class Parameter
  {
    private ParameterInfo _pInfo = null;
    private Object _value = null;
    private boolean _isUserProvided = false;
    
    public Parameter(ParameterInfo pInfo, Object value)
    {
      _pInfo = pInfo;
      _value = value;
    }
    
    public ParameterInfo getParameterInfo()
    {
      return _pInfo;
    }
    
    public Object getValue()
    {
      return _value;
    }
    
    public void setValue(Object value)
    {
      _value = value;
    }

    public boolean isUserProvided()
    {
      return _isUserProvided;
    }

    public void setUserProvided(boolean isUserProvided)
    {
      _isUserProvided = isUserProvided;
      // Also copies the current value into the info's default, as a string: an Id in the external id
      // form that ParameterValue.setValueAsString reads back, any other value by its toString.
      _pInfo.setDefaultValue(_value instanceof Id ? PersistUtil.createExternalIdString((Id)_value)
                                                  : (_value == null ? null : _value.toString()));
    }
    
  }

}
