/*
 * Holds a named schema of table and sequence definitions, tied to a database definition, and finds
 * tables by name regardless of case. The name index is rebuilt only by setTableDefinitions, so a
 * table added to the list returned by getTableDefinitions is not found by getTableDefinition.
 */
package blackboard.db.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchemaDefinition
{
	String _tableName = null;
	List<TableDefinition> _tableDefinitions;
	List<SequenceDefinition> _sequenceDefinitions;
    
	/**
	 * Keyed by lower-cased table name; when two tables differ only in case, the later one in the
	 * list wins.
	 */
	Map<String,TableDefinition> _tableDefinitionByName;

	String _name;
	DatabaseDefinition _databaseDefinition;
	
	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public DatabaseDefinition getDatabaseDefinition()
	{
		return _databaseDefinition;
	}

	public void setDatabaseDefinition(DatabaseDefinition databaseDefinition)
	{
		_databaseDefinition = databaseDefinition;
	}

	public SchemaDefinition()
	{
		_tableDefinitions = new ArrayList<TableDefinition>();
		_sequenceDefinitions = new ArrayList<SequenceDefinition>();
		_tableDefinitionByName = new HashMap<String,TableDefinition>(); 
	}
	
	public List<TableDefinition> getTableDefinitions()
	{
		return _tableDefinitions;
	}
	
	public TableDefinition getTableDefinition(String tableName){
		// Lower-cases the argument to match the keys, so "Users" finds "users"; a null name throws
		// NullPointerException.
		return _tableDefinitionByName.get(tableName.toLowerCase());
	}
	
	public void setTableDefinitions(List<TableDefinition> tableDefinitions)
	{
		_tableDefinitions = tableDefinitions;
		_tableDefinitionByName = new HashMap<String,TableDefinition>(); 

		for(int i = 0; i < _tableDefinitions.size(); i++){
			_tableDefinitionByName.put(_tableDefinitions.get(i).getTableName().toLowerCase(), _tableDefinitions.get(i));
		}
	}
	
	public List<SequenceDefinition> getSequenceDefinitions()
	{
		return _sequenceDefinitions;
	}
	
	
	public void setSequenceDefinitions(List<SequenceDefinition> sequenceDefinitions)
	{
		_sequenceDefinitions = sequenceDefinitions;
	}
}
