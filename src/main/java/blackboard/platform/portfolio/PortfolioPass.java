package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.util.UrlUtil;

import java.util.Calendar;

/**
 * This class represents temporary passes for viewing portfolios.
 * A pass can be password protected and expire on a given date.
 */
public class PortfolioPass implements Identifiable
{

  /**
   * Required
   */
  public static final DataType DATA_TYPE = new DataType(PortfolioPass.class);
	
  /**
   * Unique identifier
   */
  private Id _id = null; 
  
  /**
   * Identifier to the portfolio this pass is given 
   */
  private Id _portfolioId = null;
  
  /**
   * A title describing the pass.
   */
  private String _title = "";
  
  /**
   * List of the email addresses the pass was emailed to.
   */
  private String _emailAddresses = "";
  
  /**
   * Date the pass was last emailed
   */
  private Calendar _sentDate = null;
  
  /**
   * Password to view the portfolio
   */
  private String _password = "";
  
  /**
   * Indicates if the created pass contains a password
   */
  private boolean _passwordInd = false;
  
  /**
   * Date may be comparied to current time to see if the pass has expired or not
   */
  private Calendar _expireDate = null;
  

  /**
   * Null until it is assigned. getUrl needs it to be set.
   */
  public Id getId()
  {
    return _id;
  }
  
  public void setId(Id id)
  {
    _id = id;
  }
  
  /**
   * Always returns the shared DATA_TYPE instance.
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
  
  /**
   * @return
   *    List of the email addresses the ticket was mailed to.
   */
  public String getEmailAddresses()
  {
   // A single string, not a list; the class does not split or check the addresses.
   return _emailAddresses;
  }
  
  /**
   * @param emailAddresses
   *       List of the email addresses the ticket was mailed to.
   */
  public void setEmailAddresses(String emailAddresses)
  {
    _emailAddresses = emailAddresses;
  }
  
  /**
   * @return
   *    Date may be comparied to current time to see if the ticket has expired or not
   */
  public Calendar getExpireDate()
  {
   // Null means no expiry is stored. Nothing in this class compares the date with the current
   // time.
   return _expireDate;
  }
  
  /**
   * @param expireDate
   *      Date may be comparied to current time to see if the ticket has expired or not
   */
  public void setExpireDate(Calendar expireDate)
  {
   _expireDate = expireDate;
  }
  
  
  /**
   * @return
   *    Password, if one created, to view the ticket
   */
  public String getPassword()
  {
   // Starts as an empty string. The password indicator is kept separately and is not derived from
   // this value.
   return _password;
  }
  
  /**
   * @param password
   *       Password, if one created, to view the ticket
   */
  public void setPassword(String password)
  {
    _password = password;
  }
  
  /**
   * @return
   *    Indicates if a password in Password column has been 
   *    supplied to protect the ticket (false=not needed)
   */
  public boolean getPasswordInd()
  {
   // Stored independently of the password, so a caller must keep the two consistent.
   return _passwordInd;
  }
  
  /**
   * @param passwordInd
   *       Indicates if a password in Password column has been 
   *       supplied to protect the ticket (false=not needed)
   */
  public void setPasswordInd(boolean passwordInd)
  {
    _passwordInd = passwordInd;
  }
  
  /**
   * @return
   *    Identifier to the portfolio this pass is given 
   */
  public Id getPortfolioId()
  {
   return _portfolioId;
  }
  
  /**
   * @param portfolioId
   *       Identifier to the portfolio this pass is given 
   */
  public void setPortfolioId(Id portfolioId)
  {
    _portfolioId = portfolioId;
  }
  
  /**
   * @return
   *    Date the ticket was last emailed
   */
  public Calendar getSentDate()
  {
   return _sentDate;
  }
  
  /**
   * @param sentDate
   *      Date the ticket was last emailed
   */
  public void setSentDate(Calendar sentDate)
  {
   _sentDate = sentDate;
  }
  
  
  /**
	 * @return
	 *     The title of the portfolio pass
	 */
   public String getTitle()
	{
		return _title;
	}
	/**
	 * @param title
	 *           The title of the portfolio pass
	 */
	public void setTitle(String title)
	{
		_title = title;
	}
	
	/**
	 * @return
	 *     The url of the portfolio pass
	 */
	public String getUrl()
	{
	   // A URL can only be built for a saved pass that points at a saved portfolio; null or unset
	   // Ids throw IllegalStateException.
	   if ((_id == null) || (!_id.isSet()) || (_portfolioId == null) || (!_portfolioId.isSet()))
      {
         throw new IllegalStateException();
      }
      
      StringBuffer url = new StringBuffer();
      // The template id parameter is left empty; only the portfolio Id and the pass Id are filled
      // in.
      url.append("/webapps/bbcms/execute/portfolio/previewPortfolio?dispatch=viewPortfolio&prtfl_template_id=&prtfl_id=")
         .append(_portfolioId.toExternalString())
         .append("&passId=")
         .append(_id.toExternalString());
   
      // Turns the relative path into a full URL through UrlUtil.
      return UrlUtil.calculateFullUrl(url.toString());
	}
}
