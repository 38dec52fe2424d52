package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.data.SequenceMapData;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * PortfolioTemplate wraps information on a standard porfolio template.
 * 
 * @see blackboard.platform.portfolio.PortfolioTemplateDef
 */
public class PortfolioTemplate implements Identifiable, SequenceMapData
{
  /** Definition of this data type */
  public static final DataType DATA_TYPE = new DataType(PortfolioTemplate.class);

  // * * * Instance fields

  /** The portfolio template id */
  private Id _id = Id.UNSET_ID;

  /** The portfolio work context id */
  private Id _workContextId = Id.UNSET_ID;

  /** The portfolio style id */
  private Id _portfolioStyleId = Id.UNSET_ID;

  /** Created date */
  private Calendar _createdDate = null;

  /** Last modified date */
  private Calendar _modifiedDate = null;

  /** The portfolio title */
  private String _title = null;
  
  /** The portfolio name */
  private String _name = null;

  /** The Portfolio description */
  private String _description = null;

  /** The Portfolio instructions */
  private String _instructions = null;

  /** Availability indicator */
  private boolean _available = false;

  /** Customize indicator */
  private boolean _pageCustomizable = false;

  /** Comment allowed indicator */
  private boolean _commentAllowed = false;
  
  /** Tag status style string. */
  private String _tagstatusstyle = null;
  
  /** Tag status build string. */
  private String _tagstatusbuild = null;
  
  /** Tag status benchmark string. */
  private String _tagstatusbenchmark = null;
  
  /** Tag status rubric string. */
  private String _tagstatusrubric = null;
  
  /** Tag status settings string. */
  private String _tagstatussettings = null;
 

  /**
   * {@inheritDoc}
   */
  public DataType getDataType()
  {
    // The same DataType instance is returned for every PortfolioTemplate.
    return DATA_TYPE;
  }

  /**
   * @return the available
   */
  public boolean isAvailable()
  {
    // All boolean flags on a new template default to false, so a template starts unavailable.
    return _available;
  }

  /**
   * @param available
   *          the available to set
   */
  public void setAvailable(boolean available)
  {
    _available = available;
  }

  /**
   * @return the workContextId
   */
  public Id getWorkContextId()
  {
    // Starts as Id.UNSET_ID until a work context is assigned.
    return _workContextId;
  }

  /**
   * @param workContextId
   *          the workContextId to set
   */
  public void setWorkContextId(Id workContextId)
  {
    _workContextId = workContextId;
  }

  /**
   * @return the commentAllowed
   */
  public boolean isCommentAllowed()
  {
    return _commentAllowed;
  }

  /**
   * @param commentAllowed
   *          the commentAllowed to set
   */
  public void setCommentAllowed(boolean commentAllowed)
  {
    _commentAllowed = commentAllowed;
  }

  /**
   * @return the createdDate
   */
  public Calendar getCreatedDate()
  {
    // Null until set. No date is filled in automatically.
    return _createdDate;
  }

  /**
   * @param createdDate
   *          the createdDate to set
   */
  public void setCreatedDate(Calendar createdDate)
  {
    this._createdDate = createdDate;
  }

  /**
   * @return the description
   */
  public String getDescription()
  {
    return _description;
  }

  /**
   * @param description
   *          the description to set
   */
  public void setDescription(String description)
  {
    this._description = description;
  }

  /**
   * {@inheritDoc}
   */
  public Id getId()
  {
    return _id;
  }

  /**
   * {@inheritDoc}
   */
  public void setId(Id id)
  {
    _id = id;
  }

  /**
   * {@inheritDoc}
   */
  public String getStringId()
  {
    // Derived from getId on each call. With the default Id.UNSET_ID it returns that id's external
    // string, and it needs a non-null id.
    return getId().getExternalString();
  }
  
  /**
   * @return the instructions
   */
  public String getInstructions()
  {
    // Null until set, like every string field of this class.
    return _instructions;
  }

  /**
   * @param instructions
   *          the instructions to set
   */
  public void setInstructions(String instructions)
  {
    this._instructions = instructions;
  }

  /**
   * @return the modifiedDate
   */
  public Calendar getModifiedDate()
  {
    return _modifiedDate;
  }

  /**
   * @param modifiedDate
   *          the modifiedDate to set
   */
  public void setModifiedDate(Calendar modifiedDate)
  {
    this._modifiedDate = modifiedDate;
  }

  /**
   * @return the name
   */
  public String getName()
  {
    return _name;
  }

  /**
   * @param name
   *          the name to set
   */
  public void setName(String name)
  {
    this._name = name;
  }

  /**
   * @return the pageCustomizable
   */
  public boolean isPageCustomizable()
  {
    // Defaults to false.
    return _pageCustomizable;
  }

  /**
   * @param pageCustomizable
   *          the pageCustomizable to set
   */
  public void setPageCustomizable(boolean pageCustomizable)
  {
    this._pageCustomizable = pageCustomizable;
  }

  /**
   * Gets the portfolio style id
   * @return thw portfolio style id
   */
  public Id getPortfolioStyleId()
  {
    // Starts as Id.UNSET_ID until a style is linked.
    return _portfolioStyleId;
  }

  /**
   * Sets the portfolio style id
   * @param portfolioStyleId
   *          the porfolio style id to set
   */
  public void setPortfolioStyleId(Id portfolioStyleId)
  {
    _portfolioStyleId = portfolioStyleId;
  }

  /**
   * @return the title
   */
  public String getTitle()
  {
    return _title;
  }

  /**
   * @param title
   *          the title to set
   */
  public void setTitle(String title)
  {
    this._title = title;
  }

  /**
   * Gets the tag status style string.
   * @return the tag status style string.
   */
  public String getTagStatusStyle()
  {
    // Stored and returned unchanged. Null on a new template.
    return _tagstatusstyle;
  }

  /**
   * Sets the tag status style string.
   * @param tagstatusstyle
   */
  public void setTagStatusStyle(String tagstatusstyle)
  {
    this._tagstatusstyle = tagstatusstyle;
  }

  /**
   * Gets the tag status build string.
   * @return the tag status build string.
   */
  public String getTagStatusBuild()
  {
    return _tagstatusbuild;
  }

  /**
   * Sets the tag status build string.
   * @param tagstatusbuild
   */
  public void setTagStatusBuild(String tagstatusbuild)
  {
    this._tagstatusbuild = tagstatusbuild;
  }

  /**
   * Gets the tag status benchmark string.
   * @return the tag status benchmark string.
   */
  public String getTagStatusBenchmark()
  {
    return _tagstatusbenchmark;
  }

  /**
   * Sets the tag status benchmark string.
   * @param tagstatusbenchmark
   */
  public void setTagStatusBenchmark(String tagstatusbenchmark)
  {
    this._tagstatusbenchmark = tagstatusbenchmark;
  }

  /**
   * @return the tag status rubric string
   */
  public String getTagStatusRubric()
  {
    return _tagstatusrubric;
  }

  /**
   * @param tagstatusrubric the tag status rubric string to set
   */
  public void setTagStatusRubric(String tagstatusrubric)
  {
    this._tagstatusrubric = tagstatusrubric;
  }

  /**
   * Gets the tag status settings string.
   * @return the tag status settings string.
   */
  public String getTagStatusSettings()
  {
    return _tagstatussettings;
  }

  /**
   * Sets the tag status settings string.
   * @param tagstatussettings
   */
  public void setTagStatusSettings(String tagstatussettings)
  {
    this._tagstatussettings = tagstatussettings;
  }
  
}
