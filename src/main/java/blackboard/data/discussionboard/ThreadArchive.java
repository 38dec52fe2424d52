package blackboard.data.discussionboard;

import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.persist.DataType;

/**
 * An archive of threads imported with a forum; its title tags the archived messages and its
 * availability decides whether they come in hidden or unavailable.
 */
public class ThreadArchive extends BbObject
{
  public static final DataType DATA_TYPE = new DataType( ThreadArchive.class );

  public ThreadArchive()
  {
    _bbAttributes.setString( "Title", (String) null );
    _bbAttributes.setFormattedText( "Description", new FormattedText() );
    _bbAttributes.setBoolean( "IsAvailable", Boolean.TRUE );
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public String getTitle()
  {
    return _bbAttributes.getString( "Title" );
  }

  public void setTitle( String title )
  {
    _bbAttributes.setString( "Title", title );
  }

  public FormattedText getDescription()
  {
    return _bbAttributes.getSafeFormattedText( "Description" );
  }

  public void setDescription( FormattedText description )
  {
    _bbAttributes.setFormattedText( "Description", description );
  }

  public boolean getIsAvailable()
  {
    return _bbAttributes.getSafeBoolean( "IsAvailable" );
  }

  public void setIsAvailable( boolean isAvailable )
  {
    _bbAttributes.setBoolean( "IsAvailable", isAvailable );
  }
}
