package blackboard.platform.evidencearea.service;

import blackboard.persist.PersistenceException;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;

import java.io.Serializable;

/**
 * Per-area display data; the counts and submission context are plain values filled by the caller.
 */
public class EvidenceAreaView implements Serializable
{
  /**
   * Changing this value makes previously serialized instances fail to deserialize.
   */
  private static final long serialVersionUID = 3497964790949622291L;
  private EvidenceArea _evidenceArea;
  private int _portfolioCount;
  private int _reviewCount;
  private int _submissionCount;
  private String _submissionContext;
  private int _readCount;

  /**
   * @return the evidence area
   */
  public EvidenceArea getEvidenceArea()
  {
    return _evidenceArea;
  }

  /**
   * @param ea the evidence area to set
   */
  public void setEvidenceArea(EvidenceArea ea)
  {
    _evidenceArea = ea;
  }

  /**
   * @return live indicator
   */
  public boolean getIsLive()
  {
    // An area with no parent is always live. An area with a parent stays live until it is
    // submitted. Requires the evidence area to be set first.
    if(_evidenceArea.getParentId() == null)
      return true;

    if(_evidenceArea.isSubmitted()) return false;

    return true;
  }

  public String getSubmittedValue()
  {
    if(getIsLive())
    {
      return LocalizationUtil.getBundleString("portfolio", "contentpicker.label.live.submission.label");
    }
    else
    {
      // Reached only for a submitted area with a parent; its submitted date is formatted in the
      // current locale.
      return LocaleManagerFactory.getInstance().getLocale().formatDate(_evidenceArea.getSubmittedDate().getTime());
    }
  }

  /**
   * @return the portfolioCount
   */
  public int getPortfolioCount()
  {
    return _portfolioCount;
  }

  /**
   * @param portfolioCount the portfolioCount to set
   */
  public void setPortfolioCount(int portfolioCount)
  {
    _portfolioCount = portfolioCount;
  }

  /**
   * @return the reviewCount
   */
  public int getReviewCount()
  {
    return _reviewCount;
  }

  /**
   * @param reviewCount the reviewCount to set
   */
  public void setReviewCount(int reviewCount)
  {
    _reviewCount = reviewCount;
  }

  /**
   * @return the submissionCount
   */
  public int getSubmissionCount()
  {
    return _submissionCount;
  }

  /**
   * @param submissionCount the submissionCount to set
   */
  public void setSubmissionCount(int submissionCount)
  {
    _submissionCount = submissionCount;
  }

  /**
   * @return the submissionContext
   */
  public String getSubmissionContext()
  {
    return _submissionContext;
  }

  /**
   * @param submissionContext the submissionContext to set
   */
  public void setSubmissionContext(String submissionContext)
  {
    _submissionContext = submissionContext;
  }

  /**
   * @return String
   */
  public String getSubmittedDate()
  {
    // Returns an empty string rather than a formatted value when the area has no submitted date.
    if(_evidenceArea.getSubmittedDate() == null)
      return "";

    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    return locale.formatDateTime(_evidenceArea.getSubmittedDate().getTime(), BbLocale.Date.MEDIUM, BbLocale.Time.MEDIUM);
  }

  /**
   * @return the read count of the Evidence Area
   */
  public int getReadCount()
  {
    return _readCount;
  }

  /**
   * @param count the read count to set
   */
  public void setReadCount(int count)
  {
    _readCount = count;
  }
  
  /**
   * Is current user allowed to submit the Evidence Area.
   * 
   * @return boolean
   */
  public boolean isSubmissionAllowed()
  {
    // A persistence failure is logged and treated as not allowed, so callers always get a boolean
    // and never an exception.
    try
    {
      EvidenceAreaManager manager = EvidenceAreaManagerFactory.getInstance();
      return manager.isSubmissionAllowed(_evidenceArea);
    }
    catch (PersistenceException e)
    {
      LogServiceFactory.getInstance().logError("Unexpected exception", e);
      return false;
    }
  }
  
}
