/*
 * A stored name/value entry tied to one session and mapped to the session_inds table. The value
 * sits in either a short or a long column, and getValue returns the long one when it is set, else
 * the short one.
 */
package blackboard.platform.session.impl;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("session_inds") 
public class SessionKey extends AbstractIdentifiable
{  
  public static final DataType DATA_TYPE = new DataType(SessionKey.class);

  @Override
  public DataType getDataType()
  {
    // Built from the runtime class, so a subclass reports its own type, unlike the static
    // DATA_TYPE.
    return new DataType(getClass());
  }

  public SessionKey()
  {
    // The no-argument form leaves every field null except the session reference, which is
    // Id.UNSET_ID.
    this(null, null, null, Id.UNSET_ID);
  }
  
  public SessionKey(String name, String value, String longValue,
      BbSessionImpl session)
  {
    // Reads the session's id, so a null session throws NullPointerException here.
    this(name, value, longValue, session.getId());
  }
  
  private SessionKey(String name, String value, String longValue, Id sessionId)
  {
    _name = name;
    _shortValue = value;
    _longValue = longValue;
    _sessionId = sessionId;
  }

  public String getName()
  {
    return _name;
  }
  
  public Id getSessionId()
  {
    return _sessionId;
  }
  
  public String getValue()
  {
    String value = _longValue;
    if(null == value)
    {
      value = _shortValue;
    }
    return value;
  }

  @Column(value = "ind_name", def = "SessionInd")
  private String _name;
  
  @Column(value = "ind_value", def = "SessionVal", multiByte = true)
  private String _shortValue;
  
  @Column(value = "ind_long_value", def = "SessionLongVal", multiByte = true, lob = true)
  private String _longValue;

  @Column(value = "sesn_session_id", def = "SessionRef")
  @RefersTo(BbSessionImpl.class)
  private Id _sessionId;
}
