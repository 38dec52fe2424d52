/*
 * Groups the columns of one table that share a sequence, keeping the sequence name and its cache
 * value as given, which may be null. TableDefinitionWrapper builds these and appends columns
 * through addColumn. getColumns returns the live list.
 */
package blackboard.db.schema.taskdefs;

import blackboard.db.schema.ColumnReference;

import java.util.ArrayList;
import java.util.List;

public class SequenceDefinitionWrapper
{
  private String _sequenceName;
  private String _sequenceCache;
  private List<ColumnReference> _columns;

  public SequenceDefinitionWrapper(String sequenceName, String sequenceCache)
  {
    _sequenceName = sequenceName;
    _sequenceCache = sequenceCache;
    _columns = new ArrayList<ColumnReference>();
  }

  public void addColumn(ColumnReference column)
  {
    _columns.add(column);
  }

  public String getSequenceName()
  {
    return _sequenceName;
  }

  public String getSequenceCache()
  {
    return _sequenceCache;
  }

  public List<ColumnReference> getColumns()
  {
    return _columns;
  }
}
