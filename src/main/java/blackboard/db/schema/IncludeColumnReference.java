/*
 * Represents a column named in an index's include element, and converts plain parsed column
 * references into this type by copying each name and comment.
 */
package blackboard.db.schema;

import java.util.ArrayList;
import java.util.List;

public class IncludeColumnReference extends ColumnReference
{
  protected static final String XML_INCLUDE = "include";
  
  @Override
  public String getElementName() {
    return XML_INCLUDE;
  }

  public IncludeColumnReference(String name) {
    super(name);
  }

  /**
   * Returns a new list in input order; an empty input gives an empty list.
   */
  public static List<IncludeColumnReference> convert(List<ColumnReference> columnRefs)
  {
    List<IncludeColumnReference> includeColumnRefs = new ArrayList<IncludeColumnReference>();
    
    for(ColumnReference columnRef : columnRefs)
    {
      IncludeColumnReference includeColumnRef = new IncludeColumnReference(columnRef.getName());
      includeColumnRef.setComment(columnRef.getComment());
      includeColumnRefs.add(includeColumnRef);
    }
    
    return includeColumnRefs;
  }
}
