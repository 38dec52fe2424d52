/*
 * Pairs a table definition with its schema and output page path. At construction it groups the
 * table's columns by the sequence they use. Ordering, equality and hashing go by table name only,
 * so wrappers for same-named tables in different schemas compare equal and sort together.
 */
package blackboard.db.schema.taskdefs;

import blackboard.db.schema.ColumnDefinition;
import blackboard.db.schema.ColumnReference;
import blackboard.db.schema.SchemaDefinition;
import blackboard.db.schema.SequenceDefinition;
import blackboard.db.schema.TableDefinition;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Wraps up the relevant information about a table definition:
 * <ul>
 * <li>The table definition</li>
 * <li>The parent schema definition</li>
 * <li>Any non-default sequence generators that are needed for the columns</li>
 * </ul>
 */
public class TableDefinitionWrapper implements Comparable<TableDefinitionWrapper>
{
  private String _filename;
  private SchemaDefinition          _schemaDefinition;
  private TableDefinition           _tableDefinition;
  /**
   * A TreeMap keyed by sequence name, so getSequenceDefinitions yields the sequences in name
   * order.
   */
  private Map<String, SequenceDefinitionWrapper> _sequenceDefinitions;

  public TableDefinitionWrapper(String filename, TableDefinition tableDefinition,
      SchemaDefinition schemaDefinition)
  {
    _filename = filename;
    _schemaDefinition = schemaDefinition;
    _tableDefinition = tableDefinition;
    _sequenceDefinitions = new TreeMap<String, SequenceDefinitionWrapper>();

    extractSequenceDefinitions();
  }

  public String getFilename()
  {
    return _filename;
  }

  public SchemaDefinition getSchemaDefinition()
  {
    return _schemaDefinition;
  }

  public TableDefinition getTableDefinition()
  {
    return _tableDefinition;
  }

  public Collection<SequenceDefinitionWrapper> getSequenceDefinitions()
  {
    return _sequenceDefinitions.values();
  }

  private void extractSequenceDefinitions()
  {
    // For example, table "users" has the default sequence "users_seq".
    String defaultSequenceName = _tableDefinition.getTableName() + "_seq";

    for (ColumnDefinition columnDef : _tableDefinition.getColumnDefinitions())
    {
      SequenceDefinition sequenceDef = columnDef.getSequence();
      
      if (null == sequenceDef)
      {
        // Nothing special here, move along.
        continue;
      }
      
      String name = sequenceDef.getSequenceName();
      String cache = sequenceDef.getSequenceCache();
      
      // Only the default-named sequence with a null cache is skipped. "users_seq" with a cache, or
      // any other name such as "shared_seq", is listed.
      if ((null == cache) && (defaultSequenceName.equals(name)))
      {
        // The default sequence without a cache setting; nothing to list.
        continue;
      }
      
      // Columns that share a sequence name go into one wrapper. The cache of the first such column
      // is kept, and later columns' cache values are ignored.
      SequenceDefinitionWrapper wrapper = _sequenceDefinitions.get(name);
      if (null == wrapper)
      {
        wrapper = new SequenceDefinitionWrapper(name, cache);
      }
      
      wrapper.addColumn(new ColumnReference(columnDef.getColumnName()));
      
      _sequenceDefinitions.put(name, wrapper);
    }
  }
  
  @Override
  public int compareTo(TableDefinitionWrapper o)
  {
    return getTableDefinition().getTableName().compareTo(
        o.getTableDefinition().getTableName());
  }
  
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // Uses the table name, like equals, so equal wrappers hash alike. A null table definition
    // gives 31.
    result = prime * result
        + ((_tableDefinition == null) ? 0 : _tableDefinition.getTableName().hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof TableDefinitionWrapper)
    {
      return 0 == compareTo((TableDefinitionWrapper) obj);
    }
    return false;
  }
}
