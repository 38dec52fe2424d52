/*
 * Holds one list definition as a persistence record: its own columns, plus the fields of the
 * materialized list currently attached to it, flattened onto the record. A record is filled either
 * from a ListDefinition through the copying constructor or through the view db map. In the view
 * map, the MLId, MLName, MLDescription and MLTimestamp properties line up with the ML accessors
 * here, and those accessors pass through to the held MaterializedList. The persister writes
 * through the table map, which maps only the definition's own columns.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.platform.listmanager.ListDefinition;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.util.BundleUtil;

import java.util.Calendar;

public class ListDefRecord implements Identifiable
{
  /**
   * Shared type tag returned by getDataType and used by both db maps when mapping the pk1 column
   * to an Id.
   */
  public static final DataType DATA_TYPE = new DataType(ListDefRecord.class);
  private Id _id;
  private String _name;
  private String _description;
  private ListType _type;
  private String _typeKey;
  private String _pointOfContact;
  private boolean _isAvailable;
  private boolean _isRefreshable;
  /**
   * Protected, unlike the other fields, so subclasses can set the two dates directly.
   */
  protected Calendar _modifiedDate;
  protected Calendar _createdDate;
  /**
   * Only the view map has a versions column; the table map does not, so a value set here is not
   * written by the persister.
   */
  private int _versions;

  /**
   * Each constant is paired, in declaration order, with one code in values, so reordering or
   * inserting constants changes which code each one maps to.
   */
  @EnumValueMapping(values={"A", "S", "C"})
  public static enum Availability
  {
    All, Selected, SelectedWithChildren;

    // Returns the constant's own name, for example "Selected", as a bean-style getter.
    public String getName() {
      return name();
    }
  }

  @EnumValueMapping(values={"E", "A"})
  public static enum ListType
  {
    EMAIL, ADVANCED;

    public String getName() {
      return name();
    }
  }

  /**
   * Defaults to All for records built with the no-argument constructor; the copying constructor
   * replaces it with the definition's value.
   */
  private Availability _contextAvailability = Availability.All;

  /**
   * Starts as an empty MaterializedList so the ML setters have an object to write into before any
   * list is attached.
   */
  private MaterializedList _currentMaterializedList = new MaterializedList();

  public ListDefRecord()
  {
  }

  /**
   * Copies the definition's own fields and takes the type as a separate argument rather than
   * reading it from the definition. Both dates start null and versions starts at 0, and the
   * materialized list stays the empty default.
   */
  public ListDefRecord(ListDefinition listDefinition, ListType type)
  {
    this._id = listDefinition.getId();
    this._name = listDefinition.getName();
    this._description = listDefinition.getDescription();
    this._type = type;
    this._typeKey = listDefinition.getTypeKey();
    this._isAvailable = listDefinition.getIsAvailable();
    this._isRefreshable = listDefinition.getIsRefreshable();
    this._modifiedDate = null;
    this._createdDate = null;
    this._pointOfContact = listDefinition.getPointOfContact();
    this._contextAvailability = listDefinition.getContextAvailability();
    this._versions = 0;
  }

  public void setId(Id id)
  {
    this._id = id;
  }

  public void setName(String name)
  {
    this._name = name;
  }

  public void setDescription(String description)
  {
    this._description = description;
  }

  public void setType(ListType type)
  {
    this._type = type;
  }

  public void setTypeKey(String type)
  {
    this._typeKey = type;
  }

  public void setVersions(int _versions)
  {
    this._versions = _versions;
  }

  public void setIsAvailable(boolean value)
  {
    this._isAvailable = value;
  }

  public void setIsRefreshable(boolean isRefreshable)
  {
    this._isRefreshable = isRefreshable;
  }

  /**
   * The ML setters and getters pass straight through to the current materialized list, so after
   * setCurrentMaterializedList they act on the new object.
   */
  public void setMLId(Id id)
  {
    this._currentMaterializedList.setId(id);
  }

  public void setMLName(String name)
  {
    this._currentMaterializedList.setName(name);
  }

  public void setMLDescription(String description)
  {
    this._currentMaterializedList.setDescription(description);
  }

  public void setMLTimestamp(Calendar timestamp)
  {
    this._currentMaterializedList.setTimestamp(timestamp);
  }

  /**
   * Replaces the whole materialized list; values set earlier through the ML setters stay on the
   * old object.
   */
  public void setCurrentMaterializedList(MaterializedList materializedList)
  {
    this._currentMaterializedList = materializedList;
  }

  public Id getId()
  {
    return this._id;
  }

  public String getName()
  {
    return this._name;
  }

  public String getDescription()
  {
    return this._description;
  }

  public ListDefRecord.ListType getType()
  {
    return this._type;
  }

  public String getTypeLabel()
  {
    // Comparing from the constant side means a null type falls through to the email label, just as
    // EMAIL does.
    if (ListDefRecord.ListType.ADVANCED.equals(this._type)) {
      return BundleUtil.getMessage("instrument_core", "list_def.label.advanced");
    }
    return BundleUtil.getMessage("instrument_core", "list_def.label.email");
  }

  public String getTypeKey()
  {
    return this._typeKey;
  }

  public boolean getIsAvailable()
  {
    return this._isAvailable;
  }

  public boolean getIsRefreshable()
  {
    return this._isRefreshable;
  }

  public int getVersions()
  {
    return this._versions;
  }

  public Id getMLId()
  {
    return this._currentMaterializedList.getId();
  }

  public String getMLName()
  {
    return this._currentMaterializedList.getName();
  }

  public String getMLDescription()
  {
    return this._currentMaterializedList.getDescription();
  }

  public Calendar getMLTimestamp()
  {
    return this._currentMaterializedList.getTimestamp();
  }

  public MaterializedList getCurrrentMaterializedList()
  {
    return this._currentMaterializedList;
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Calendar getCreatedDate()
  {
    return this._createdDate;
  }

  public void setCreatedDate(Calendar date)
  {
    this._createdDate = date;
  }

  public Calendar getModifiedDate()
  {
    return this._modifiedDate;
  }

  public void setModifiedDate(Calendar date)
  {
    this._modifiedDate = date;
  }

  public String getPointOfContact()
  {
    return this._pointOfContact;
  }

  public void setPointOfContact(String value)
  {
    this._pointOfContact = value;
  }

  public ListDefRecord.Availability getContextAvailability()
  {
    return this._contextAvailability;
  }

  public void setContextAvailability(ListDefRecord.Availability availability)
  {
    this._contextAvailability = availability;
  }
}
