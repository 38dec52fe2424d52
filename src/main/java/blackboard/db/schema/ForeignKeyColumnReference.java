package blackboard.db.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * Same as ColumnReference except for its element name. Equality still compares only the name.
 */
public class ForeignKeyColumnReference extends ColumnReference
{
  protected static final String XML_FK_COLUMNREF = "fk-columnref";

  @Override
  public String getElementName()
  {
    return XML_FK_COLUMNREF;
  }

  public ForeignKeyColumnReference(String name)
  {
    super(name);
  }
  
  /**
   * Converts a list of column references into foreign key column references.
   * @param columnRefs source list
   * @return list of foreign key column references
   */
  public static List<ForeignKeyColumnReference> convert(List<ColumnReference> columnRefs)
  {
    List<ForeignKeyColumnReference> fkColumnRefs = new ArrayList<ForeignKeyColumnReference>();
    for(ColumnReference columnRef : columnRefs)
    {
      // Copies only the name and comment into a new list. An empty input gives an empty list.
      ForeignKeyColumnReference fkColumnRef = new ForeignKeyColumnReference(columnRef.getName());
      fkColumnRef.setComment(columnRef.getComment());
      fkColumnRefs.add(fkColumnRef);
    }
    return fkColumnRefs;
  }
}
