package blackboard.data.rubric;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.workctx.WorkContextOwned;

import java.util.Calendar;

/** The Rubric entity description. **/
public class Rubric implements Identifiable, WorkContextOwned
{
  /** DataType value for this class. */
  public static final DataType DATA_TYPE = new DataType(Rubric.class);

  public static final int MIN_NUMBER_OF_ROWS = 1;
  public static final int MIN_NUMBER_OF_COLUMNS = 1;
  public static final int MIN_NUMBER_OF_CELLS = 1;
  public static final int INITIAL_VERSION = 1;
  public static final int TITLE_MAX_CHARS = 255;
  public static final boolean DEFAULT_PUBLIC_IND = false;
  public static final boolean DEFAULT_DELETED_IND = false;
  public static final Status DEFAULT_STATUS = Status.ACTIVE;

  /**
   * Database codes for Type. Type.dbValues lists them in enum declaration order, so reordering
   * either the constants or the array breaks the pairing.
   */
  public static final String NUMERIC_STR = "N";
  public static final String NONNUMERIC_STR = "T";
  public static final String NUMERIC_RANGE_STR = "R";
  public static final String PERCENTAGE_STR = "P";
  public static final String PERCENTAGE_RANGE_STR = "Q";
  
  private Id _parentId = Id.UNSET_ID;
  private Id _id = Id.UNSET_ID;
  private Id _workContextId = Id.UNSET_ID;
  private Id _courseId = Id.UNSET_ID;
  private String _title = "";
  private String _description = "";
  private Type _type = Type.NONNUMERIC;
  private Integer _version = INITIAL_VERSION;
  private Status _status = DEFAULT_STATUS;
  private boolean _public = DEFAULT_PUBLIC_IND;
  private Id _creatorId = Id.UNSET_ID;
  private String _keywords = "";
  private Float _maxValue;
  private Calendar _creationDate;
  private Calendar _lastModifiedDate;
  private String _contact;
  private boolean _deleted = DEFAULT_DELETED_IND;

  /**
   * Relies on the field initialisers: type NONNUMERIC, status ACTIVE, version 1, not public, not
   * deleted, ids unset.
   */
  public Rubric()
  {

  }

  /**
   * Constructs a new rubric instance.
   */
  public Rubric(Id workContextId, Id courseId, String title, String description, Type type, int version, Status status,
      boolean isPublic, Id creatorId, String keywords, Float maxValue, String contact, boolean isDeleted)
  {
    _id = Id.UNSET_ID;
    _workContextId = workContextId;
    _courseId = courseId;
    // Assigned as given, bypassing the trimming and blank check in setTitle. A null here reads
    // back as "" through getTitle.
    _title = title;
    _description = description;
    _type = type;
    _version = version;
    _status = status;
    _public = isPublic;
    _creatorId = creatorId;
    _keywords = keywords;
    _maxValue = maxValue;
    _contact = contact;
    _deleted = isDeleted;
  }
  
  /**
   * Returns the creator id.
   */
  public Id getCreatorId()
  {
    return _creatorId;
  }

  /**
   * Sets the creator id.
   * @param creatorId
   */
  public void setCreatorId(Id creatorId)
  {
    _creatorId = creatorId;
  }

  /**
   * Returns the rubricId.
   * @return Id.
   */
  @Override
  public Id getId()
  {
    return _id;
  }

  /**
   * Sets the id.
   * @param id
   */
  @Override
  public void setId(Id id)
  {
    _id = id;
  }
  
  /**
   * Returns the parent id.
   * @return Id.
   */
  public Id getParentId()
  {
    return _parentId;
  }

  /**
   * Sets the parent id.
   * @param id
   */
  public void setParentId(Id id)
  {
    _parentId = id;
  }

  /**
   * Gets the status.
   * 
   * @return the status.
   */
  public Status getStatus()
  {
    return _status;
  }

  /**
   * Sets the status.
   * 
   * @param status the status to set
   */
  public void setStatus(Status status)
  {
    _status = status;
  }

  /**
   * Returns the type.
   * 
   * @return Type.
   */
  public Type getType()
  {
    return _type;
  }

  /**
   * Sets the rubric type
   * 
   * @param type
   */
  public void setType(Type type)
  {
    _type = type;
  }


  /**
   * Returns true if ratings are associated with points.
   * 
   * @return true if ratings are associated with points.
   */
  public boolean getAllowsPoints()
  {
    // Every type except NONNUMERIC allows points, including the range and percentage types. A
    // rubric built with the default constructor therefore allows none.
    return _type != Type.NONNUMERIC;
  }
  
  /**
   * Gets the workContextId.
   * 
   * @return the workContextId.
   */
  @Override
  public Id getWorkContextId()
  {
    return _workContextId;
  }

  /**
   * Sets the workContextId.
   * 
   * @param workContextId the workContextId to set.
   */
  @Override
  public void setWorkContextId(Id workContextId)
  {
    _workContextId = workContextId;
  }

  /**
   * Gets the courseId.
   * 
   * @return the courseId.
   */
  public Id getCourseId()
  {
    return _courseId;
  }

  /**
   * Sets the courseId.
   * 
   * @param courseId the courseId to set.
   */
  public void setCourseId(Id courseId)
  {
    _courseId = courseId;
  }

