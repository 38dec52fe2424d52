/*
 * Represents one materialized list owned by a parent list definition: name, description,
 * timestamps and recipient count are plain settable fields, while members are loaded on demand.
 * getMemberList needs a type key, taken from the field or, when that is null, from the parent
 * definition loaded through ListDefinitionManager; it then asks the member manager for that key to
 * load members by this list's id. The resolved key is kept in the field, so later calls skip the
 * definition lookup.
 */
package blackboard.platform.listmanager;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.listmanager.service.ListDefinitionManager;
import blackboard.platform.listmanager.service.ListDefinitionManagerFactory;
import blackboard.platform.listmanager.service.MaterializedListMemberManager;
import blackboard.platform.listmanager.service.MaterializedListMemberManagerFactory;

import java.sql.Connection;
import java.util.Calendar;
import java.util.List;

/**
 * <p/>
 * An instance of this class represents a materialized list belonging
 * to a parent list definition.
 */
public class MaterializedList
    implements Identifiable
{
  /**
   * Shared by all instances and returned from getDataType.
   */
  public static final DataType DATA_TYPE = new DataType(MaterializedList.class);

  //
  // Interface methods
  //
  @Override
  public Id getId()
  {
    return _id;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  public void setParentListDefinitionId(Id parentListDefinitionId)
  {
    _parentListDefinitionId = parentListDefinitionId;
  }

  public Id getParentListDefinitionId()
  {
    return _parentListDefinitionId;
  }

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public void setTypeKey(String typeKey)
  {
    _typeKey = typeKey;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    _description = description;
  }

  public Calendar getTimestamp()
  {
    return _timestamp;
  }

  public void setTimestamp(Calendar timestamp)
  {
    _timestamp = timestamp;
  }

  public Calendar getModifiedDate()
  {
    return _modifiedDate;
  }

  /**
   * Formats with the current locale's date-time format and returns an empty string when no
   * modified date is set, so display code needs no null check.
   */
  public String getModifiedDateStr()
  {
    if (null != _modifiedDate)
    {
      BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
      return (locale.formatDateTime(_modifiedDate.getTime()));
    }
    else
    {
      return ("");
    }
  }

  public void setModifiedDate(Calendar date)
  {
    _modifiedDate = date;
  }

  /**
   * Returns list of materialized list members.
   * If no type key is set, it is taken from the parent list definition.
   *
   * @param con the Connection to the database.
   * @return list of materialized list members.
   */
  @SuppressWarnings("unchecked")
  public List<? extends MaterializedListMember> getMemberList(Connection con)
  {
    MaterializedListMemberManager memberMgr;

    // On this path _parentListDefinitionId must already be set, since it is the only key used to
    // find the type key.
    if (_typeKey == null)
    {
      ListDefinitionManager ldmgr = ListDefinitionManagerFactory.getInstance();
      ListDefinition listDef = ldmgr.loadById(_parentListDefinitionId, con);

      _typeKey = listDef.getTypeKey();
    }

    // The factory picks the member manager by type key, so the concrete member type in the
    // returned list follows that key.
    memberMgr = MaterializedListMemberManagerFactory.
        getInstance(_typeKey);
    return (memberMgr.loadByMLId(_id, con));
  }

  public int getNumberOfRecipients()
  {
    return (_numberOfRecipients);
  }

  public void setNumberOfRecipients(int ofRecipients)
  {
    _numberOfRecipients = ofRecipients;
  }


  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  //
  // Private
  //

  private Id _id;
  private Id _parentListDefinitionId;
  private String _name;
  private String _description;
  private Calendar _timestamp;
  private Calendar _modifiedDate;
  /**
   * Stored as set by callers, not derived from the members that getMemberList loads.
   */
  private int _numberOfRecipients;
  private String _typeKey;
}
