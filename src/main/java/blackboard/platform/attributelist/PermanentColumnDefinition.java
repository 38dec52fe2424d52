/*
 * Holds one fixed list column as an attribute name plus the key of its entity type, together with
 * its own Id, the Id of the column set it belongs to, and a reference flag. getAttribute turns the
 * name and key into a property definition at call time: it asks the entity type registry for the
 * DataType of the key, then asks the attribute definition manager for the property of that name on
 * it. The name, key and flag fields are public as well as reachable through getters and setters,
 * so either route changes the same state.
 */
package blackboard.platform.attributelist;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;

/**
 * A permanent column belonging to a list. These columns are a fixed part of a
 * list, and are unchangeable by any user interaction.
 * 
 */
public class PermanentColumnDefinition implements AttributeColumn
{
  public static final DataType DATA_TYPE = new DataType(PermanentColumnDefinition.class);

  //ONTOS
  private Id _id = null;
  private Id _parentColumnSetId = null;
  //the basic column definition: the attribute name and the key of its entity type
  public String _attributeName = null;
  public String _attributeEntityKey = null;
  //whether this is a reference bean
  public boolean _reference = false;

  //CONSTRUCTOR
  public PermanentColumnDefinition(Id parentColumnSetId, String name, String entityKey, boolean reference)
  {
    _parentColumnSetId = parentColumnSetId;
    _attributeName = name;
    _attributeEntityKey = entityKey;
    _reference = reference;
  }

  /**
   * Leaves the Ids and strings null and the reference flag false, so the name and entity key must
   * be set before getAttribute has anything to look up.
   */
  public PermanentColumnDefinition()
  {}

  // GET & SET
  public PropertyAttributeDefinition getAttribute()
  {
    // Nothing is cached here, so each call reflects whatever name and entity key are set at that
    // moment.
    return AttributeDefinitionManagerFactory.getInstance().getPropertyDefinition(
        EntityTypeRegistryFactory.getInstance().getDataType(_attributeEntityKey), _attributeName);
  }

  @Override
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("[PermanentColumnDefinition [");
    buf.append("attributeName: " + getAttributeName() + "; ");
    buf.append("attributeEntityKey: " + getAttributeEntityKey() + "; ");
    buf.append("isReference: " + isReference() + "; ");
    buf.append("id: " + getId() + "; ");
    buf.append("parentColumnSetId: " + getParentColumnSetId() + "; ");
    buf.append("]");

    return buf.toString();
  }

  public Id getId()
  {
    return _id;
  }

  public Id getParentColumnSetId()
  {
    return _parentColumnSetId;
  }

  public String getAttributeName()
  {
    return _attributeName;
  }

  public String getAttributeEntityKey()
  {
    return _attributeEntityKey;
  }

  public boolean isReference()
  {
    return _reference;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  public void setParentColumnSetId(Id parentColumnSetId)
  {
    _parentColumnSetId = parentColumnSetId;
  }

  public void setAttributeName(String attributeName)
  {
    _attributeName = attributeName;
  }

  /**
   * The stored value is the entity key that getAttribute passes to the registry, whatever the
   * parameter is called.
   */
  public void setAttributeEntityKey(String entityType)
  {
    _attributeEntityKey = entityType;
  }

  public void setReference(boolean reference)
  {
    _reference = reference;
  }

}
