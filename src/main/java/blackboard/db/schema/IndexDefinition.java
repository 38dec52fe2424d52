/*
 * Holds one index of a table as read from the schema XML: its name, owning table, ordered key
 * columns, included columns, the unique, case-insensitive and reverse flags, and the database
 * types it applies to. The static parse method reads an index element's attributes and its
 * columnref and include children, builds the definition through the full constructor, then sets
 * availability and comment. equals and hashCode compare definitions by table, name, flags and
 * column order, ignoring case in names.
 */
package blackboard.db.schema;

import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class IndexDefinition extends AbstractSchemaElement
{
  protected static final String XML_INDEX = "index";
  
  private static final String XML_CASE_INSENSITIVE = "case-insensitive";
  private static final String XML_COLUMN_NAME = "name";
  private static final String XML_INCLUDE_NAME = "name";
  private static final String XML_NAME = "name";
  private static final String XML_REVERSE = "reverse";
  private static final String XML_TRUE = "true";
  private static final String XML_UNIQUE = "unique";
  
  @Override
  public String getElementName()
  {
    return XML_INDEX;
  }
  
  /**
   * The name counts as generated when the name attribute is empty; DOM returns an empty string for
   * an absent attribute, so a missing name is also treated as generated.
   */
  protected static IndexDefinition parse(Element element, TableDefinition tableDef)
  {
    String indexName = element.getAttribute(XML_NAME);
    boolean isNameGenerated = StringUtil.isEmpty(indexName);
    // Each flag is true only when its attribute equals "true" ignoring case, so "TRUE" enables it
    // while any other value or a missing attribute leaves it false.
    boolean isUnique = XML_TRUE.equalsIgnoreCase(element.getAttribute(XML_UNIQUE));
    boolean caseInsensitive = XML_TRUE.equalsIgnoreCase(element.getAttribute(XML_CASE_INSENSITIVE));
    boolean reverse = XML_TRUE.equalsIgnoreCase(element.getAttribute(XML_REVERSE));
    DatabaseType[] types = DatabaseType.parse(element);
    
    List<ColumnReference> columnRefs = ColumnReference.parse(element, "columnref", XML_COLUMN_NAME);
    List<IncludeColumnReference> includes =IncludeColumnReference.convert(
        ColumnReference.parse(element, "include", XML_INCLUDE_NAME));
    
    // For a defaults table the name goes through getDefaultsTableName, after isNameGenerated was
    // already decided from the raw attribute.
    if(tableDef.isDefaultsTable())
      indexName = tableDef.getDefaultsTableName(indexName);
    
    IndexDefinition indexDef = new IndexDefinition(indexName, tableDef.getTableName(), 
        columnRefs, includes, isUnique, isNameGenerated, caseInsensitive, reverse);
    indexDef.setAvailability(types);
    indexDef.setComment(element);
    
    return indexDef;
  }
  
  
  
  
  private String _indexName;
  private String _tableName;
  private List<ColumnReference> _columnRefs;
  private List<IncludeColumnReference> _includeColumnRefs;
  private boolean _isUnique = false;
  private boolean _isNameGenerated;
  private boolean _caseInsensitive = false;
  private boolean _reverse = false;
  
  /**
   * Every database type by default, so an index with no setAvailability call reports isAvailable
   * as true for any type.
   */
  private DatabaseType[] _databaseTypes = DatabaseType.values(); // default to all types.
  
  public IndexDefinition(String indexName, String tableName, List<ColumnReference> columnRefs,
      List<IncludeColumnReference> includeColumnRefs, boolean isUnique, boolean isNameGenerated)
  {
    this(indexName, tableName, columnRefs, includeColumnRefs, isUnique, isNameGenerated, false, false);
  }
  
  public IndexDefinition(String indexName, String tableName, List<ColumnReference> columnRefs, 
      List<IncludeColumnReference> includeColumnRefs, boolean isUnique, boolean isNameGenerated, 
      boolean caseInsensitive, boolean reverse)
  {
    super();
    _indexName = indexName;
    _tableName = tableName;
    
    // Null lists become empty lists, so the getters and equals never meet null here; non-null
    // lists are kept as given rather than copied.
    if(columnRefs != null)
      _columnRefs = columnRefs;
    else
      _columnRefs = new ArrayList<ColumnReference>();
    
    if(includeColumnRefs != null)
      _includeColumnRefs = includeColumnRefs;
    else
      _includeColumnRefs = new ArrayList<IncludeColumnReference>();
     
    _isUnique = isUnique;
    _isNameGenerated = isNameGenerated;
    _caseInsensitive = caseInsensitive;
    _reverse = reverse;
  }
  
  public void setAvailability(DatabaseType[]types)
  {
    // Cloning means later edits to the caller's array do not change which types this index is
    // available on.
    _databaseTypes = types.clone();
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    // Folded per character the same way equalsIgnoreCase compares, so equal names hash alike.
    String name = this.getTableName();
    // Only the table name is hashed, so every index on one table lands in the same bucket and
    // equals separates them; for "Ab" and "aB" the loop gives 31*97+98 = 3105 for both.
    int h = 0;
    for(int i=0; i<name.length(); i++)
      h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
    return h;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj)
  {
    if(obj instanceof IndexDefinition)
    {
      IndexDefinition check = (IndexDefinition)obj;
      
      // check tablename and index name
      if(this.getTableName().equalsIgnoreCase(check.getTableName()) &&
          this.getIndexName().equalsIgnoreCase(check.getIndexName()))
      {
        // check flags
        if(this.isReverse() == check.isReverse() &&
           this.isUnique() == check.isUnique() &&
           this.isCaseInsensitive() == check.isCaseInsensitive())
        {
          // check columns
          if(this.getColumnReferences().size() != check.getColumnReferences().size())
            return false;
          
          if (this.getIncludeColumnReferences().size() != check.getIncludeColumnReferences().size()) {
            return false;
          }
          
          // Columns are compared by position, so the same columns in another order make the
          // indexes unequal; the size checks above let both lists be indexed by i safely.
          for(int i=0; i<this.getColumnReferences().size(); i++)
          {
            if(!this.getColumnReferences().get(i).getName().equalsIgnoreCase(
               check.getColumnReferences().get(i).getName()))
              return false;
          }
          
          for (int i = 0; i < this.getIncludeColumnReferences().size(); i++) {
            if (!this.getIncludeColumnReferences().get(i).getName().equalsIgnoreCase(
                check.getIncludeColumnReferences().get(i).getName())) {
              return false;
            }
          }
          
          return true; // they are equal
        }
      }
    }
    return false;
  }

  /**
   * Linear scan of the availability array by identity, which is enough for enum constants.
   */
  public boolean isAvailable(DatabaseType type)
  {
    for(DatabaseType t : _databaseTypes)
    {
      if(t == type)
        return true;
    }
    return false;
  }
  
  public String getIndexName()
  {
    return _indexName;
  }
  
  public String getTableName()
  {
    return _tableName;
  }
  
  public List<ColumnReference> getColumnReferences()
  {
    return _columnRefs;
  }

  public List<IncludeColumnReference> getIncludeColumnReferences() {
    return _includeColumnRefs;
  }
  
  public boolean isUnique()
  {
    return _isUnique;
  }

  public boolean isNameGenerated()
  {
    return _isNameGenerated;
  }
  
  public boolean isCaseInsensitive()
  {
    return _caseInsensitive;
  }
  
  public boolean isReverse()
  {
    return _reverse;
  }
  
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("IndexDefinition [");
    sb.append("indexName=").append(_indexName);
    sb.append(", tableName=").append(_tableName);
    sb.append(", columnRefs=").append(_columnRefs);
    sb.append("]");
    return sb.toString();
  }
}
