package blackboard.platform.rest.content;

import blackboard.platform.gradebook2.GradeHistoryEntry;
import blackboard.platform.rest.documentation.SelfDocumenting;
import blackboard.platform.rest.util.IdTORest;
import blackboard.platform.rest.util.RawText;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * This class represent the name of a user in a score object.  Names can be set or computed based on a user.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class NameTORest extends CoreBaseTORest
{
  private IdTORest _userId;
  private RawText _givenName;
  private RawText _middleName;
  private RawText _otherName;
  private RawText _suffix;
  private RawText _title;
  private RawText _familyName;

  /**
   * The user ID used for this name.
   */
  public IdTORest getUserId()
  {
    return _userId;
  }


  /**
   * given/forename
   */
  public RawText getGivenName()
  {
    return _givenName;
  }


  /**
   * middle
   */
  public RawText getMiddleName()
  {
    return _middleName;
  }


  /**
   * other/nickname
   */
  public RawText getOtherName()
  {
    return _otherName;
  }


  /**
   * e.g, Jr.
   */
  public RawText getSuffix()
  {
    return _suffix;
  }


  /**
   * e.g., Dr.
   */
  public RawText getTitle()
  {
    return _title;
  }


  /**
   * last name or surname
   */
  public RawText getFamilyName()
  {
    return _familyName;
  }

  /**
   * Sample for generated documentation. It fills only the given and family names of a new
   * object, leaving this instance unchanged.
   */
  @Override
  public SelfDocumenting getSampleObject(String sampleType, Integer intention)
  {
    NameTORest sample = new NameTORest();
    sample._givenName = new RawText("first");
    sample._familyName = new RawText("last");
    return sample;
  }

  /**
   * Internal use only!
   */
  public NameTORest()
  {
  }


  /**
   * Internal use only
   *
   * Builds the name of the user who made the given grade history change.
   *
   * @param history The input history. Not null.
   */
  public NameTORest(GradeHistoryEntry history)
  {
    // Only the modifier's id and first and last names are copied. Middle, other, suffix and title
    // stay null and are left out of the JSON by NON_NULL.
    _userId = new IdTORest(history.getModifierId());
    _givenName = new RawText(history.getModifierFirstname());
    _familyName = new RawText(history.getModifierLastname());
  }
}
