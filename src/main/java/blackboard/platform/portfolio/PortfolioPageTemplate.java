package blackboard.platform.portfolio;

import blackboard.base.FormattedText;
import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * The page definition that portfolio pages are created from. It also holds instructions and a
 * removable flag.
 */
public class PortfolioPageTemplate implements Identifiable
{
   public static final DataType DATA_TYPE = new DataType(PortfolioPageTemplate.class);

   /**
    * Set to UNSET_ID by the constructor, so it is not null after construction.
    */
   private Id _id = null;
	private Calendar _createdDate = null;
	private Calendar _modifiedDate = null;
	private String _title = null;
	private String _description = null;
	private String _instructions = null;
	private FormattedText _footer = null;
	private FormattedText _header = null;
	/**
	 * Header and footer type are plain strings stored next to the FormattedText and are not
	 * checked against it.
	 */
	private String _footerType = null;
	private String _headerType = null;
	private boolean _headerInd = false;
	private boolean _footerInd = false;
	/**
	 * Defaults to 0, so unsorted new templates share the first position.
	 */
	private int _displayOrder = 0;
	/**
	 * Set to UNSET_ID by the constructor, so a new template belongs to no portfolio template.
	 */
	private Id _portfolioTemplateId = null;
	/**
	 * Defaults to false, so a template cannot be removed until setRemovable(true) is called.
	 */
	private boolean _removable = false;
	
	
	/**
	 * Both Ids are replaced with UNSET_ID, so isSet() can be called on them right away.
	 */
	public PortfolioPageTemplate()
	{
		// Initialise the optional fields as unset
		setId(Id.UNSET_ID);
		setPortfolioTemplateId(Id.UNSET_ID);
	}
   
   public Id getId() {
      return _id;
   }
   
   public void setId( Id id ) {
      _id = id;
   }
   

   /**
    * SETTER. Sets footer type
    * 
    * @param footerType
    * 	Footer Type
    */
   public void setFooterType(String footerType)
   {
      _footerType = footerType;
   }

   /**
    * GETTER. Gets footer type
    * 
    * @return String
    * 	Footer Type
    */
   public String getFooterType()
   {
      return _footerType;
   }

   /**
    * SETTER. Sets header type
    * 
    * @param headerType
    * 	Header Type
    */
   public void setHeaderType(String headerType)
   {
      _headerType = headerType;
   }

   /**
    * GETTER. Gets header type
    * 
    * @return String
    * 	Header Type
    */
   public String getHeaderType()
   {
      return _headerType;
   }
   
	/**
	 * SETTER. Sets the date the portfolio page template was created
	 * 
	 * @param date
	 * 	Created Date
	 */
	public void setCreatedDate(Calendar date)
	{
		_createdDate = date;
	}

	/**
	 * GETTER. Gets the date the portfolio page template was created
	 * 
	 * @return Calendar
	 * 	Created Date
	 */
	public Calendar getCreatedDate()
	{
		return _createdDate;
	}

	/**
	 * SETTER. Sets the description of the portfolio page template
	 * 
	 * @param description
	 * 	Description
	 */
	public void setDescription(String description)
	{
		_description = description;
	}

	/**
	 * GETTER. Gets the description of the portfolio page template
	 * 
	 * @return String
	 * 	Description
	 */
	public String getDescription()
	{
		return _description;
	}

	/**
	 * SETTER. Sets the footer text of portfolio page at its creation
	 * 
	 * @param footer
	 * 	Footer
	 */
	public void setFooter(FormattedText footer)
	{
		_footer = footer;
	}

	/**
	 * GETTER. Gets the footer text of portfolio page at its creation
	 * 
	 * @return FormattedText
	 * 	Footer
	 */
	public FormattedText getFooter()
	{
		return _footer;
	}

	/**
	 * SETTER. Indicates if the portfolio page contains a footer
	 * 
	 * @param ind
	 * 	Footer Ind
	 */
	public void setFooterInd(boolean ind)
	{
		_footerInd = ind;
	}

