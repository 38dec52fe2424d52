package blackboard.platform.term;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.data.datasource.DataSource;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;

import java.util.Calendar;

/**
 * Represents a single Term.
 */

@Table(value="term")
public class Term extends AbstractIdentifiable
{

  public static final DataType DATA_TYPE = new DataType(Term.class);
  public static final String VIEW_TERM_ENTITLEMENT = "system.term.VIEW";
  public static final String MODIFY_TERM_ENTITLEMENT = "system.term.MODIFY";

  /**
   * The codes here must match each constant's value, in the same order: C, R, D.
   */
  @EnumValueMapping(values = {"C", "R", "D"})
  public static enum TermDuration
  {
    CONTINUOUS("C"),
    DATE_RANGE("R"),
    FIXED_NUM_DAYS("D");

    TermDuration(String value)
    {
      this.value = value;
    }

    private final String value;

    public String getValue()
    {
      return value;
    }

    // Returns null for an unknown code and for null input. Each constant's value is non-null, so
    // equals simply fails on null.
    public static TermDuration fromValue(String d)
    {
      for (TermDuration s : TermDuration.values())
      {
        if (s.getValue().equals(d))
        {
          return s;
        }
      }

      return null;

    }
  }

  /**
   * Class constructor.
   */
  public Term()
  {
  }

  /**
   * Get the external description text.
   *
   * @return The external description of this Term.
   */
  public FormattedText getDescription()
  {
    return _description;
  }

  /**
   * Sets the external description for this Term.
   *
   * @param description The desired description of this Term.
   */
  public void setDescription(FormattedText description)
  {
    _description = description;
  }

  /**
   * Get the source of the external id.
   *
   * @return String representation of the external source.
   */
  public String getSourcedidSource()
  {
    return _sourcedidSource;
  }

  /**
   * Set the external source id.
   *
   * @param sourcedidSource string value for the external idSource.
   */
  public void setSourcedidSource(String sourcedidSource)
  {
    _sourcedidSource = sourcedidSource;
  }

  /**
   * Get the source ID.
   *
   * @return The source ID of this Term.
   */
  public String getSourcedidId()
  {
    return _sourcedidId;
  }

  /**
   * Set the source ID of this Term.
   *
   * @param sourcedidId The desired source ID of this Term.
   */
  public void setSourcedidId(String sourcedidId)
  {
    _sourcedidId = sourcedidId;
  }

  public Id getDataSrcId()
  {
    return _dataSrcId;
  }

  public void setDataSrcId(Id dsId)
  {
    _dataSrcId = dsId;
  }

  public TermDuration getDuration()
  {
    return _duration;
  }

  public void setDuration(TermDuration duration)
  {
    _duration = duration;
  }

  public Calendar getStartDate()
  {
    return _startDate;
  }

  public void setStartDate(Calendar startDate)
  {
    _startDate = startDate;
  }

  public Calendar getEndDate()
  {
    return _endDate;
  }

  /**
   * Gets a string representation of the start date using the default LongDateFormat for the current LocaleManagerFactory locale
   * @return the start date in the format for the user's locale
   */
  public String getDisplayStartDate()
  {
    // Returns an empty string rather than null, so getDurationDisplayString can still build its
    // range text. The locale is read from LocaleManagerFactory on each call.
    if(_startDate == null)
    {
      return "";
    }
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    return locale.formatDate(_startDate.getTime(), BbLocale.Date.LONG);
  }

  public String getDisplayEndDate()
  {
    if(_endDate == null)
    {
      return "";
    }
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    return locale.formatDate(_endDate.getTime(), BbLocale.Date.LONG);
  }

  public void setEndDate(Calendar endDate)
  {
    _endDate = endDate;
  }

  /**
   * The column can be null, and it reads as 0 when unset. For example, a CONTINUOUS term loaded
   * without days_of_use reports 0.
   */
  public int getDaysOfUse()
  {
    return _daysOfUse == null ? 0 : _daysOfUse;
  }

  /**
   * Autoboxed into the nullable field. Once it has been set through this method it cannot go back
   * to null.
   */
  public void setDaysOfUse(int daysOfUse)
  {
    _daysOfUse = daysOfUse;
  }

  public int getRowStatus()
  {
    return _rowStatus;
  }

  public void setRowStatus(int rowStatus)
  {
    _rowStatus = rowStatus;
  }

  public boolean isAvailable()
  {
    return _isAvailable;
  }

  /**
   * Reads the same flag as isAvailable.
   */
  public boolean getIsAvailable()
  {
    return _isAvailable;
  }

