package blackboard.platform.dataintegration.mapping;

import blackboard.platform.api.PublicAPI;

/**
 * Represents an exception that occurred while mapping SIS objects to Learn objects
 *
 */
@PublicAPI
public class DataIntegrationMappingException extends Exception
{
  /**
   * A fixed serialVersionUID keeps serialized instances readable across builds while the fields
   * stay unchanged.
   */
  private static final long serialVersionUID = -4395443124379950820L;

  public DataIntegrationMappingException()
  {
  }

  public DataIntegrationMappingException(String msg, Throwable t)
  {
    super(msg, t);
  }
  public DataIntegrationMappingException(String msg)
  {
    super(msg);
  }
  public DataIntegrationMappingException(Throwable t)
  {
    super(t);
  }
}
