package blackboard.platform.term;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

/**
 * The attribute form of a term, through which data integration operations set the term's data
 * source id (attribute "dataSourceId") like that of any other object.
 */
public class BbTerm extends BbObject
{
  public static final DataType DATA_TYPE = new DataType( BbTerm.class );

  public BbTerm()
  {
    super();
  }
}
