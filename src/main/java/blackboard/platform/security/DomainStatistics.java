package blackboard.platform.security;

import blackboard.persist.DataType;

/**
 * A domain as listed for the administration of domains.
 */
public class DomainStatistics extends Domain
{
  private static final long serialVersionUID = 1L;

  public static final DataType DATA_TYPE = new DataType(DomainStatistics.class);

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