  /**
   * Gets the public.
   * 
   * @return the public.
   */
  public boolean getPublic()
  {
    return _public;
  }

  /**
   * Sets the public.
   * 
   * @param isPublic the public to set.
   */
  public void setPublic(boolean isPublic)
  {
    _public = isPublic;
  }

  /**
   * Gets the deleted
   * 
   * @return the deleted
   */
  public boolean getDeleted()
  {
    return _deleted;
  }

  /**
   * Sets the deleted.
   * 
   * @param isDeleted the deleted to set
   */
  public void setDeleted(boolean isDeleted)
  {
    _deleted = isDeleted;
  }
  /**
   * Gets the keywords.
   * 
   * @return the keywords.
   */
  public String getKeywords()
  {
    // Null keywords read back as "". The same holds for description, title and contact name.
    return _keywords == null ? "" : _keywords;
  }

  /**
   * Sets the keywords.
   * 
   * @param keywords the keywords to set.
   */
  public void setKeywords(String keywords)
  {
    _keywords = keywords;
  }

  /**
   * Gets the description.
   * 
   * @return the description.
   */
  public String getDescription()
  {
    return _description == null ? "" : _description;
  }

  /**
   * Sets the description.
   * 
   * @param description the description to set.
   */
  public void setDescription(String description)
  {
    _description = description;
  }

  /**
   * Returns the maxValue.
   * @return the maxValue
   */
  public Float getMaxValue()
  {
    return _maxValue;
  }

  /**
   * Sets the maxValue.
   * @param maxValue the maxValue to set
   */
  public void setMaxValue(Float maxValue)
  {
    _maxValue = maxValue;
  }
  
  /**
   * Gets the title.
   * 
   * @return the title.
   */
  public String getTitle()
  {
    return _title == null ? "" : _title;
  }

  /**
   * Sets the title.
   * 
   * @param title the title to set.
   */
  public void setTitle(String title)
  {
    // A null or all-blank title is ignored and the previous title stays. Otherwise it is stored
    // trimmed, so "  Essay " becomes "Essay". TITLE_MAX_CHARS is not checked here.
    if (title != null && title.trim().length() > 0)
    {
      _title = title.trim();
    }
  }

  /**
   * Gets the contact name.
   * 
   * @return the contact name.
   */
  public String getContactName()
  {
    return _contact == null ? "" : _contact;
  }

  /**
   * Sets the contact name.
   * 
   * @param contact
   */
  public void setContactName(String contact)
  {
    _contact = contact;
  }

  /**
   * Returns the version.
   * @return int
   */
  public int getVersion()
  {
    return _version;
  }

  public void setVersion(int version)
  {
    _version = version;
  }

  /**
   * Returns the creationDate.
   * @return Calendar
   */
  public Calendar getCreationDate()
  {
    return _creationDate;
  }

  /**
   * Sets the creationDate.
   * @param creationDate
   */
  public void setCreationDate(Calendar creationDate)
  {
    _creationDate = creationDate;
  }
  
  /**
   * Returns the lastModifiedDate.
   * @return Calendar
   */
  public Calendar getModifiedDate()
  {
    return _lastModifiedDate;
  }

  /**
   * Sets the lastModifiedDate.
   * @param date
   */
  public void setModifiedDate(Calendar date)
  {
    _lastModifiedDate = date;
  }

  /* (non-Javadoc)
   * @see blackboard.data.Identifiable#getDataType()
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public enum Type 
  {
     NUMERIC,
     NONNUMERIC,
     NUMERIC_RANGE,
     PERCENTAGE,
     PERCENTAGE_RANGE;

     /**
      * Indexed by ordinal: PERCENTAGE has ordinal 3 and maps to "P". New constants must be
      * appended with their code in the same position.
      */
     public static final String dbValues[] = { NUMERIC_STR, NONNUMERIC_STR, NUMERIC_RANGE_STR, PERCENTAGE_STR, PERCENTAGE_RANGE_STR };
  }

  public enum Status
  {
    DRAFT, 
    ACTIVE, 
    INACTIVE;

    /**
     * Indexed by ordinal, as in Type: INACTIVE has ordinal 2 and maps to "I".
     */
    public static final String dbValues[] = { "D","A","I" };
  }

  /**
   * Prepares this instance to be saved as a copy. With link, the copy points back to the source
   * through parentId and keeps its version. Without link, it starts at version 1 with no parent.
   * In both cases it becomes an unsaved, undeleted rubric with no id, work context or creator.
   * Title, type, status, public flag and max value are kept.
   */
  public void resetDataForCopy(boolean link)
  {
    if (link)
    {
      _parentId = _id;
      _courseId = Id.UNSET_ID;
      // Must run before _lastModifiedDate is nulled below, or the linked copy's creation date
      // would be null.
      _creationDate = _lastModifiedDate;
    }
    else
    {
      _parentId = Id.UNSET_ID;
      // Same value as INITIAL_VERSION.
      _version = 1;
      _creationDate = null;
    }

    _id = Id.UNSET_ID;
    _workContextId = Id.UNSET_ID;
    _creatorId = Id.UNSET_ID;
    _lastModifiedDate = null;
    _deleted = false;
  }
}
