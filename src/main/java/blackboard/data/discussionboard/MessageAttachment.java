/*
 * Describes the file attached to a message: the id of the owning message, a flag for embedded
 * content and the file itself, all kept in the inherited attribute store.
 */
package blackboard.data.discussionboard;

import blackboard.data.BbFile;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * The file attached to a discussion board message; a message has at most one.
 */
public class MessageAttachment extends BbObject
{
  public static final DataType DATA_TYPE = new DataType( MessageAttachment.class );

  public MessageAttachment()
  {
    _bbAttributes.setId( "ParentMsgId", Id.UNSET_ID );
    _bbAttributes.setBoolean( "MsgHasEmbeds", Boolean.FALSE );
    // The file is stored with setObject, not setBbObject, and seeded with a new BbFile, so a fresh
    // attachment already carries an empty file.
    _bbAttributes.setObject( "File", new BbFile() );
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

  public boolean getMsgHasEmbeds()
  {
    return _bbAttributes.getSafeBoolean( "MsgHasEmbeds" );
  }

  public void setMsgHasEmbeds( boolean value )
  {
    _bbAttributes.setBoolean( "MsgHasEmbeds", value );
  }

  public BbFile getFile()
  {
    // The cast to BbFile holds as long as only setFile and the constructor write the File key.
    return (BbFile) _bbAttributes.getObject( "File" );
  }

  public void setFile( BbFile file )
  {
    _bbAttributes.setObject( "File", file );
  }

}
