/*
 * Holds one row of the grade history log table, with each annotated field mapped to a column and
 * the item title fields filled in by callers. Each row keeps copies of the graded user's and the
 * modifying user's names, so a row can be shown without loading either user. getScoreInfo chooses
 * a message key from the event key, attempt date, exemption flag, score and deletion flag. The
 * display getters format dates, names and numbers with the locale returned by LocaleManagerFactory
 * on each call, and several getters return empty strings or empty FormattedText where the field is
 * null.
 */
package blackboard.platform.gradebook2;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.security.CourseRole;
import blackboard.platform.validation.constraints.Length;
import blackboard.util.StringUtil;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Represents an entry in the gradebook history table.
 * 
 */
@Table("gradebook_log")
public class GradeHistoryEntry extends AbstractIdentifiable
{
  /**
   * Setting names for the course and organization levels: the base setting plus its override and
   * deletion variants.
   */
  public static final String COURSE_GB_HISTORY_SYSTEM_SETTING = "course_gb_history_setting";
  public static final String COURSE_GB_HISTORY_SYSTEM_SETTING_ALLOW_OVERRIDE = "course_gb_history_setting_override";
  public static final String COURSE_GB_HISTORY_SYSTEM_SETTING_ALLOW_DELETION = "course_gb_history_setting_deletion";
  public static final String ORG_GB_HISTORY_SYSTEM_SETTING = "org_gb_history_setting";
  public static final String ORG_GB_HISTORY_SYSTEM_SETTING_ALLOW_OVERRIDE = "org_gb_history_setting_override";
  public static final String ORG_GB_HISTORY_SYSTEM_SETTING_ALLOW_DELETION = "org_gb_history_setting_deletion";
  /**
   * Event key values stored in the event key column; getScoreInfo appends a non-empty key to its
   * event message prefix.
   */
  public static final String EVENT_KEY_GROUP_SUBMISSION = "grp_submission";
  public static final String EVENT_KEY_GROUP_SUBMIT = "grp_submit";
  public static final String EVENT_KEY_GROUP_SUBMIT_OVERRIDE = "grp_submit_override";
  public static final String EVENT_KEY_REVERT_TO_GROUP_GRADE = "revert_to_grp_grade";
  public static final String EVENT_KEY_GROUP_GRADE_UPDATE = "grp_grade_update";
  public static final String EVENT_KEY_SUBMIT = "submit";
  public static final String EVENT_KEY_QUESTION_REGRADING = "question_regrading";
  public static final String EVENT_KEY_CANVAS_ELEMENT_DROPPED = "canvas_item_dropped";
  public static final String EVENT_KEY_ASSMT_POINTS_CHANGED = "assmt_points_changed";
  public static final String EVENT_FULL_CREDIT_CHANGED = "full_credit_changed";
  public static final String EVENT_KEY_ALL_LOG_CLEARED = "all_log_cleared";
  
  /**
   * An empty event key fails the length test in getScoreInfo, so it takes the same attempt or
   * override branches as a null key.
   */
  public static final String NO_EVENT_KEY = "";
  
  public static final DataType DATA_TYPE = new DataType(GradeHistoryEntry.class);
  
  /**
   * Limit used by both truncation checks, which compare with a strict greater-than: 80 characters
   * is not truncated and 81 is.
   */
  public static final int MAX_COMMENT_LENGTH = 80;

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  @Column("gradebook_main_pk1") @RefersTo(GradableItem.class)
  private Id _gradableItemId;
  @Column("user_pk1") @RefersTo(User.class)
  private Id _userId;
  /**
   * Kept as text so non-numeric grades can be stored; getLocalizedScore formats it as a number
   * only when it parses.
   */
  @Column(value="grade", multiByte=true)
  private String _score;
  @Column(value={"instructor_comments","notes_format_type"}, multiByte=true, lob=true)
  private FormattedText _instructorComment;
  @Column(value={"for_student_comments","feedback_format_type"}, multiByte=true, lob=true)
  private FormattedText _forStudentComment;
  @Column("date_logged")
  private Calendar _dateLogged;
  @Column("attempt_creation")
  private Calendar _attemptCreationDate;
  /**
   * Used by getScoreInfo only when the row has an attempt date but no exemption value and no
   * score.
   */
  @Column("deletion_event_ind")
  private boolean _attemptDeleted;
  @Column("modifier_pk1") @RefersTo(User.class)
  private Id _modifierId;
  @Column("modifier_ipaddress")
  private String _modifierIpAddress;
  /**
   * The modifier's name fields are stored copies; hasModifierData tests only the username field.
   */
  @Column(value="modifier_username", multiByte=true)
  private String _modifierUsername;
  @Column(value="modifier_firstname", multiByte=true)
  private String _modifierFirstname;
  @Column(value="modifier_lastname", multiByte=true)
  private String _modifierLastname;
  @Column(value="modifier_role", multiByte=true) @RefersTo(CourseRole.class)
  private String _modifierRole;
  @Column(value="username", multiByte=true)
  private String _username;
  @Column(value="firstname", multiByte=true)
  private String _firstname;
  @Column(value="lastname", multiByte=true)
  private String _lastname;
  @Column(value="middlename", multiByte=true)
  private String _middleName;
  @Column(value="othername", multiByte=true)
  private String _otherName;
  @Column(value="suffix", multiByte=true)
  private String _suffix;
  @Column(value="title", multiByte=true)
  private String _title;
  @Column(value="event_key", multiByte=false)
  private String _eventKey;
  /**
   * Three states: null means the row is not an exemption event, and true or false records that an
   * exemption was set or cleared.
   */
  @Column("exempt_ind")
  private Boolean _exempt;
  
