package blackboard.platform.reporting;

import java.util.ArrayList;
import java.util.List;

/**
 * Statics and enumerations used across bundles and bundle jobs
 *
 */
public class BundleParameters {

    /**
     * Bundle parameter types
     */
    public enum Type
    {
        /**
         * Sentinel values that stand in for a concrete parameter choice.
         */
        AllValues("--ALL--"),
        DeferChoice("--DEFER--");
        
        private String _value = null;

        /**
         * @param value parameter choice value
         */
        private Type(String value)
        {
            _value = value;
            
        }
        
        /**
         * @return parameter choice value
         */
        public String getValue()
        {
            return _value;
        }

        /**
         * @param value parameter choice value
         * @return matching type, or null if none matches
         */
        public static final Type fromValue(Object value)
        {     
          // Matches by exact string equality. A non-String value, or null, matches nothing and
          // yields null.
          for (Type item : Type.values())
          {
            if (item.getValue().equals(value))
              return item;
          }
          
          return null;
        }        
    } 
    
    /**
     * Remove all report parameters from the list marked with param choice value of "--DEFER--"
     * @param params parameters to filter
     * @return filtered parameters, or null if params is null
     */
    public static final List<ParameterValue> filterDefer(List<ParameterValue> params)
    {
      if (params == null)
        return null;
      
      // Returns an empty input as the same list instance; any other input gets a new list.
      if (params.size() == 0)
        return params;
      
      List<ParameterValue> list = new ArrayList<ParameterValue>();
      
      for (ParameterValue param : params)
      {
        Type type = Type.fromValue(param.getValue());
        // Values that map to no Type, including AllValues entries, are kept; only entries whose
        // value is exactly "--DEFER--" are dropped.
        if (type != Type.DeferChoice)
          list.add(param);
      }
      
      return list;
    }
    
    private static final String PARAM_VALUE_ALL_VALUES = "--ALL--";
    private static final String PARAM_VALUE_DEFER_CHOICE = "--DEFER--";
}
