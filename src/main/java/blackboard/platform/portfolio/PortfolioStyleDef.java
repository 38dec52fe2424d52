package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

/**
 * PortfolioStyle definition - contains the attribute names for the 
 * important attributes in PortfolioStyle.
 * <p>
 * 
 * @see blackboard.platform.portfolio.PortfolioStyle
 */
public interface PortfolioStyleDef extends BbObjectDef
{
    /** The portfolio layout id */
    public static final String PRTFL_LAYOUT_ID = 
    	"portfolioLayoutId";
        
    /** The button styles id */
    public static final String BUTTONSTYLES_ID = 
        "buttonStylesId";        
    
	/** Header availability */
	public static final String HEADER_AVAILABLE = 
		"headerAvailable";

	/** Footer availability */
	public static final String FOOTER_AVAILABLE = 
		"footerAvailable";

	/** Page Title Hidden indicator */
	public static final String PAGE_TITLE_HIDDEN = 
		"pageTitleHidden";
	
	/** Section Title Hidden indicator */
	public static final String SEC_TITLE_HIDDEN = 
		"secTitleHidden";

	/** Header Editable Indicator */
	public static final String HEADER_EDITABLE = 
		"headerEditable";

	/** Footer Editable Indicator */
	public static final String FOOTER_EDITABLE = 
		"footerEditable";

	/** Header height */
	public static final String HEADER_HEIGHT = 
		"headerHeight";

	/** Footer height */
	public static final String FOOTER_HEIGHT = 
		"footerHeight";
	
	/** Header text */
	public static final String HEADER = 
		"header";

	/** Footer text */
	public static final String FOOTER = 
		"footer";
	
	/** Font */
	public static final String FONT = 
		"font";
	
	/** Font color */
	public static final String FONT_COLOR = 
		"fontColor";
	
	/** Font size */
	public static final String FONT_SIZE = 
		"fontSize";

	/** Font Editable Indicator */
	public static final String FONT_EDITABLE = 
		"fontEditable";
	
	/** Page Font */
	public static final String PAGE_FONT = 
		"pageFont";
	
	/** Page Font color */
	public static final String PAGE_FONT_COLOR = 
		"pageFontColor";

	/** Page Font size */
	public static final String PAGE_FONT_SIZE = 
		"pageFontSize";
	
	/** Page Font Editable Indicator */
	public static final String PAGE_FONT_EDITABLE = 
		"pageFontEditable";
	
	/** Section Font */
	public static final String SEC_FONT = 
		"secFont";

	/** Section Font color */
	public static final String SEC_FONT_COLOR = 
		"secFontColor";

	/** Section Font size */
	public static final String SEC_FONT_SIZE = 
		"secFontSize";
	
	/** Section Font Editable Indicator */
	public static final String SEC_FONT_EDITABLE = 
		"secFontEditable";
	
	/** Navigation Font */
	public static final String NAV_FONT = 
		"navFont";

	/** Navigation Font color */
	public static final String NAV_FONT_COLOR = 
		"navFontColor";

	/** Navigation Font size */
	public static final String NAV_FONT_SIZE = 
		"navFontSize";	
	
	/** Navigation Font Editable Indicator */
	public static final String NAV_FONT_EDITABLE = 
		"navFontEditable";

	/** Page Font Default Indicator */
	public static final String PAGE_FONT_DEFAULT = 
		"pageFontDefault";
	
	/** Section Font Default Indicator */
	public static final String SEC_FONT_DEFAULT = 
		"secFontDefault";
	
	/** Navigation Font Default Indicator */
	public static final String NAV_FONT_DEFAULT = 
		"navFontDefault";

	/** Background color */
	public static final String BACKGROUND_COLOR = 
		"backgroundColor";

	/** Navigation Background color */
	public static final String NAV_BACKGROUND_COLOR = 
		"navBackgroundColor";
	
	/** Background editable indicator */
	public static final String BACKGROUND_EDITABLE = 
		"backgroundEditable";

	/** Background image id */
	public static final String BACKGROUND_IMAGE_ID = 
		"backgroundImageId";
	
	/** Navigation style */
	public static final String NAVIGATION_STYLE = 
		"navigationStyle";

	/** Layout editable indicator */
	public static final String LAYOUT_EDITABLE = 
		"layoutEditable";
}
