/*
 * Pairs a text label with the id of the message it marks, using the inherited attribute store; the
 * message id starts unset and the label null.
 */
package blackboard.data.discussionboard;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A label a user put on a message.
 */
public class MessageLabel extends BbObject
{
  public static final DataType DATA_TYPE = new DataType( MessageLabel.class );

  public MessageLabel()
  {
    // A new label refers to Id.UNSET_ID until setParentMsgId is called.
    _bbAttributes.setId( "ParentMsgId", Id.UNSET_ID );
    _bbAttributes.setString( "Label", (String) null );
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getParentMsgId()
  {
    return _bbAttributes.getSafeId( "ParentMsgId" );
  }

  public void setParentMsgId( Id value )
  {
    _bbAttributes.setId( "ParentMsgId", value );
  }

  public String getLabel()
  {
    return _bbAttributes.getString( "Label" );
  }

  public void setLabel( String value )
  {
    _bbAttributes.setString( "Label", value );
  }
}