  /**
   * Has no column mapping, so it stays null unless setItemTitle is called.
   */
  private String _itemTitle;

  private String _itemDisplayTitle;

  public GradeHistoryEntry()
  {
  }
  
  /**
   * Returns a message key, not display text, chosen in this order: a non-empty event key, then
   * rows with no attempt date (overrides), then attempt rows. For example, event key "submit"
   * gives "instructor.grade.history.event.submit". With no event key and no attempt date, a score
   * of "90" gives the override grade key, and a null score gives the override-cleared key.
   */
  public String getScoreInfo()
  {
    if (_eventKey != null && _eventKey.length() > 0) {
      return "instructor.grade.history.event." + _eventKey;
    }
    else if (null == _attemptCreationDate) {
      if (null != _exempt) {
        return _exempt.booleanValue()? "instructor.grade.history.exempted" : "instructor.grade.history.clearedExemption";
      }
      else if (null != _score) {
        return "instructor.grade.history.event.override.grade";
      }
      // Override grade cleared
      else {
        return "instructor.grade.detail.override.grade.cleared";
      }
    }
    else {
      // An exemption value wins over the score, so a row with both reports only the ignored or
      // not-ignored state.
      if (null != _exempt) {
        return _exempt.booleanValue()? "instructor.grade.history.attempt.ignored" : "instructor.grade.history.attempt.notIgnored";
      }
      else if (null != _score) {
        // A score of spaces only is treated as a nulled attempt grade, unlike a null score, which
        // falls through to the deletion and submitted checks.
        if (0 == _score.trim().length()) {
          return "instructor.grade.detail.attempt.grade.nulled";
        }
        else
          return "instructor.grade.history.event.attempt.grade";
      }
      else if (_attemptDeleted) {
        return "instructor.grade.detail.attempt.grade.cleared";
      }
      else {
        return "instructor.grade.detail.attempt.submitted";
      }
    }
  }
  
  /**
   * @return true if the instructor comment is truncated; false otherwise.
   */
  public boolean isInstructorCommentTruncated()
  {
    // Measures the formatted text including any markup, so markup counts toward the 80-character
    // limit.
    return _instructorComment != null && _instructorComment.getFormattedText().length() > MAX_COMMENT_LENGTH;
  }
  
  /**
   * @return true if the for student comment is truncated; false otherwise.
   */
  public boolean isForStudentCommentTruncated()
  {
    return _forStudentComment != null && _forStudentComment.getFormattedText().length() > MAX_COMMENT_LENGTH;
  }
  
  public String getItemDisplayTitle()
  {
    return _itemDisplayTitle;
  }

  public void setItemDisplayTitle(String itemDisplayTitle)
  {
    _itemDisplayTitle = itemDisplayTitle;
  }
  
  public String getItemTitle()
  {
    // Prefers the display title unless it is null or blank; for example, a display title of "  "
    // falls back to the item title.
    return (null != _itemDisplayTitle && _itemDisplayTitle.trim().length() > 0)?
        _itemDisplayTitle : _itemTitle;
  }

  public void setItemTitle(String itemTitle)
  {
    _itemTitle = itemTitle;
  }
  
  public Calendar getRawDate()
  {
    return _dateLogged;
  }
  
  /**
   * @return a formatted String representation of the date this entry was logged.
   */
  public String getDate()
  {
    // Formats date and time at medium length in the current locale.
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    return locale.formatDateTime(_dateLogged.getTime(), BbLocale.Date.MEDIUM, BbLocale.Time.MEDIUM);
  }
  
