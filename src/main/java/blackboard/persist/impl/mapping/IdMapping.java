package blackboard.persist.impl.mapping;

import blackboard.persist.DataType;

/**
 * Maps an Id to its key column; see <code>DbIdMapping</code>.
 */
public class IdMapping extends DbIdMapping implements Mapping
{
  public IdMapping(String strName, DataType dataType, String strPk1ColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, dataType, strPk1ColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }
}
