package blackboard.platform.gradebook2;

import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.intl.BbLocale;

import java.util.ArrayList;
import java.util.List;

/**
 * The grading schema of a course, with its symbols: turns scores into the values shown and back.
 */
@Table("gradebook_translator")
public class GradingSchema extends BaseGradingSchema
{
  public static final DataType DATA_TYPE = new DataType( GradingSchema.class );

  @Column("crsmain_pk1")
  @RefersTo(Course.class)
  private Id _courseId;

  @Column(value = "description", multiByte = true)
  private String _description;

  @Column("user_defined")
  private boolean _userDefined = true;

  @Column("version")
  private long _version;

  /**
   * Whether a column of the course uses this schema; filled in by the loading query only.
   */
  private boolean _inuse;

  private List<GradingSchemaSymbol> _symbols = new ArrayList<GradingSchemaSymbol>();

  public Id getCourseId()
  {
    return _courseId;
  }

  public void setCourseId( Id courseId )
  {
    _courseId = courseId;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription( String description )
  {
    _description = description;
  }

  public boolean isUserDefined()
  {
    return _userDefined;
  }

  public void setUserDefined( boolean userDefined )
  {
    _userDefined = userDefined;
  }

  public long getVersion()
  {
    return _version;
  }

  public void setVersion( long version )
  {
    _version = version;
  }

  public boolean isInuse()
  {
    return _inuse;
  }

  public void setInuse( boolean inuse )
  {
    _inuse = inuse;
  }

  public List<GradingSchemaSymbol> getSymbols()
  {
    return _symbols;
  }

  public void setSymbols( List<GradingSchemaSymbol> symbols )
  {
    _symbols = symbols;
  }

  /**
   * The value shown for a score under this schema's scale type and symbols.
   */
  public String getSchemaValue( Double score, double pointsPossible )
  {
    return getScaleType().getSchemaValue( score, pointsPossible, _symbols );
  }

  public String getSchemaValue( Double score, double pointsPossible, BbLocale bbLocale )
  {
    return getScaleType().getSchemaValue( score, pointsPossible, _symbols, bbLocale );
  }

  /**
   * The score for a value entered under this schema; null where the value does not parse.
   */
  public Double getScore( String value, double pointsPossible )
  {
    return getScaleType().getScore( value, pointsPossible, _symbols );
  }
}