  public String getFormattedAttemptDate()
  {
    // Returns an empty string for rows with no attempt date, such as override entries, instead of
    // formatting a date.
    if ( null == _attemptCreationDate ) {
      return ""; 
    }
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    return locale.formatDateTime(_attemptCreationDate.getTime(), BbLocale.Date.MEDIUM, BbLocale.Time.MEDIUM);
  }
  
  public boolean hasUserData()
  {
    // Reads the field directly because these name getters do not substitute empty strings.
    return _username != null;
  }

  public boolean hasModifierData()
  {
    // Must test the field rather than getModifierUsername, which turns null into an empty string
    // and would make this always true.
    return _modifierUsername != null;
  }

  public boolean isExemptionEvent()
  {
    // True for both setting and clearing an exemption; only a null value means the row is
    // something else.
    return _exempt != null;
  }

  public Boolean getExempt() 
  {
    return _exempt;
  }

  public void setExempt(Boolean b) {
    _exempt = b;
  }
  
  public Calendar getAttemptCreationDate()
  {
    return _attemptCreationDate;
  }
  
  public void setAttemptCreationDate(Calendar _date)
  {
    _attemptCreationDate = _date;
  }

  public boolean isAttemptDeleted() 
  {
    return _attemptDeleted;
  }

  public void setAttemptDeleted(boolean deleted)
  {
    _attemptDeleted = deleted;
  }

  /**
   * @return the student's username.
   */
  @Length(max=50, message="grade.history.validation.user.name.length")
  public String getUsername()
  {
    return _username;
  }

  public void setUsername(String _username)
  {
    this._username = _username;
  }

  /**
   * @return the student's first name.
   */
  @Length(max=100, message="grade.history.validation.first.name.length")
  public String getFirstname()
  {
    return _firstname;
  }

  public void setFirstname(String _firstname)
  {
    this._firstname = _firstname;
  }

  /**
   * @return the student's last name.
   */
  @Length(max=100, message="grade.history.validation.last.name.length")
  public String getLastname()
  {
    return _lastname;
  }

  public void setLastname(String _lastname)
  {
    this._lastname = _lastname;
  }

  /**
   * @return the user's formatted name.
   */
  public String getFormattedName()
  {
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    // Passes every stored name part to the locale's short name format.
    return locale.formatName(_firstname, _middleName, _lastname, _title, _otherName, _suffix, BbLocale.Name.SHORT);
  }
  
  public Id getUserId()
  {
    return _userId;
  }

  public void setUserId(Id studentId)
  {
    this._userId = studentId;
  }

  public FormattedText getForStudentComment()
  {
    // A null comment is returned as an empty FormattedText
    return ifNullEmptyFormattedText(_forStudentComment);
  }

  public void setForStudentComment(FormattedText forStudentComment)
  {
    this._forStudentComment = forStudentComment;
  }

  public FormattedText getInstructorComment()
  {
    return ifNullEmptyFormattedText(_instructorComment);
  }

  public void setInstructorComment(FormattedText instructorComment)
  {
    this._instructorComment = instructorComment;
  }

  public Id getGradableItemId()
  {
    return _gradableItemId;
  }

  public void setGradableItemId(Id gradableItemId)
  {
    this._gradableItemId = gradableItemId;
  }

  /**
   * @return the modifying user's username.
   */
  @Length(max=50, message="grade.history.validation.modifier.user.name.length")
  public String getModifierUsername()
  {
    // Returns an empty string in place of null, as the other modifier name and address getters do.
    return ifNullEmptyString(_modifierUsername);
  }

  public void setModifierUsername(String modifierUsername)
  {
    this._modifierUsername = modifierUsername;
  }

  /**
   * @return the modifying user's first name.
   */
  @Length(max=100, message="grade.history.validation.modifier.first.name.length")
  public String getModifierFirstname()
  {
    return ifNullEmptyString(_modifierFirstname);
  }

  public void setModifierFirstname(String modifierFirstname)
  {
    this._modifierFirstname = modifierFirstname;
  }

  /**
   * @return the modifying user's last name.
   */
  @Length(max=100, message="grade.history.validation.modifier.last.name.length")
  public String getModifierLastname()
  {
    return ifNullEmptyString(_modifierLastname);
  }

  public void setModifierLastname(String modifierLastname)
  {
    this._modifierLastname = modifierLastname;
  }

