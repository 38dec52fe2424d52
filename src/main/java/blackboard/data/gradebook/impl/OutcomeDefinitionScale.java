package blackboard.data.gradebook.impl;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.gradebook2.BaseGradingSchema;
import blackboard.platform.gradebook2.GradingSchemaSymbol;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The grading scale (gradebook_translator) of a gradebook column: how a score is shown, as points,
 * a percentage, a symbol from the scale's table, text, or complete/incomplete. The conversions
 * are those of the scale types of the grading schemas.
 */
public class OutcomeDefinitionScale extends BbObject
{
  public static final DataType DATA_TYPE = new DataType( OutcomeDefinitionScale.class );

  private List<OutcomeDefinitionScaleSymbol> _symbols = new ArrayList<OutcomeDefinitionScaleSymbol>();

  public OutcomeDefinitionScale()
  {
    _bbAttributes.setId( "CourseId", Id.UNSET_ID );
    _bbAttributes.setString( "Title", (String) null );
    _bbAttributes.setCalendar( "ctime", Calendar.getInstance() );
    _bbAttributes.setCalendar( "mtime", Calendar.getInstance() );
    _bbAttributes.setBoolean( "TableInd", Boolean.FALSE );
    _bbAttributes.setBoolean( "percentageInd", Boolean.FALSE );
    _bbAttributes.setBoolean( "numericInd", Boolean.TRUE );
    _bbAttributes.setBoolean( "UserDefined", Boolean.FALSE );
    _bbAttributes.setBbEnum( "Type", Type.DEFAULT );
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getCourseId()
  {
    return _bbAttributes.getSafeId( "CourseId" );
  }

  public void setCourseId( Id courseId )
  {
    _bbAttributes.setId( "CourseId", courseId );
  }

  /**
   * The stored title; built-in scales store a bundle key such as "Score.title".
   */
  public String getPersistentTitle()
  {
    return _bbAttributes.getString( "Title" );
  }

  /**
   * The title to show: built-in keys are looked up in the "gradebook" bundle.
   */
  public String getTitle()
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle( "gradebook" );
    return bundle.getStringWithDefault( getPersistentTitle() );
  }

  public void setTitle( String title )
  {
    _bbAttributes.setString( "Title", title );
  }

  public Type getType()
  {
    return (Type) _bbAttributes.getBbEnum( "Type" );
  }

  public void setType( Type type )
  {
    _bbAttributes.setBbEnum( "Type", type );
  }

  public OutcomeDefinitionScaleSymbol[] getSymbols()
  {
    return _symbols.toArray( new OutcomeDefinitionScaleSymbol[ _symbols.size() ] );
  }

  public void addSymbol( OutcomeDefinitionScaleSymbol symbol )
  {
    _symbols.add( symbol );
  }

  /**
   * The grade as plain text. A text scale shows the grade given where there is one; every other
   * case shows the score converted by the scale.
   */
  public String getTextGrade( String grade, float score, float possible )
  {
    if ( Type.TEXT == getType() && StringUtil.notEmpty( grade ) )
    {
      return grade;
    }
    return getSchemaType().getSchemaValue( (double) score, possible, getSchemaSymbols() );
  }

  /**
   * The text grade, escaped for an HTML page.
   */
  public String getHTMLGrade( String grade, float score, float possible )
  {
    return TextFormat.escape( getTextGrade( grade, score, possible ) );
  }

  /**
   * The score a grade entered on this scale stands for, against the column's points possible;
   * null when the grade does not convert.
   */
  public Float getScoreForGrade( String grade, OutcomeDefinition outcomeDefinition )
  {
    Double score = getSchemaType().getScore( grade, outcomeDefinition.getPossible(), getSchemaSymbols() );
    return ( null == score ) ? null : score.floatValue();
  }

  private BaseGradingSchema.Type getSchemaType()
  {
    return BaseGradingSchema.Type.valueOf( getType().toFieldName() );
  }

  private List<GradingSchemaSymbol> getSchemaSymbols()
  {
    List<GradingSchemaSymbol> result = new ArrayList<GradingSchemaSymbol>( _symbols.size() );
    for ( OutcomeDefinitionScaleSymbol symbol : _symbols )
    {
      GradingSchemaSymbol s = new GradingSchemaSymbol();
      s.setSymbol( symbol.getSymbol() );
      s.setLowerBound( symbol.getLowerBound() );
      s.setUpperBound( symbol.getUpperBound() );
      s.setAbsoluteTranslation( symbol.getAbsoluteTranslation() );
      result.add( s );
    }
    return result;
  }

  /**
   * The kind of scale; the field names are those of the grading schema scale types.
   */
  public static final class Type extends BbEnum
  {
    public static final Type PERCENT = new Type( "PERCENT" );

    public static final Type SCORE = new Type( "SCORE" );

    public static final Type TABULAR = new Type( "TABULAR" );

    public static final Type TEXT = new Type( "TEXT" );

    public static final Type COMPLETE = new Type( "COMPLETE" );

    public static final Type DEFAULT = (Type) defineDefault( SCORE );

    private Type( String fieldName )
    {
      super( fieldName );
    }

    /**
     * The class a scale of this type is loaded as.
     */
    public Class<? extends OutcomeDefinitionScale> getObjectClass()
    {
      return OutcomeDefinitionScale.class;
    }
  }
}
