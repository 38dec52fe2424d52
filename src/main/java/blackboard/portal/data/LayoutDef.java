package blackboard.portal.data;

import blackboard.data.BbObjectDef;

/**
 * Attribute names used as keys into a Layout's attributes. The getters and setters use the same
 * constant, so changing a value here changes the key for both.
 */
public interface LayoutDef extends BbObjectDef
{
	/**
	 * The column lists.
	 */
	public static final String COLUMNS = "Columns";

	/**
	 * The course this layout belongs to or unset id if none.
	 */
	public static final String COURSE_ID = "CourseId";

	/**
	 * Whether the layout is the default layout within the layout family.
	 */
	public static final String DEFAULT_IND = "DefaultInd";

	/**
	 * The layout family this layout belongs to.
	 */
	public static final String LAYOUT_FAMILY_ID = "LayoutFamilyId";
		
	/**
	 * The type of layout.
	 */
	public static final String LAYOUT_TYPE = "LayoutType";
	
	/**
	 * The CSS class or styling string for the menu column.
	 */
	public static final String MENU_UI_STYLE = "MenuUIStyle";
	
	/**
	 * The type of menu column width (percentage, pixel).
	 */
	public static final String MENU_COLUMN_WIDTH_TYPE = "MenuColumnWidthType";
	
	/**
	 * The menu column width.
	 */
	public static final String MENU_COLUMN_WIDTH = "MenuColumnWidth";
	
	/**
	 * The leftmost content column width.
	 */
	public static final String CONTENT_COLUMN_1 = "ContentColumn1";
	
	/**
	 * The middle content column width.
	 */
	public static final String CONTENT_COLUMN_2 = "ContentColumn2";
	
	/**
	 * The rightmost content column width.
	 */
	public static final String CONTENT_COLUMN_3 = "ContentColumn3";
	
	/**
	 * The CSS class or styling string for the layout.
	 */
	public static final String UI_STYLE = "UIStyle";
	
	/**
	 * The user this layout belongs to or unset id if none.
	 */
	public static final String USER_ID = "UserId";
}
