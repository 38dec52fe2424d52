package blackboard.portal.data;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A data object containing portal viewer.
 * 
 */

public class PortalViewer
extends BbObject
{
  /**
   * The data type.
   */
  public static final DataType DATA_TYPE = new DataType(PortalViewer.class);

  /**
   * Default constructor.
   */
  public PortalViewer()
  {
    // Type.DEFAULT is USER, so a new viewer is a user viewer with both Ids UNSET_ID.
    _bbAttributes.setBbEnum( PortalViewerDef.PORTAL_VIEWER_TYPE, Type.DEFAULT );
    _bbAttributes.setId( PortalViewerDef.USER_ID, Id.UNSET_ID );
    _bbAttributes.setId( PortalViewerDef.COURSE_ID, Id.UNSET_ID );
  }//end constructor

  /**
   * @return the userId
   */
  public Id getUserId()
  {
    return _bbAttributes.getSafeId( PortalViewerDef.USER_ID );
  }
  /**
   * @param userId the userId to set
   */
  public void setUserId(Id userId)
  {
    _bbAttributes.setId( PortalViewerDef.USER_ID, userId);
  }

  /**
   * Deprecated.
   * 
   * @return the courseId
   */
  @Deprecated
  public Id getCourseId()
  {
    return _bbAttributes.getSafeId( PortalViewerDef.COURSE_ID );
  }
  /**
   * Deprecated.
   * 
   * @param courseId the courseId to set
   */
  @Deprecated
  public void setCourseId(Id courseId)
  {
    _bbAttributes.setId( PortalViewerDef.COURSE_ID, courseId);
  }

  /**
   * @return the viewerType
   */
  public Type getPortalViewerType()
  {
    return (Type) _bbAttributes.getBbEnum( PortalViewerDef.PORTAL_VIEWER_TYPE );
  }
  /**
   * @param viewerType the viewerType to set
   */
  public void setPortalViewerType(Type viewerType)
  {
    _bbAttributes.setBbEnum( PortalViewerDef.PORTAL_VIEWER_TYPE, viewerType );
  }

  public static final class Type extends BbEnum
  {
    public static final Type COURSE = new Type( "COURSE" );
    public static final Type USER = new Type( "USER" );
    /**
     * DEFAULT is USER registered as the default through defineDefault, not a third value; it
     * relies on USER being created on the line above.
     */
    public static final Type DEFAULT = (Type) defineDefault( Type.USER );

    private Type( String enumFieldName )
    {
      super( enumFieldName );
    }

    public static Type[] getValues()
    {
      return (Type[]) BbEnum.getValues( Type.class );
    }

    public static Type fromExternalString( String externalString )
    throws IllegalArgumentException
    {
      return (Type) BbEnum.fromExternalString( externalString, Type.class );
    }
  }
  
  /* (non-Javadoc)
 * @see blackboard.data.BbObject#getDataType()
 */
@Override
public DataType getDataType()
  {
    return DATA_TYPE;
  }//end getDataType()
}//end class
