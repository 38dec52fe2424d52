/*
 * Holds the display values for one portfolio row in a list, as a mutable bean with no validation.
 * PortfolioViewQuery.processRow fills it from a union of owned portfolios and legacy portfolios,
 * and PortfolioSubmissionSearch fills in a submission's name, submitted date, context, id, and
 * read and review counts. The String-returning getters turn stored values into display text: the
 * type becomes its enum name or a localized label, and the submitted date is formatted as the
 * current locale's medium date and time.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;

import java.util.Calendar;

/**
 * <p>Portfolio view for Portfolios and Portfolio Templates</p>
 * 
 * <p>A Portfolio View represents either a legacy Portfolio or a Portfolio Template that has been Published,
 * the owner/author, title, submission date and state are taken from Portfolio/Portfolio Template.
 * <br>It also holds the count of Comments for the specific object.
 *
 */
public class PortfolioView
{

  /**
   * The type decides which label getType returns; PortfolioViewQuery sets LEGACY for legacy rows
   * and sets BASIC or EVAL for other rows from their basic flag.
   */
  public static enum Type {
    LEGACY_PORTFOLIO, EVAL_PORTFOLIO, BASIC_PORTFOLIO
  };

  private Type _type;

  private String _name;

  private String _owner;

  private String _description;

  /**
   * Kept as text because PortfolioViewQuery copies the count column with getString.
   */
  private String _commentCount;

  private String _submissionContext;

  private boolean _availabile;

  private java.util.Calendar _submittedDate;

  /**
   * Left at 0 when nothing sets it, and JDBC getInt also returns 0 for a NULL column, so legacy
   * rows from PortfolioViewQuery read as 0 here.
   */
  private int _reviewCount;

  private int _readCount;
  
  /**
   * Null for legacy rows, because their submission_cnt column is NULL and is read with getString.
   */
  private String _submissionCount;

  private Id _responseId;

  private Id _portfolioId;

  private Id _portfolioTemplateId;

  /**
   * Defaults to true until a query sets it; legacy rows from PortfolioViewQuery always carry 'Y'
   * for this flag.
   */
  private boolean _isCommentEnabled = true;

  public String getSubmissionContext()
  {
    return _submissionContext;
  }

  public void setSubmissionContext(String submissionContext)
  {
    this._submissionContext = submissionContext;
  }

  public String getTypeStr()
  {
    // Returns an empty string rather than null when no type is set, so the result can be compared
    // directly with getBasicType, getLegacyType or getEvalType.
    return (_type != null) ? _type.name() : "";
  }

  public String getBasicType()
  {
    return PortfolioView.Type.BASIC_PORTFOLIO.name();
  }

  public String getLegacyType()
  {
    return PortfolioView.Type.LEGACY_PORTFOLIO.name();
  }

  public String getEvalType()
  {
    return PortfolioView.Type.EVAL_PORTFOLIO.name();
  }

  public String getSubmittedDateStr()
  {
    if(_submittedDate == null)
    {
      return "";
    }
    else
    {
      // The locale is looked up on each call rather than stored, so the text follows whatever
      // locale is current when the view is rendered.
      BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
      return locale.formatDateTime(_submittedDate.getTime(), BbLocale.Date.MEDIUM, BbLocale.Time.MEDIUM);
    }
  }

  public java.util.Calendar getSubmittedDate()
  {
    return _submittedDate;
  }

  public void setSubmittedDate(java.util.Calendar submittedDate)
  {
    this._submittedDate = submittedDate;
  }

  public String getName()
  {
    return _name;
  }

  public void setName( final String _name )
  {
    this._name = _name;
  }

  public String getOwner()
  {
    return _owner;
  }

  public void setOwner( final String owner )
  {
    this._owner = owner;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription( final String _description )
  {
    this._description = _description;
  }

  /**
   * Return the DB sequence-based id of the portfolio.
   */
  public Id getPortfolioId()
  {
    return _portfolioId;
  }

  /**
   * Return the external id of the portfolio. Note that this may throw a number format exception if non-numeric internal sequence IDs
   * were found.
   */
  public String getExternalPortfolioId() throws NumberFormatException
  {
    // Throws NullPointerException if no portfolio id has been set.
    return _portfolioId.toExternalString();
  }

  public void setPortfolioId( final Id portfolioId )
  {
    this._portfolioId = portfolioId;
  }

  public Type getTypeEnum()
  {
    return _type;
  }

  public void setTypeEnum(Type type)
  {
    this._type = type;
  }

  public String getType()
  {
    if (_type == Type.BASIC_PORTFOLIO)
    {
      return LocalizationUtil.getBundleString("cs_portfolios", "myportfolio.type.basic");
    }
    else if (_type == Type.EVAL_PORTFOLIO)
    {
      return LocalizationUtil.getBundleString("cs_portfolios", "myportfolio.type.eval");
    }
    else if (_type == Type.LEGACY_PORTFOLIO)
    {
      return LocalizationUtil.getBundleString("cs_portfolios", "myportfolio.type.legacy");
    }
    else
    {
      // Returns null when no type has been set.
      return null;
    }
  }

  public void setType(String type)
  {
    // Type.valueOf needs an exact constant name such as "BASIC_PORTFOLIO"; any other text throws
    // IllegalArgumentException, and null throws NullPointerException.
    this._type = Type.valueOf(type);
  }

  public boolean getAvailabile()
  {
    return _availabile;
  }

  public void setAvailabile( final boolean _availability )
  {
    this._availabile = _availability;
  }

  public String getCommentCount()
  {
    return _commentCount;
  }

  public void setCommentCount( final String _count )
  {
    this._commentCount = _count;
  }

  public int getReviewCount()
  {
    return _reviewCount;
  }

  public void setReviewCount(int count)
  {
    _reviewCount = count;
  }

  public int getReadCount()
  {
    return _readCount;
  }

  public void setReadCount(int count)
  {
    _readCount = count;
  }

  public String getSubmissionCount()
  {
    return _submissionCount;
  }

  public void setSubmissionCount(String submissionCount)
  {
    this._submissionCount = submissionCount;
  }

  public void setResponseId(Id responseId)
  {
    this._responseId = responseId;
  }

  public Id getResponseId()
  {
    return _responseId;
  }

  public Id getPortfolioTemplateId()
  {
    return _portfolioTemplateId;
  }

  public void setPortfolioTemplateId(Id _portfolioTemplateId)
  {
    this._portfolioTemplateId = _portfolioTemplateId;
  }

  /**
    * Set the isCommentEnabled of the PortfolioView
    *
    */
  public void setCommentEnabled(boolean isCommentEnabled)
  {
    this._isCommentEnabled = isCommentEnabled;
  }

  /**
    * Get the isCommentEnabled of the PortfolioView
    *
    */
  public boolean isCommentEnabled()
  {
    return this._isCommentEnabled;
  }


}
