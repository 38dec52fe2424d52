/*
 * Holds one column set: its id, list id, entity key, handle, customizable flag and column type,
 * plus two column collections. Visible columns sit in a tree set ordered by position, and
 * permanent columns sit in an unordered hash set. Callers fill both through the add methods or by
 * changing the returned sets directly, because the getters hand out the live sets.
 */
package blackboard.platform.attributelist;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A column set (table attribute_list_column_set): the columns shown for a list handle, either the
 * default set or a customized one. Columns are kept in the order of their positions.
 */
public class AttributeList
{
  public static final DataType DATA_TYPE = new DataType(AttributeList.class);

  private Id _id = Id.UNSET_ID;
  private ListId _listId = null;
  private String _entityKey = null;
  private String _handle = null;
  private boolean _customizable = false;
  private AttributeListTypes.ColumnType _type = AttributeListTypes.ColumnType.Default;
  /**
   * A TreeSet files each column by this comparator alone, so a column's position must not change
   * while it is in the set, or later lookups and removals will miss it.
   */
  private SortedSet<AttributeColumnDefinition> _columns =
      new TreeSet<AttributeColumnDefinition>(new Comparator<AttributeColumnDefinition>()
      {
        public int compare(AttributeColumnDefinition c1, AttributeColumnDefinition c2)
        {
          // Positions 1 and 3 give -2, so the first column sorts ahead. The same instance compares
          // as 0, so adding one column twice keeps a single entry.
          int diff = c1.getPosition() - c2.getPosition();
          if ( diff != 0 || c1 == c2 )
          {
            return diff;
          }
          // Distinct columns sharing a position are all kept
          int h1 = System.identityHashCode( c1 );
          int h2 = System.identityHashCode( c2 );
          return ( h1 < h2 ) ? -1 : ( ( h1 == h2 ) ? 0 : 1 );
        }
      });
  private Set<PermanentColumnDefinition> _permanentColumns = new HashSet<PermanentColumnDefinition>();

  public AttributeList()
  {}

  public Id getId()
  {
    return _id;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  public ListId getListId()
  {
    return _listId;
  }

  public void setListId(ListId listId)
  {
    _listId = listId;
  }

  public String getEntityKey()
  {
    return _entityKey;
  }

  public void setEntityKey(String entityKey)
  {
    _entityKey = entityKey;
  }

  public DataType getEntityDataType()
  {
    // Resolved from the entity type registry on every call, using the stored entity key.
    return EntityTypeRegistryFactory.getInstance().getDataType(_entityKey);
  }

  public String getHandle()
  {
    return _handle;
  }

  public void setHandle(String handle)
  {
    _handle = handle;
  }

  public boolean isCustomizable()
  {
    return _customizable;
  }

  public void setCustomizable(boolean customizable)
  {
    _customizable = customizable;
  }

  public AttributeListTypes.ColumnType getType()
  {
    return _type;
  }

  public void setType(AttributeListTypes.ColumnType type)
  {
    _type = type;
  }

  public SortedSet<AttributeColumnDefinition> getColumns()
  {
    // The live set, not a copy.
    return _columns;
  }

  public void add(AttributeColumnDefinition column)
  {
    _columns.add(column);
  }

  public void addAll(Collection<? extends AttributeColumnDefinition> columns)
  {
    _columns.addAll(columns);
  }

  public Set<PermanentColumnDefinition> getPermanentColumns()
  {
    return _permanentColumns;
  }

  public void addPermanentColumn(PermanentColumnDefinition column)
  {
    _permanentColumns.add(column);
  }

  public void addAllPermanentColumns(Collection<PermanentColumnDefinition> columns)
  {
    _permanentColumns.addAll(columns);
  }

  @Override
  public String toString()
  {
    return "[AttributeList handle: " + _handle + "; entityKey: " + _entityKey + "; type: " + _type + "; id: " + _id
           + "; columns: " + _columns + "]";
  }
}