  /**
   * @return the modifying user's formatted name.
   */
  public String getModifierFormattedName()
  {
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    // Only first and last names are stored for the modifier, so the other name parts are passed as
    // empty strings.
    return locale.formatName(_modifierFirstname, "", _modifierLastname, "", "", "", BbLocale.Name.SHORT);
  }

  public Id getModifierId()
  {
    return _modifierId;
  }

  public void setModifierId(Id modifierId)
  {
    this._modifierId = modifierId;
  }

  /**
   * @return the modifying user's course role.
   */
  public String getModifierRole()
  {
    return _modifierRole;
  }

  public void setModifierRole(String roleIndentifer)
  {
    this._modifierRole = roleIndentifer;
  }
  
  /**
   * @return the IP address of the modifying user.
   */
  @Length(max=15, message="grade.history.validation.modifier.ipaddress.length")
  public String getModifierIpAddress()
  {
    return ifNullEmptyString(_modifierIpAddress);
  }

  public void setModifierIpAddress(String modifierIpAddress)
  {
    this._modifierIpAddress = modifierIpAddress;
  }
  
  /**
   * Validation limits the stored score text to 32 characters.
   */
  @Length(max=32, message="grade.history.validation.grade.length")
  public String getScore()
  {
    return _score;
  }
  
  /**
   * @return the score as a formatted String
   */
  public String getLocalizedScore()
  {
    // A null or empty score gives an empty string. A numeric score such as "85.5" is formatted in
    // the current locale. Any other text, such as "A", makes parseDouble throw, and the catch
    // returns the raw text.
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();    
    try 
    {
      // The empty check comes first so that null never reaches parseDouble.
      if ( StringUtil.isEmpty(_score) )
      {
        return "";
      }
      return locale.formatNumber( Double.parseDouble( _score ) );
    } 
    catch( Exception e ) 
    {
      return _score; 
    }
  }

  public void setScore(String score)
  {
    this._score = score;
  }

  public Calendar getDateLogged()
  {
    return _dateLogged;
  }

  public void setDateLogged(Calendar dateLogged)
  {
    this._dateLogged = dateLogged;
  }
  
  public String getMiddleName()
  {
    return _middleName;
  }

  public void setMiddleName(String middleName)
  {
    this._middleName = middleName;
  }

  public String getOtherName()
  {
    return _otherName;
  }

  public void setOtherName(String otherName)
  {
    this._otherName = otherName;
  }

  public String getSuffix()
  {
    return _suffix;
  }

  public void setSuffix(String suffix)
  {
    this._suffix = suffix;
  }

  public String getTitle()
  {
    return _title;
  }

  public void setTitle(String title)
  {
    this._title = title;
  }
  
  /**
   * @return the value or an empty String if the value is null.
   */
  private String ifNullEmptyString(String value)
  {
    if ( null != value ) {
      return value;
    }
    else {
      return "";  
    }
  }

  /**
   * Lets comment getters return a usable object when no comment is stored.
   */
  private FormattedText ifNullEmptyFormattedText(FormattedText value)
  {
    if ( null != value ) {
      return value;
    }
    else {
      // A new empty object is built on each call and never stored, so changing it does not change
      // this entry.
      return new FormattedText();  
    }
  }

  @Override
  public String toString()
  {
    // Comments come through their getters, so missing ones print as empty FormattedText, while a
    // missing modifier id or attempt date prints as "<NULL>".
    return getClass().getName() + "@" + Integer.toHexString(hashCode()) + 
        "\n    Id: " + getId().getExternalString() +
        "\n    UserId: " + getUserId().getExternalString() +
        "\n    firstname: " + getFirstname() +
        "\n    middleName: " + getMiddleName() +
        "\n    otherName: " + getOtherName() +
        "\n    suffix: " + getSuffix() +
        "\n    title: " + getTitle() +
        "\n    lastname: " + getLastname() +
        "\n    gradableItemId: " + getGradableItemId() +
        "\n    instructorComment: " + getInstructorComment() +
        "\n    forStudentComment: " + getForStudentComment() +
        "\n    modifierId: " +  (( _modifierId == null )?"<NULL>":_modifierId.getExternalString()) +
        "\n    modifierIpAddress: " + getModifierIpAddress() +
        "\n    attemptCreationDate: " + ((null == _attemptCreationDate)?"<NULL>":
            DateFormat.getInstance().format(_attemptCreationDate.getTime()));
  }

  /**
   * Validation limits event keys to 20 characters.
   */
  @Length(max=20, message="grade.history.validation.entry.key.length")
  public String getEventKey()
  {
    return _eventKey;
  }

  public void setEventKey(String eventKey)
  {
    this._eventKey = eventKey;
  }
}