  public void setIsAvailable(boolean isAvailable)
  {
    _isAvailable = isAvailable;
  }

  /**
   * Not a mapped column. Only TermDAO.loadTerms fills it, from its course-count query, and it
   * stays 0 otherwise.
   */
  public void setCoursesPerTerm(int coursePerTerm)
  {
    _coursesPerTerm = coursePerTerm;
  }

  public int getCoursesPerTerm()
  {
    return _coursesPerTerm;
  }

  /**
   * Collects every failure into one exception instead of stopping at the first, and throws only if
   * at least one warning was added. Dates are required whatever the duration.
   */
  public void validate() throws ValidationException
  {
    ValidationException ve = null;
    if( getSourcedidId() == null )
    {
      if( ve == null )
      {
        ve = new ValidationException();
      }
      ve.addWarning(new ValidationWarning("Required field not set", "identifier must be set."));
    }
    if (getName() == null)
    {
      if (ve == null)
      {
        ve = new ValidationException();
      }
      ve.addWarning(new ValidationWarning("Required field not set", "title must be set."));
    }
    Calendar startDate = getStartDate();
    Calendar endDate = getEndDate();

    // after is strict, so equal start and end instants fail, and so does an end that comes before
    // the start.
    if(startDate == null || endDate == null || !endDate.after(startDate))
    {
      if(ve == null)
      {
        ve = new ValidationException();
      }
      ve.addWarning(new ValidationWarning("Required field not set", "start and end dates must be set and start date must occur before end date."));

    }
    if(ve != null && ve.getWarnings().size() > 0)
    {
      throw ve;
    }
  }

  public void setName(String name)
  {
    _name = name;
  }

  public String getName()
  {
    return _name;
  }
  
  // alias for setName
  public void setTitle(String title)
  {
    setName(title);
  }
  
  // alias for getName
  public String getTitle()
  {
    return getName();
  }

  /**
   * Duration must be non-null. Every value other than CONTINUOUS and FIXED_NUM_DAYS falls through
   * to the date-range text, where a missing date shows as an empty string.
   */
  public String getDurationDisplayString()
  {

    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("term");

    Term.TermDuration duration = getDuration();

    if (duration.equals(TermDuration.CONTINUOUS))
    {
      return bundle.getString("display.term.continuous");
    }
    else if (duration.equals(TermDuration.FIXED_NUM_DAYS))
    {
      // The count is passed as a string argument, so an unset value shows as "0".
      return bundle.getString("display.term.number.days", ""+ getDaysOfUse());
    }

    return bundle.getString("display.term.date.range", getDisplayStartDate(),
        getDisplayEndDate());
  }

  /**
   * Returns the display string of the data source (if one is set using {@link Term#setDisplayDataSource(String)})
   * @return display string of the data source or null if none has been set
   */
  public String getDisplayDataSource()
  {
    return _displayDataSource;
  }

  /**
   * Sets the data source display string
   * @param displayDataSource a display string
   */
  public void setDisplayDataSource(String displayDataSource)
  {
    _displayDataSource = displayDataSource;
  }

  @Column(value = "name", multiByte=true)
  private String _name;

  /**
   * The text and its format type are stored in two columns. The text goes in a LOB column.
   */
  @Column(value = { "description", "description_format_type" }, multiByte=true, lob=true)
  private FormattedText _description;

  @Column(value = "sourcedid_source", multiByte=true)
  private String _sourcedidSource;

  @Column(value = "sourcedid_id", multiByte=true)
  private String _sourcedidId;

  /**
   * Marked UpdateUse(Use.None), so updates of this Term are not meant to write this column.
   */
  @Column(value = "data_src_pk1")
  @RefersTo(DataSource.class)
  @UpdateUse(Use.None)
  private Id _dataSrcId;

  /**
   * New terms start as CONTINUOUS. TermDAO.loadTerms can replace this with null when the stored
   * code is empty.
   */
  @Column(value = "duration")
  private TermDuration _duration = TermDuration.CONTINUOUS;

  @Column(value = "start_date")
  private Calendar _startDate;

  @Column(value = "end_date")
  private Calendar _endDate;

  @Column(value = "days_of_use")
  private Integer _daysOfUse;

  @Column(value = "row_status")
  private int _rowStatus;

  @Column(value="available_ind")
  private boolean _isAvailable;


  /**
   * Not persisted. It is set only by TermDAO.loadTerms.
   */
  private int _coursesPerTerm;

  /**
   * Display-only and never persisted. It stays null until setDisplayDataSource is called.
   */
  private String _displayDataSource;


}
