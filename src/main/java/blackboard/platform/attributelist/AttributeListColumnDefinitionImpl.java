/*
 * Holds one stored column: the column set it belongs to, the attribute it shows, a custom label,
 * its position, and flags for permanence, sorting, reference and locking. The attribute definition
 * is not kept. Only its entity key and name are stored, and getAttribute resolves them through the
 * entity type registry and the attribute definition manager on each call. The position decides the
 * column's place in its column set's ordered set.
 */
package blackboard.platform.attributelist;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;

/**
 * A stored column of a list (table attribute_list_column). The entity key and column type are
 * those of the column set the column belongs to.
 */
public class AttributeListColumnDefinitionImpl implements AttributeColumnDefinition, Cloneable
{
  public static final DataType DATA_TYPE = new DataType(AttributeListColumnDefinitionImpl.class);

  private Id _id = Id.UNSET_ID;
  private Id _parentColumnSetId = null;
  private String _attributeName = null;
  private String _attributeEntityKey = null;
  private String _entityKey = null;
  /**
   * Starts null, unlike a column set, which starts with the Default type.
   */
  private AttributeListTypes.ColumnType _columnType = null;
  private String _customLabel = null;
  /**
   * Read by the column set's comparator; columns left at 0 sort together and are ordered among
   * themselves by identity hash.
   */
  private int _position = 0;
  private boolean _permanent = false;
  private boolean _sortable = false;
  private boolean _initialSort = false;
  private boolean _reference = false;
  private AttributeListTypes.LockType _lockType = AttributeListTypes.LockType.none;

  public AttributeListColumnDefinitionImpl()
  {}

  public PropertyAttributeDefinition getAttribute()
  {
    // Converts the attribute's own entity key, not the column set's key held in _entityKey, into a
    // data type, then asks for the property of that name on it.
    return AttributeDefinitionManagerFactory.getInstance().getPropertyDefinition(
        EntityTypeRegistryFactory.getInstance().getDataType(_attributeEntityKey), _attributeName);
  }

  public String getColumnName()
  {
    // The attribute name doubles as the column name, so it is the key of this column's value in
    // each row.
    return _attributeName;
  }

  @Override
  public Object clone()
  {
    try
    {
      // Object.clone makes a shallow field copy, so the copy shares the same id, parent column set
      // id and other references and keeps the same position.
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      // Not expected, since the class implements Cloneable; the failure is rethrown with the
      // attribute name for context.
      throw new AttributeListException("Could not copy column " + _attributeName, e);
    }
  }

  @Override
  public String toString()
  {
    // Shows only the identifying fields and the position, not the flags, label or types.
    return "[AttributeListColumnDefinitionImpl attributeName: " + _attributeName + "; attributeEntityKey: "
           + _attributeEntityKey + "; position: " + _position + "; id: " + _id + "; parentColumnSetId: "
           + _parentColumnSetId + "]";
  }

  public Id getId()
  {
    return _id;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  public Id getParentColumnSetId()
  {
    return _parentColumnSetId;
  }

  public void setParentColumnSetId(Id parentColumnSetId)
  {
    _parentColumnSetId = parentColumnSetId;
  }

  public String getAttributeName()
  {
    return _attributeName;
  }

  public void setAttributeName(String attributeName)
  {
    _attributeName = attributeName;
  }

  public String getAttributeEntityKey()
  {
    return _attributeEntityKey;
  }

  public void setAttributeEntityKey(String attributeEntityKey)
  {
    _attributeEntityKey = attributeEntityKey;
  }

  public String getEntityKey()
  {
    return _entityKey;
  }

  public void setEntityKey(String entityKey)
  {
    _entityKey = entityKey;
  }

  public AttributeListTypes.ColumnType getColumnType()
  {
    return _columnType;
  }

  public void setColumnType(AttributeListTypes.ColumnType columnType)
  {
    _columnType = columnType;
  }

  public String getCustomLabel()
  {
    return _customLabel;
  }

  public void setCustomLabel(String customLabel)
  {
    _customLabel = customLabel;
  }

  public int getPosition()
  {
    return _position;
  }

  public void setPosition(int position)
  {
    _position = position;
  }

  public boolean isPermanent()
  {
    return _permanent;
  }

  public void setPermanent(boolean permanent)
  {
    _permanent = permanent;
  }

  public boolean isSortable()
  {
    return _sortable;
  }

  public void setSortable(boolean sortable)
  {
    _sortable = sortable;
  }

  public boolean isInitialSort()
  {
    return _initialSort;
  }

  public void setInitialSort(boolean initialSort)
  {
    _initialSort = initialSort;
  }

  public boolean isReference()
  {
    return _reference;
  }

  public void setReference(boolean reference)
  {
    _reference = reference;
  }

  public AttributeListTypes.LockType getLockType()
  {
    return _lockType;
  }

  public void setLockType(AttributeListTypes.LockType lockType)
  {
    _lockType = lockType;
  }
}
