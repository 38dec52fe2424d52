package blackboard.platform.portfolio;

import blackboard.base.FormattedText;
import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.contentarea.Attachment;

import java.util.Calendar;

/**
 * The PortfolioStyle wraps information on all the different styles you can 
 * set for a porfolio.
 * <p>
 * 
 * @see blackboard.platform.portfolio.PortfolioStyleDef
 */
public class PortfolioStyle 
    implements Identifiable
{
    /** Definition of this data type */
    public static final DataType DATA_TYPE = new DataType(PortfolioStyle.class);
    
    // * * * Class fields
        
    /** Default font color */
    private static final String DEFAULT_FONT_COLOR = "000000";
    
    /** The default blue color */
    public static final String DEFAULT_BLUE = "003366";

    /** The default white color */
    public static final String DEFAULT_WHITE = "FFFFFF";  
    
    /** The default font size */
    public static final String DEFAULT_FONT_SIZE = "12px";
    
    /** The default font */
    public static final String DEFAULT_FONT = "Arial";    
    
    /** Default header height */
    private static final int DEFAULT_HEADER_HEIGHT = 20;
    
    /** Default footer height */
    private static final int DEFAULT_FOOTER_HEIGHT = 30;
 
    
    /**
     * Enumeration Navigation style
     */
    public enum NavigationStyle
    {
        /** Display navigation items as text links */
        TEXT,
        
        /** Display navigation items as buttons */
        BUTTON;
    }

     // * * * Instance fields
 
    /** The portfolio style id */
    private Id _id = Id.UNSET_ID;
    
    /** The portfolio layout id */
    private Id _portfolioLayoutId = Id.UNSET_ID;

    /** The button styles id */
    private Id _buttonStylesId = Id.UNSET_ID;
    
    /** The background image id */
    private Id _backgroundImageId = Id.UNSET_ID;

    /** Created date */
    private Calendar _createdDate;
    
    /** Last modified date */
    private Calendar _modifiedDate;
        
    /** Header availability indicator, default=true */
    private boolean _headerAvailable = true;
    
    /** Header editable indicator, default=true */
    private boolean _headerEditable = true;
    
    /** Footer availability indicator, default=true */
    private boolean _footerAvailable = true;
    
    /** Footer editable indicator, default=true */
    private boolean _footerEditable = true;
    
    /** Font editable indicator, default=true */
    private boolean _fontEditable = true;
    
    /** Page Font editable indicator, default=true */
    private boolean _pageFontEditable = true;    
    
    /** Section Font editable indicator, default=true */
    private boolean _secFontEditable = true;    
    
    /** Navigation Font editable indicator, default=true */
    private boolean _navFontEditable = true;
    
    /** Page Font default indicator, default=true */
    private boolean _pageFontDefault = true;
    
    /** Page title hidden indicator, default=true */
    private boolean _pageTitleHidden = true;
    
    /** Section title hidden indicator, default=true */
    private boolean _secTitleHidden = true;
    
    /** Section Font default indicator. default=true */
    private boolean _secFontDefault = true;
        
    /** Navigation Font default indicator, default = true */
    private boolean _navFontDefault = true;
    
    /** Background color and image editable indicator, default=true */
    private boolean _backgroundEditable = true;
    
    /** Layout editable indicator, default=true */
    private boolean _layoutEditable = true;
    
    /** Header height */
    private int _headerHeight = DEFAULT_HEADER_HEIGHT;
    
    /** Footer height */
    private int _footerHeight = DEFAULT_FOOTER_HEIGHT;
    
    /** Portfolio font color */
    private String _fontColor = DEFAULT_FONT_COLOR;

    /** Portfolio page font color */
    private String _pageFontColor = DEFAULT_FONT_COLOR;
    
    /** Portfolio section font color */
    private String _secFontColor = DEFAULT_FONT_COLOR;

    /** Navigation font color */
    private String _navFontColor = DEFAULT_WHITE;
    
    /** Background color */
    private String _backgroundColor = DEFAULT_WHITE;
    
    /** Navigation background and container color */
    private String _navBackgroundColor = DEFAULT_BLUE;
    
    /** Portfolio font */
    private String _font;
    
    /** Portfolio font size */
    private String _fontSize = DEFAULT_FONT_SIZE;

    /** Portfolio page font */
    private String _pageFont;
    
    /** Portfolio page font size */
    private String _pageFontSize = DEFAULT_FONT_SIZE;

    /** Portfolio section font */
    private String _secFont;
    
    /** Portfolio section font size */
    private String _secFontSize = DEFAULT_FONT_SIZE;

    /** Navigation font */
    private String _navFont;
    
    /** Navigation font size */
    private String _navFontSize = DEFAULT_FONT_SIZE;
    
    /** The portfolio navigation style */
    private String _navigationStyle = NavigationStyle.TEXT.name();

    /** Header text */
    private FormattedText _header;
    
    /** Footer text */
    private FormattedText _footer;
    
    /** Background image */
    private Attachment _backgroundImage;
    
    /** 
     * Indicates whether the background image attachment is saved
     */
    private boolean _attachmentPersisted = true;

    /**
     * {@inheritDoc}
     */
    public DataType getDataType()
    {
        // The same DataType instance is returned for every PortfolioStyle.
        return DATA_TYPE;
    }

    /**
     * Gets the background Image or null if there is no background image
     * @return the backgroundImage 
     */
    public Attachment getBackgroundImage()
    {
        // Null until an attachment is set. This field is independent of getBackgroundImageId.
        return _backgroundImage;
    }
    
    /**
     * Sets the background image
     * @param backgroundImage the backgroundImage to set
     */
    public void setBackgroundImage(Attachment backgroundImage)
    {
       // The one-argument form always marks the attachment as not persisted. This differs from the
       // field's initial value of true, so this call flips a freshly built style to unsaved.
       setBackgroundImage(backgroundImage, false);
    }
    
    /**
     * Sets the background image
     * @param backgroundImage the backgroundImage to set
     * @param attachmentPersisted whether the attachment is saved
     */
    public void setBackgroundImage(Attachment backgroundImage,
                                   boolean attachmentPersisted)
    {
       // The image and its persisted flag are assigned together so they cannot disagree after this
       // call.
       _backgroundImage = backgroundImage;
       _attachmentPersisted = attachmentPersisted;
    }    

    /**
     * Determines whether the attachment is saved
     * @return true if the attachment is saved
     */
    public boolean isAttachmentPersisted()
    {
        // True on a new style even though no attachment has been set yet.
        return _attachmentPersisted;
    }

    /**
     * Sets whether the attachment is saved
     * @param attachmentPersisted
     */
    public void setAttachmentPersisted(boolean attachmentPersisted)
    {
        // Changes only the flag and leaves the attachment itself untouched.
        _attachmentPersisted = attachmentPersisted;
    }
    
    /**
     * Gets the backgroundColor
     * @return the backgroundColor 
     */
    public String getBackgroundColor()
    {
        // A hex color string without a leading '#', for example "FFFFFF" by default. No format
        // check is made on set.
        return _backgroundColor;
    }
    
    /**
     * Sets the backgroundColor
     * @param backgroundColor the backgroundColor to set
     */
    public void setBackgroundColor(String backgroundColor)
    {
        _backgroundColor = backgroundColor;
    }
    
    /**
     * Gets the backgroundImageId
     * @return the backgroundImageId 
     */
    public Id getBackgroundImageId()
    {
        // Starts as Id.UNSET_ID. It is not updated when setBackgroundImage is called, so the id
        // and the attachment can differ.
        return _backgroundImageId;
    }
    
    /**
     * Sets the backgroundImageId
     * @param backgroundImageId the backgroundImageId to set
     */
    public void setBackgroundImageId(Id backgroundImageId)
    {
        _backgroundImageId = backgroundImageId;
    }

    /**
     * Gets the button styles id associated with this porfolio style
     * @return the Id of the ButtonStyles
     */
    public Id getButtonStylesId() 
    {
        // Starts as Id.UNSET_ID until a button styles id is assigned.
        return _buttonStylesId;
    }

    /**
     * Sets the button styles id associated with this porfolio style
     * @param buttonStylesId the Id of the ButtonStyles
     */
    public void setButtonStylesId(Id buttonStylesId)
    {
        this._buttonStylesId = buttonStylesId;
    }

    /**
     * Determines if the current user can edit this portfolio's background 
     * color or image
     * @return boolean true if the portfolio's background can be edited
     */
    public boolean isBackgroundEditable()
    {
        // Defaults to true, like every editable flag in this class.
        return _backgroundEditable;
    }

    /**
     * Sets whether the portfolio's background color or image can be edited
     * @param bgEditableInd edit indicator
     */
    public void setBackgroundEditable(boolean bgEditableInd)
    {
        _backgroundEditable = bgEditableInd;
    }

    /**
     * Determines if the current user can edit this portfolio's layout 
     * @return boolean true if the portfolio's layout can be edited
     */    
    public boolean isLayoutEditable()
    {
        return _layoutEditable;
    }

    /**
     * Sets whether the portfolio's layout can be edited
     * @param layoutEditableInd edit indicator
     */    
    public void setLayoutEditable(boolean layoutEditableInd)
    {
        _layoutEditable = layoutEditableInd;
    }
    
    /**
     * Gets the createdDate
     * @return the createdDate 
     */
    public Calendar getCreatedDate()
    {
        // Null until set. No date is filled in automatically.
        return _createdDate;
    }

    /**
     * Sets the createdDate
     * @param createdDate the createdDate to set
     */
    public void setCreatedDate(Calendar createdDate)
    {
        _createdDate = createdDate;
    }
    
    /**
     * Gets the navigationStyle
     * @return the navigationStyle 
     */
    public String getNavigationStyle()
    {
        // Stored as the enum constant's name, "TEXT" by default. The setter accepts any string, so
        // a value may not match NavigationStyle.valueOf.
        return _navigationStyle;
    }

    /**
     * Sets the navigationStyle
     * @param navStyle the navigationStyle to set
     */
    public void setNavigationStyle(String navStyle)
    {
        // Not checked against NavigationStyle; store NavigationStyle.X.name() to keep it
        // parseable.
        _navigationStyle = navStyle;
    }    
    
    /**
     * Gets the font
     * @return the font 
     */
    public String getFont()
    {
        // No default, so this is null until set. The font size, by contrast, defaults to "12px".
        return _font;
    }

    /**
     * Sets the font
     * @param font the font to set
     */
    public void setFont(String font)
    {
        _font = font;
    }
    
    /**
     * Gets the fontColor
     * @return the fontColor 
     */
    public String getFontColor()
    {
        // Defaults to "000000". All font colors except the navigation color start black.
        return _fontColor;
    }
    
    /**
     * Sets the fontColor
     * @param fontColor the fontColor to set
     */
    public void setFontColor(String fontColor)
    {
        _fontColor = fontColor;
    }

    /**
     * Determines if the current user can edit this portfolio's font or font 
     * color 
     * @return boolean true if the portfolio's font or font color can be edited
     */
    public boolean isFontEditable()
    {
        return _fontEditable;
    }

    /**
     * Sets whether the portfolio's font or font color can be edited
     * @param fontEditableInd edit indicator
     */
    public void setFontEditable(boolean fontEditableInd)
    {
        _fontEditable = fontEditableInd;
    }

    /**
     * Gets the fontSize
     * @return the fontSize 
     */
    public String getFontSize()
    {
        // The size is kept as a string with its unit, for example "12px", not as a number.
        return _fontSize;
    }
    
    /**
     * Sets the fontSize
     * @param fontSize the fontSize to set
     */
    public void setFontSize(String fontSize)
    {
        _fontSize = fontSize;
    }

    /**
     * Gets the footerText
     * @return the footerText 
     */
    public FormattedText getFooter()
    {
        return _footer;
    }

    /**
     * Sets the footerText
     * @param footer the footerText to set
     */
    public void setFooter(FormattedText footer)
    {
        _footer = footer;
    }

    /**
     * Determines if the current user can edit this portfolio's footer text
     * or footer text color 
     * @return boolean true if the portfolio's footer text or text color can
     * be edited.
     */
    public boolean isFooterEditable()
    {
        return _footerEditable;
    }

    /**
     * Sets whether the portfolio's footer text or the text's color can be
     * edited
     * @param footerEditableInd edit indicator
     */
    public void setFooterEditable(boolean footerEditableInd)
    {
        _footerEditable = footerEditableInd;
    }

    /**
     * Gets the footerHeight
     * @return the footerHeight 
     */
    public int getFooterHeight()
    {
        // Defaults to 30. Values are not range-checked, so zero or negative heights are stored as
        // given.
        return _footerHeight;
    }

    /**
     * Sets the footerHeight
     * @param footerHeight the footerHeight to set
     */
    public void setFooterHeight(int footerHeight)
    {
        _footerHeight = footerHeight;
    }

    /**
     * Determines if the content footer is available to the current user 
     * @return boolean true if the portfolio's footer is available to the current 
     * user
     */
    public boolean isFooterAvailable()
    {
        return _footerAvailable;
    }

    /**
     * Sets whether the footer is available to the current user
     * @param footerInd indicator
     */
    public void setFooterAvailable(boolean footerInd)
    {
        _footerAvailable = footerInd;
    }
    
    /**
     * Determines if the page title is hidden
     * @return boolean true if the portfolio's page title is hidden
     */
    public boolean isPageTitleHidden()
    {
        // Defaults to true, so page titles are hidden unless this is set to false.
        return _pageTitleHidden;
    }
    
    /**
     * Sets whether the page title is hidden
     * @param pageTitleHidden  true or false
     */
    public void setPageTitleHidden(boolean pageTitleHidden)
    {
        _pageTitleHidden = pageTitleHidden;
    }
    
    /**
     * Gets the headerText
     * @return the headerText 
     */
    public FormattedText getHeader()
    {
        return _header;
    }

    /**
     * Sets the headerText
     * @param header the headerText to set
     */
    public void setHeader(FormattedText header)
    {
        _header = header;
    }

    /**
     * Determines if the current user can edit this portfolio's header text
     * or header text color 
     * @return boolean true if the portfolio's header text or text color can
     * be edited.
     */
    public boolean isHeaderEditable()
    {
        return _headerEditable;
    }

    /**
     * Sets whether the portfolio's header text or the text's color can be
     * edited
     * @param headerEditableInd edit indicator
     */
    public void setHeaderEditable(boolean headerEditableInd)
    {
        _headerEditable = headerEditableInd;
    }

    /**
     * Gets the headerHeight
     * @return the headerHeight 
     */
    public int getHeaderHeight()
    {
        // Defaults to 20. Values are not range-checked.
        return _headerHeight;
    }

    /**
     * Sets the headerHeight
     * @param headerHeight the headerHeight to set
     */
    public void setHeaderHeight(int headerHeight)
    {
        _headerHeight = headerHeight;
    }

    /**
     * Determines if the content header is available to the current user 
     * @return boolean true if the portfolio's header is available to the current 
     * user
     */        
    public boolean isHeaderAvailable()
    {
    	return _headerAvailable;
    }

    /**
     * Sets whether the header is available to the current user
     * @param headerInd indicator
     */
    public void setHeaderAvailable(boolean headerInd)
    {
        _headerAvailable = headerInd;
    }

    /**
     * Determines if the section title is hidden
     * @return boolean true if the portfolio's section title is hidden
     */
    public boolean isSecTitleHidden()
    {    
        // Defaults to true, so section titles are hidden unless this is set to false.
        return _secTitleHidden;
    }

    /**
     * Sets whether the section title is hidden
     * @param secTitleHidden  true or false
     */
	public void setSecTitleHidden(boolean secTitleHidden)
	{
		_secTitleHidden = secTitleHidden;		
	}
	
	/**
	 * Gets the portfolio style id
	 * @return the portfolio style id
	 */
	public Id getId()
	{
		// Starts as Id.UNSET_ID rather than null.
		return _id;
	}

	/**
     * Sets the portfolio style id
     * @param id the portfolio style id to set 
     */
	public void setId(Id id)
	{
		_id = id;
	}	

	/**
	 * Gets the Modified date
	 * @return the modified date
	 */
	public Calendar getModifiedDate()
	{
		// Null until set.
		return _modifiedDate;
	}

	/**
     * Sets the modified date
     * @param modifiedDate the modified date
     */
	public void setModifiedDate(Calendar modifiedDate)
	{
		_modifiedDate = modifiedDate;
	}

	/**
	 * Gets the portfolio navigation background color
	 * @return the navigation background color
	 */
	public String getNavBackgroundColor()
	{
		// Defaults to "003366", the DEFAULT_BLUE constant.
		return _navBackgroundColor;
	}

	/**
     * Sets the portfolio navigation background color
     * @param navBackgroundColor the background color to set
     */
	public void setNavBackgroundColor(String navBackgroundColor)
	{
		_navBackgroundColor = navBackgroundColor;
	}

	/**
     * Gets the portfolio navigation font
     * @return the navigation font
     */
	public String getNavFont()
	{
		// Null until set. The navigation font default flag is a separate field and is not derived
		// from this.
		return _navFont;
	}

	/**
     * Sets the portfolio navigation font
     * @param navFont the font to set
     */
	public void setNavFont(String navFont)
	{
		_navFont = navFont;
	}

	/**
     * Gets the portfolio navigation font color
     * @return the navigation font color
     */
	public String getNavFontColor()
	{
		// Defaults to "FFFFFF", unlike the other font colors, which start at "000000".
		return _navFontColor;
	}

	/**
     * Sets the portfolio navigation font color
     * @param navFontColor the color to set
     */
	public void setNavFontColor(String navFontColor)
	{
		_navFontColor = navFontColor;
	}

    /**
     * Determines if the portfolio navigation font is the default font
     * @return boolean true if the portfolio navigation font is the default font
     */
	public boolean isNavFontDefault()
	{
		// Defaults to true. It is stored independently of getNavFont, so the two can disagree.
		return _navFontDefault;
	}

	/**
	 * Sets if the portfolio navigation font is the default font
	 * @param navFontDefaultInd true or false
	 */
	public void setNavFontDefault(boolean navFontDefaultInd)
	{
		_navFontDefault = navFontDefaultInd;
	}

	/**
     * Determines if the current user can edit this portfolio's navigation font 
     * @return boolean true if the portfolio's navigation font can be edited
     */	
	public boolean isNavFontEditable()
	{
		return _navFontEditable;
	}

	/**
     * Sets whether the portfolio's navigation font can be edited
     * @param navFontEditableInd edit indicator
     */
	public void setNavFontEditable(boolean navFontEditableInd)
	{
		_navFontEditable = navFontEditableInd;
	}

	/**
     * Gets the portfolio navigation font size
     * @return thw navigation font size
     */
	public String getNavFontSize()
	{
		return _navFontSize;
	}

	/**
     * Sets the portfolio navigation font size
     * @param navFontSize the size to set
     */
	public void setNavFontSize(String navFontSize)
	{
		_navFontSize = navFontSize;
	}
	
	/**
     * Gets the portfolio page font.
     * 
     * @return the portfolio page font
     */
	public String getPageFont()
	{
		// Null until set.
		return _pageFont;
	}

	/**
     * Sets the portfolio page font
     * @param pageFont the page font to set
     */

	public void setPageFont(String pageFont)
	{
		_pageFont = pageFont;
	}

	/**
     * Gets the portfolio page font color
     * @return thw page font color
     */
	public String getPageFontColor()
	{
		return _pageFontColor;
	}

	/**
     * Sets the portfolio page font color
     * @param pageFontColor the color to set
     */
	public void setPageFontColor(String pageFontColor)
	{
		_pageFontColor = pageFontColor;
	}
	
    /**
     * Determines if the portfolio page font is the default font
     * @return boolean true if the portfolio page font is the default font
     */	
	public boolean isPageFontDefault()
	{
		// Defaults to true. It is stored independently of getPageFont.
		return _pageFontDefault;
	}

	/**
	 * Sets if the portfolio page font is the default font
	 * @param pageFontDefaultInd true or false
	 */	
	public void setPageFontDefault(boolean pageFontDefaultInd)
	{
		_pageFontDefault = pageFontDefaultInd;
	}
	
	/**
     * Determines if the current user can edit this portfolio's page font 
     * @return boolean true if the portfolio's page font can be edited
     */		
	public boolean isPageFontEditable()
	{
		return _pageFontEditable;
	}

	/**
     * Sets whether the portfolio's page font can be edited
     * @param pageFontEditableInd edit indicator
     */	
	public void setPageFontEditable(boolean pageFontEditableInd)
	{
		_pageFontEditable = pageFontEditableInd;
	}

	/**
     * Gets the portfolio page font size
     * @return thw page font size
     */	
	public String getPageFontSize()
	{
		return _pageFontSize;
	}

	/**
     * Sets the portfolio page font size
     * @param pageFontSize the size to set
     */	
	public void setPageFontSize(String pageFontSize)
	{
		_pageFontSize = pageFontSize;
	}

	/**
	 * Get the portfolio layout id
	 * @return the portfolio layout id
	 */
	public Id getPortfolioLayoutId()
	{
		return _portfolioLayoutId;
	}
	
	/**
     * Sets the portfolio layout id
     * @param portfolioLayoutId the layout id to set
     */
	public void setPortfolioLayoutId(Id portfolioLayoutId)
	{
		_portfolioLayoutId = portfolioLayoutId;
	}
	
	/**
     * Gets the portfolio section font.
     * 
     * @return the portfolio section font 
     */
	public String getSecFont()
	{
		// Null until set.
		return _secFont;
	}

	/**
     * Sets the portfolio section font
     * @param secFont the section font to set
     */
	public void setSecFont(String secFont)
	{
		_secFont = secFont;
	}

	/**
     * Gets the portfolio section font color
     * @return thw section font color
     */
	public String getSecFontColor()
	{
		return _secFontColor;
	}

	/**
     * Sets the portfolio section font color
     * @param secFontColor the color to set
     */
	public void setSecFontColor(String secFontColor)
	{
		_secFontColor = secFontColor;
	}
	
    /**
     * Determines if the portfolio section font is the default font
     * @return boolean true if the portfolio section font is the default font
     */	
	public boolean isSecFontDefault()
	{
		// Defaults to true. It is stored independently of getSecFont.
		return _secFontDefault;
	}

	/**
	 * Sets if the portfolio section font is the default font
	 * @param secFontDefaultInd true or false
	 */	
	public void setSecFontDefault(boolean secFontDefaultInd)
	{
		_secFontDefault = secFontDefaultInd;
	}
	
	/**
     * Determines if the current user can edit this portfolio's section font 
     * @return boolean true if the portfolio's section font can be edited
     */		
	public boolean isSecFontEditable()
	{
		return _secFontEditable;
	}

	/**
     * Sets whether the portfolio's section font can be edited
     * @param secFontEditableInd edit indicator
     */
	public void setSecFontEditable(boolean secFontEditableInd)
	{
		_secFontEditable = secFontEditableInd;
	}

	/**
     * Gets the portfolio section font size
     * @return thw section font size
     */		
	public String getSecFontSize()
	{
		return _secFontSize;
	}

	/**
     * Sets the portfolio section font size
     * @param secFontSize the size to set
     */		
	public void setSecFontSize(String secFontSize)
	{
		_secFontSize = secFontSize;
	}
}
