/*
 * Describes one table of a schema: its columns, primary key, unique and foreign key constraints
 * and indexes, and gives "table" as its element name. Columns are found by name regardless of case
 * through an index that only setColumnDefinitions rebuilds, so columns added to the list returned
 * by getColumnDefinitions are not found by getColumnDefinition. The table name also decides
 * whether the table holds another table's default rows, and derives names for that defaults
 * table's elements.
 */
package blackboard.db.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableDefinition extends AbstractSchemaElement
{
	protected static final String XML_TABLE = "table";

	/**
	 * A table whose name ends with this holds the default rows of the table it is named after.
	 */
	private static final String DEFAULTS_SUFFIX = "_defaults";

	private String _tableName = null;
    private List<ColumnDefinition> _columnDefinitions = new ArrayList<ColumnDefinition>();
    private List<ForeignKeyConstraint> _foreignKeyConstraints = new ArrayList<ForeignKeyConstraint>();
    private List<UniqueConstraint> _uniqueConstraints = new ArrayList<UniqueConstraint>();
    private List<IndexDefinition> _indexDefinitions = new ArrayList<IndexDefinition>();
    /**
     * Null until setPrimaryKeyConstraint is called; a table without a primary key keeps null.
     */
    private PrimaryKeyConstraint _primaryKeyConstraint = null;
    
    
    /**
     * Keyed by lower-cased column name, matching the lower-casing in getColumnDefinition.
     */
    private Map<String,ColumnDefinition> _columnDefinitionByName = new HashMap<String,ColumnDefinition>();    
    
	public TableDefinition(String tableName)
	{
		_tableName = tableName;
	}
	
	
	public String getTableName()
	{
		return _tableName;
	}

	@Override
	public String getElementName()
	{
		return XML_TABLE;
	}

	public boolean isDefaultsTable()
	{
		// A null name is never a defaults table; for example "course_defaults" is one and "course"
		// is not.
		return _tableName != null && _tableName.endsWith(DEFAULTS_SUFFIX);
	}

	/**
	 * The name of an element of the defaults table made from the name the element has in the table
	 * it copies; an empty name, which is generated later, stays empty.
	 */
	public String getDefaultsTableName(String name)
	{
		// For example "pk_course" becomes "pk_course_defaults"; null is returned as null.
		return (name == null || name.length() == 0) ? name : name + DEFAULTS_SUFFIX;
	}
	
	 public List<ColumnDefinition> getColumnDefinitions()
	    {
	        return _columnDefinitions;
	    }
	    
	    public List<ForeignKeyConstraint> getForeignKeyConstraints()
	    {
	        return _foreignKeyConstraints;
	    }
	    
	    public List<IndexDefinition> getIndexDefinitions()
	    {
	        return _indexDefinitions;
	    }
	    
	    public PrimaryKeyConstraint getPrimaryKeyConstraint() {
            return _primaryKeyConstraint;
        }
	    
	    public List<UniqueConstraint> getUniqueConstraints()
	    {
	        return _uniqueConstraints;
	    }
	    
	    public void setPrimaryKeyConstraint(PrimaryKeyConstraint pkConstraint) {
            _primaryKeyConstraint = pkConstraint;
        }
	    
	    public void setUniqueConstraints(List<UniqueConstraint> keyContstraints)
	    {
	        _uniqueConstraints = keyContstraints;
	    }
	    
	    public void setForeignKeyConstraints(List<ForeignKeyConstraint> keyContstraints)
	    {
	        _foreignKeyConstraints = keyContstraints;
	    }
	    
	    public void setIndexDefinitions(List<IndexDefinition> definitions)
	    {
	        _indexDefinitions = definitions;
	    }
	    
	    public void setColumnDefinitions(List<ColumnDefinition> colDefs)
	    {
	        _columnDefinitions = colDefs;
	        _columnDefinitionByName = new HashMap<String,ColumnDefinition>();
	        
	        for(int i = 0; i < _columnDefinitions.size(); i++)
	        {
	            // Later columns overwrite earlier ones whose names differ only in case; a null
	            // column name throws NullPointerException.
	            _columnDefinitionByName.put(_columnDefinitions.get(i).getColumnName().toLowerCase(), _columnDefinitions.get(i));
	        }  
	    }
	    
	    public ColumnDefinition getColumnDefinition(String columnName)
	    {
	        // A null argument throws NullPointerException; a name with no matching column gives
	        // null.
	        return _columnDefinitionByName.get(columnName.toLowerCase());
	    }
	
}
