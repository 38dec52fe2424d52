/*
 * Holds one materialized list as mutable fields. The id starts as Id.UNSET_ID, the recipients as
 * an empty ArrayList, and the other fields as null until set.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.listmanager.Recipient;
import blackboard.platform.listmanager.RecipientList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A materialized list of recipients (table materialized_list), made from a list definition at a
 * point in time.
 */
public class RecipientListImpl implements RecipientList
{
  public static final DataType DATA_TYPE = new DataType( RecipientListImpl.class );

  private Id _id = Id.UNSET_ID;
  private Id _parentListDefinitionId;
  private String _name;
  private String _description;
  /**
   * The Calendar is stored as passed, so later changes the caller makes to that object also change
   * this list's timestamp.
   */
  private Calendar _timestamp;
  /**
   * getRecipients hands out this list itself, so changes callers make to it show here.
   * setRecipients keeps the passed reference, so the field can become null after it.
   */
  private List<Recipient> _recipients = new ArrayList<Recipient>();

  public Id getId()
  {
    return _id;
  }

  public void setId( Id id )
  {
    _id = id;
  }

  public Id getParentListDefinitionId()
  {
    return _parentListDefinitionId;
  }

  public void setParentListDefinitionId( Id parentListDefinitionId )
  {
    _parentListDefinitionId = parentListDefinitionId;
  }

  public String getName()
  {
    return _name;
  }

  public void setName( String name )
  {
    _name = name;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription( String description )
  {
    _description = description;
  }

  public Calendar getTimestamp()
  {
    return _timestamp;
  }

  public void setTimestamp( Calendar timestamp )
  {
    _timestamp = timestamp;
  }

  public List<Recipient> getRecipients()
  {
    return _recipients;
  }

  public void setRecipients( List<Recipient> recipients )
  {
    _recipients = recipients;
  }
}