	/**
	 * GETTER. Indicates if the portfolio page contains a footer
	 * 
	 * @return boolean
	 * 	Footer Ind
	 */
	public boolean isFooterInd()
	{
		// The indicator is separate from the footer text; a footer can be stored while this is
		// false.
		return _footerInd;
	}

	/**
	 * SETTER. The header text of the portfolio page
	 * 
	 * @param header
	 * 	Header
	 */
	public void setHeader(FormattedText header)
	{
		_header = header;
	}

	/**
	 * GETTER. The header text of the portfolio page
	 * 
	 * @return FormattedText
	 * 	Header
	 */
	public FormattedText getHeader()
	{
		return _header;
	}

	/**
	 * SETTER. Indicates if portfolio page contains a header
	 * 
	 * @param ind
	 * 	Header Ind
	 */
	public void setHeaderInd(boolean ind)
	{
		_headerInd = ind;
	}

	/**
	 * GETTER. Indicates if portfolio page contains a header
	 * 
	 * @return boolean
	 * 	Header Ind
	 */
	public boolean isHeaderInd()
	{
		// The indicator is separate from the header text; a header can be stored while this is
		// false.
		return _headerInd;
	}

	/**
	 * SETTER. Sets the instructions about the portfolio page template and what
	 *         the user is expected to do in the page.
	 * 
	 * @param instructions
	 * 	Instructions
	 */
	public void setInstructions(String instructions)
	{
		_instructions = instructions;
	}

	/**
	 * GETTER. Gets the instructions about the portfolio page template and what
	 *         the user is expected to do in the page.
	 * 
	 * @return String
	 * 	Instructions
	 */
	public String getInstructions()
	{
		return _instructions;
	}

	/**
	 * SETTER. Sets the date the portfolio page template were last modified
	 * 
	 * @param date
	 * 	Modified Date
	 */
	public void setModifiedDate(Calendar date)
	{
		_modifiedDate = date;
	}

	/**
	 * GETTER. Gets the date the portfolio page template were last modified
	 * 
	 * @return Calendar
	 * 	Modified Date
	 */
	public Calendar getModifiedDate()
	{
		return _modifiedDate;
	}

	/**
	 * SETTER. Sets the order of the page within the portfolio
	 * 
	 * @param displayOrder
	 * 	Display Order
	 */
	public void setDisplayOrder(int displayOrder)
	{
		_displayOrder = displayOrder;
	}

	/**
	 * GETTER. Gets the order of the page within the portfolio
	 * 
	 * @return int
	 * 	Display Order
	 */
	public int getDisplayOrder()
	{
		return _displayOrder;
	}

	/**
	 * SETTER. THe ID of the portfolio template for which the page template is a
	 * member
	 * 
	 * @param templateId
	 * 	Portfolio Template Id
	 */
	public void setPortfolioTemplateId(Id templateId)
	{
		_portfolioTemplateId = templateId;
	}

	/**
	 * GETTER. The ID of the portfolio template for which the page template is a
	 * member
	 * 
	 * @return Id
	 * 	Portfolio Template Id
	 */
	public Id getPortfolioTemplateId()
	{
		return _portfolioTemplateId;
	}

	/**
	 * SETTER. The title of the portfolio page template
	 * 
	 * @param title
	 * 	Title
	 */
	public void setTitle(String title)
	{
		_title = title;
	}

	/**
	 * GETTER. The title of the portfolio page template
	 * 
	 * @return String
	 * 	Title
	 */
	public String getTitle()
	{
		return _title;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see blackboard.data.Identifiable#getDataType()
	 */
   public DataType getDataType() {
	  // Always returns the shared DATA_TYPE instance.
	  return DATA_TYPE;
	}
  
  /**
   * Returns true if it's removable, and false if it's not
   * 
   * @return
   */
  public boolean isRemovable() {
    return _removable;
  }
  
  /**
   * Sets the removable indicator
   * 
   * @param ind
   */
  public void setRemovable(boolean ind) {
    _removable = ind;
  }
}
