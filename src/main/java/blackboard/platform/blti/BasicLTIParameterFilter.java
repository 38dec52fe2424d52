package blackboard.platform.blti;

import java.util.Map;

/**
 * An extension designed for filtering/manipulating Basic LTI parameters prior to them being submitted to an LTI
 * provider.
 */
public interface BasicLTIParameterFilter
{
  /**
   * ID of the extension point
   */
  public static final String EXTENSION_POINT = "blackboard.platform.bltiParamFilter";

  /**
   * Filter out one or more LTI parameters
   * 
   * @param basicLTIParameters
   *          Basic LTI parameters
   * @param customParameters
   *          Custom LTI parameters
   */
  public void filterParameters(Map<String, String> basicLTIParameters, Map<String, String> customParameters);
}
