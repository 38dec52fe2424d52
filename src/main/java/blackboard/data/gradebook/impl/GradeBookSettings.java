/*
 * Holds a course's gradebook settings as named attributes in the inherited _bbAttributes map,
 * under literal string keys. The constructor seeds all eight keys. Only CourseId and WeightedBy
 * have accessors here; the six display flags are set but not exposed by this class. The nested
 * WeightType enum gives the two weighting modes.
 */
package blackboard.data.gradebook.impl;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Gradebook settings of a course: the user columns shown and how totals are weighted.
 */
public class GradeBookSettings extends BbObject
{
  public static final DataType DATA_TYPE = new DataType( GradeBookSettings.class );

  public GradeBookSettings()
  {
    // The keys are case-sensitive literals repeated in the accessors; a getter with a differently
    // spelled key would read another attribute.
    _bbAttributes.setId( "CourseId", Id.UNSET_ID );
    _bbAttributes.setBoolean( "LastFirstInd", Boolean.FALSE );
    _bbAttributes.setBoolean( "FirstLastInd", Boolean.FALSE );
    _bbAttributes.setBoolean( "UserIdInd", Boolean.FALSE );
    _bbAttributes.setBoolean( "StudentIdInd", Boolean.FALSE );
    _bbAttributes.setBoolean( "DisplayAvgInd", Boolean.FALSE );
    _bbAttributes.setBoolean( "DisplayCommentsInd", Boolean.FALSE );
    // Starts at WeightType.DEFAULT, which is CATEGORY, so totals weigh categories until
    // setWeightType is called.
    _bbAttributes.setBbEnum( "WeightedBy", WeightType.DEFAULT );
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getCourseId()
  {
    return _bbAttributes.getSafeId( "CourseId" );
  }

  public void setCourseId( Id value )
  {
    _bbAttributes.setId( "CourseId", value );
  }

  public WeightType getWeightType()
  {
    return (WeightType) _bbAttributes.getBbEnum( "WeightedBy" );
  }

  public void setWeightType( WeightType weightType )
  {
    _bbAttributes.setBbEnum( "WeightedBy", weightType );
  }

  /**
   * Whether weighted totals weigh each column, or each category.
   */
  public static final class WeightType extends BbEnum
  {
    public static final WeightType CATEGORY = new WeightType( "CATEGORY" );

    public static final WeightType ITEM = new WeightType( "ITEM" );

    /**
     * DEFAULT is defined as CATEGORY through BbEnum.defineDefault.
     */
    public static final WeightType DEFAULT = (WeightType) defineDefault( CATEGORY );

    private WeightType( String fieldName )
    {
      super( fieldName );
    }
  }

}
