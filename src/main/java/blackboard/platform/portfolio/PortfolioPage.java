package blackboard.platform.portfolio;

import blackboard.base.FormattedText;
import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * A portfolio page item.  Lives in a collection of other portfolio page items in a portfolio
 */
public class PortfolioPage implements Identifiable
{

  
	/**
	 * Static variables / methods required to implement Identifiable
	 */
   public static final DataType DATA_TYPE = new DataType(PortfolioPage.class);
   
   /**
    * Starts as null, while the portfolio and template Ids are set to UNSET_ID by the constructor.
    */
   private Id _id = null;
   
   private Calendar _createdDate = null;
   private Calendar _modifiedDate = null;
   
   private Id _portfolioId = null;

   private Id _portfolioPageTemplateId = null;

   
   private String _title = null;
   private String _description = null;
   /**
    * A boxed Integer with no default, so it stays null until a setDisplayOrder overload runs.
    */
   private Integer _displayOrder;
   
   private boolean _headerInd = false;
   private boolean _footerInd = false;
   
   private FormattedText _header = null;
   private FormattedText _footer = null;
   
   /**
    * Constructor
    */
   public PortfolioPage()
   {
     // Set default values for the portfolioId and portfolioPageTemplateId to Id.UNSET_ID
     setPortfolioId(Id.UNSET_ID);
     // Both references start unset, so a new page belongs to no portfolio and no template until
     // they are assigned.
     setPortfolioPageTemplateId(Id.UNSET_ID);
   }
   

   /*
    * (non-Javadoc)
    * 
    * @see blackboard.data.Identifiable#getId()
    */
   public Id getId()
   {
      return _id;
   }

   /*
    * (non-Javadoc)
    * 
    * @see blackboard.data.Identifiable#setId(blackboard.persist.Id)
    */
   public void setId(Id id)
   {
      _id = id;
   }
   
   /**
    * @param displayOrder
    *           The number of the page in the portfolio
    */
   public void setDisplayOrder (Integer displayOrder)
   {
      // This overload accepts null, which getDisplayOrder cannot unbox.
      _displayOrder = displayOrder;
   }
   
   /**
    * @return
    *        The date the page was created
    */
   public Calendar getCreatedDate()
   {
      return _createdDate;
   }

   /**
    * @param dtcreated
    *           The date the page was created
    */
   public void setCreatedDate(Calendar dtcreated)
   {
      _createdDate = dtcreated;
   }
   
   /**
    * @return
    *      The date the page was last modified
    */
   public Calendar getModifiedDate()
   {
      return _modifiedDate;
   }

   /**
    * @param dtmodified
    *           The date the page was last modified
    */
   public void setModifiedDate(Calendar dtmodified)
   {
      _modifiedDate = dtmodified;
   }
   
   /**
    * @return
    *      The ID of the portfolio page template this page was based on
    */
   public Id getPortfolioPageTemplateId()
   {
      return _portfolioPageTemplateId;
   }

   /**
    * @param portfolioPageTemplateId
    *           The ID of the portfolio page template this page was based on
    */
   public void setPortfolioPageTemplateId(Id portfolioPageTemplateId)
   {
      _portfolioPageTemplateId = portfolioPageTemplateId;
   }
   
   /**
    * @return
    *     The ID of the portfolio of this page is a member of
    */
   public Id getPortfolioId()
   {
      return _portfolioId;
   }

   /**
    * @param portfolioId
    *           The ID of the portfolio this page is a member of
    */
   public void setPortfolioId(Id portfolioId)
   {
      _portfolioId = portfolioId;
   }
   
   /**
    * @return
    *     The title of this page
    */
   public String getTitle()
   {
      return _title;
   }

   /**
    * @param title
    *           The title of this page
    */
   public void setTitle(String title)
   {
      _title = title;
   }
   
   /**
    * @return
    *     The description of this page
    */
   public String getDescription()
   {
      return _description;
   }

   /**
    * @param description
    *           The description of this page
    */
   public void setDescription(String description)
   {
      _description = description;
   }
   
   /**
    * @return
    *     The position this page appears withing its parent portfolio
    */
   public int getDisplayOrder()
   {
      // Unboxes _displayOrder, so this throws NullPointerException if no value was set or null was
      // passed to the Integer overload.
      return _displayOrder;
   }

   /**
    * @param displayOrder
    *           The position this page appears withing its parent portfolio
    */
   public void setDisplayOrder(int displayOrder)
   {
      // Autoboxes the int, so after this call getDisplayOrder always succeeds.
      _displayOrder = displayOrder;
   }
   
   /**
   * @return
   *    Indicates if page contains a footer
   */
  public boolean getFooterInd()
  {
   // The indicator and the footer text are stored separately; setting one does not change the
   // other.
   return _footerInd;
  }
  
  /**
   * @param ind
   *        Indicates if the page contains a footer
   */
  public void setFooterInd(boolean ind)
  {
   _footerInd = ind;
  }
  
  /**
   * @return
   *        The footer of the page
   */
  public FormattedText getFooter()
  {
   return _footer;
  }
  
  /**
   * @param footer
   *        The footer of the page
   */
  public void setFooter(FormattedText footer)
  {
   _footer = footer;
  }
  
  /**
  *
  * @return
  *      Indicates if page contains a header
  */
 public boolean getHeaderInd()
 {
  // The indicator and the header text are stored separately; setting one does not change the
  // other.
  return _headerInd;
 }
 
 /**
  * @param ind
  *        Indicates if the page contains a header
  */
 public void setHeaderInd(boolean ind)
 {
  _headerInd = ind;
 }
 
 /**
  * @return
  *        The header of the page
  */
 public FormattedText getHeader()
 {
  return _header;
 }
 
 /**
  * @param header
  *        The header of the page
  */
 public void setHeader(FormattedText header)
 {
  _header = header;
 }
 

	/* (non-Javadoc)
	 * 
	 * @see blackboard.data.Identifiable#getDataType() 
	 */
   public DataType getDataType()
   {
      // Always returns the shared DATA_TYPE instance.
      return DATA_TYPE;
   }

}
