/*
 * A mutable view bean for a received portfolio: its owner's names, its title, description, ids,
 * last-modified time and a Type. The text getters turn a null field into an empty string, so pages
 * can render them without null checks. getId instead fails with IllegalStateException while no id
 * is set, and getAssociationId may return null. The four is* checks compare the stored Type by
 * identity, so while no type is set all four return false. getFormattedModifiedDate formats the
 * stored Calendar through the locale manager and returns an empty string when no date is set.
 */
package blackboard.platform.portfolio.service;

import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

import java.util.Calendar;

public class ReceivedPortfolioView
{

  /**
   * The Enum with different types, each with a sort order
   *
   */
  public static enum Type
  {
    /**
     * Higher numbers mean a higher sort order: OUTCOMES_PORTFOLIO is 4 and FOLDER is 1. The enum
     * defines no comparator, so callers must read getSortOrder to use it.
     */
    OUTCOMES_PORTFOLIO(4),
    PERSONAL_PORTFOLIO(3),
    BASIC_PORTFOLIO(2),
    FOLDER(1);

    private Integer _sortOrder;

    Type(Integer sortOrder)
    {
      _sortOrder = sortOrder;
    }

    public Integer getSortOrder()
    {
      return _sortOrder;
    }
  }

  private String _firstName; //First name
  private String _lastName; //Last name
  private String _userName; //User name
  private String _title; //Title of the portfolio
  private Number _id; //Portfolio ID
  private String _description; //Description of the portfolio
  private Number _associationId; //Association ID
  private Calendar _modifiedDate; //Last modified date of the portfolio
  /**
   * Left null by the no-argument constructor until setType is called.
   */
  private Type _type;

  public ReceivedPortfolioView()
  {
  }

  public boolean isPersonalPortfolio()
  {
    return _type == Type.PERSONAL_PORTFOLIO;
  }

  public boolean isOutcomesPortfolio()
  {
    return _type == Type.OUTCOMES_PORTFOLIO;
  }

  public boolean isBasicPortfolio()
  {
    return _type == Type.BASIC_PORTFOLIO;
  }

  public boolean isFolder()
  {
    return _type == Type.FOLDER;
  }

  public Type getType()
  {
    return _type;
  }

  public void setType(Type type)
  {
    this._type = type;
  }

  public String getFirstName()
  {
    return _firstName == null ? "" : _firstName;
  }

  public void setFirstName(String name)
  {
    this._firstName = name;
  }

  public String getLastName()
  {
    return _lastName == null ? "" : _lastName;
  }

  public void setLastName(String name)
  {
    this._lastName = name;
  }

  public String getUserName()
  {
    return _userName == null ? "" : _userName;
  }

  public void setUserName(String name)
  {
    this._userName = name;
  }

  public String getTitle()
  {
    return _title == null ? "" : _title;
  }

  public void setTitle(String name)
  {
    this._title = name;
  }

  public String getDescription()
  {
    return _description == null ? "" : _description;
  }

  public void setDescription(String description)
  {
    this._description = description;
  }

  /**
   * Unlike the other getters there is no fallback value, so callers must call setId before reading
   * the id.
   */
  public Number getId()
  {
    if(_id == null)
      throw new IllegalStateException();

    return _id;
  }

  public void setId(Number id)
  {
    this._id = id;
  }

  public Number getAssociationId()
  {
    return _associationId;
  }

  public void setAssociationId(Number id)
  {
    this._associationId = id;
  }

  public void setModifiedDate(Calendar date)
  {
    _modifiedDate = date;
  }

  public Calendar getModifiedDate()
  {
    return _modifiedDate;
  }

  public String getFormattedModifiedDate()
  {
    if (_modifiedDate == null)
      return "";
    // The Calendar is turned into a Date and formatted with MEDIUM date and MEDIUM time styles.
    return LocaleManagerFactory.getInstance().getLocale().formatDateTime(_modifiedDate.getTime(), BbLocale.Date.MEDIUM, BbLocale.Time.MEDIUM);
  }

}
