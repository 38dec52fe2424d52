package blackboard.platform.institutionalhierarchy.service;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

/**
 * The attribute form of a node, through which data integration operations set the node's data
 * source id (attribute "dataSourceId") like that of any other object.
 */
public class BbNode extends BbObject
{
  public static final DataType DATA_TYPE = new DataType( BbNode.class );

  public BbNode()
  {
    super();
  }
}
