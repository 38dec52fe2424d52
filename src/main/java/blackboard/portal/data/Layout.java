package blackboard.portal.data;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a Layout for a container. A layout is composed of three content
 * columns and a menu column. Each column contains zero or more modules that are
 * ordered in the same order as they appear on the screen, from top to bottom.
 */
public class Layout extends BbObject
{
	private static final long serialVersionUID = 4783726845153908348L;
	
	public static final DataType DATA_TYPE = new DataType(Layout.class);
	
	/**
	 * The width of the middle column if we choose a 1 column layout.
	 */
	public static final int DEFAULT_1_COLUMN_WIDTH = 100;
	
	/**
	 * The width of each sidebar if we choose a 2 column layout.
	 */
	public static final int DEFAULT_2_COLUMN_WIDTH = 50;
	
  /** 
	 * The width of the left sidebar if we choose a 3 column layout.
	 */
	public static final int DEFAULT_3_COLUMN_1_WIDTH = 20;
	
	
	/** 
	 * The default width of the center column in a 3 column layout.
	 */
	public static final int DEFAULT_3_COLUMN_2_WIDTH = 40;
	/**
	 * The three content widths are percentages: 20 + 40 + 40 = 100.
	 */
	public static final int DEFAULT_3_COLUMN_3_WIDTH = 40;
	/**
	 * Measured in pixels, matching the PIXEL default of MenuColumnWidthType.
	 */
	public static final int DEFAULT_MENU_COLUMN_WIDTH = 150;
	
	/**
	 * Default constructor.
	 */
	public Layout()
	{
		// Type.DEFAULT is USER, so a new layout is not a default layout until its type and
		// DefaultInd are both changed.
		_bbAttributes.setBbEnum(LayoutDef.LAYOUT_TYPE, Type.DEFAULT);
		_bbAttributes.setBoolean(LayoutDef.DEFAULT_IND, false);
		_bbAttributes.setString(LayoutDef.UI_STYLE, null);
		_bbAttributes.setString(LayoutDef.MENU_UI_STYLE, null);
		_bbAttributes.setId(LayoutDef.LAYOUT_FAMILY_ID, Id.UNSET_ID);
		_bbAttributes.setId(LayoutDef.USER_ID, Id.UNSET_ID);
		_bbAttributes.setId(LayoutDef.COURSE_ID, Id.UNSET_ID);
		_bbAttributes.setBbEnum(LayoutDef.MENU_COLUMN_WIDTH_TYPE, MenuColumnWidthType.DEFAULT);
		_bbAttributes.setInteger(LayoutDef.MENU_COLUMN_WIDTH, DEFAULT_MENU_COLUMN_WIDTH);
		// The content columns start as the three-column split; nothing here checks that later
		// widths still sum to 100.
		_bbAttributes.setInteger(LayoutDef.CONTENT_COLUMN_1, DEFAULT_3_COLUMN_1_WIDTH);
		_bbAttributes.setInteger(LayoutDef.CONTENT_COLUMN_2, DEFAULT_3_COLUMN_2_WIDTH);
		_bbAttributes.setInteger(LayoutDef.CONTENT_COLUMN_3, DEFAULT_3_COLUMN_3_WIDTH);
		
		//Create an empty list for the columns.
		List<List<ModuleLayout>> columns = new ArrayList<List<ModuleLayout>>();
		// Exactly three content column lists, indexed 0 to 2. The menu column has no list here.
		columns.add(new ArrayList<ModuleLayout>());
		columns.add(new ArrayList<ModuleLayout>());
		columns.add(new ArrayList<ModuleLayout>());
		// getColumns hands back this same list, so callers that add or remove modules change the
		// layout in place.
		_bbAttributes.setObject(LayoutDef.COLUMNS, columns);
	}
	
	/**
	 * Returns the layout family associated with this layout.
	 * 
	 * @return The layout family as an id.
	 */
	public Id getLayoutFamilyId()
	{
		return _bbAttributes.getSafeId(LayoutDef.LAYOUT_FAMILY_ID);
	}
	/**
	 * Sets the layout family associated with this layout.
	 * 
	 * @param id Layout family as an id.
	 */
	public void setLayoutFamilyId(Id id)
	{
		_bbAttributes.setId(LayoutDef.LAYOUT_FAMILY_ID, id);
	}
	
	/**
	 * Returns the user this layout is associated with, or unset id if it is not
	 * associated with a single user.
	 * 
	 * @return The user this layout is associated with, or unset id if it is not
	 * associated with a single user.
	 */
	public Id getUserId()
	{
		return _bbAttributes.getSafeId(LayoutDef.USER_ID);
	}	
	
	/**
	 * Sets the user this layout is associated with, or unset id if it is not
	 * associated with a single user.
	 * 
	 * @param id The user this layout is associated with, or unset id if it is not
	 * associated with a single user.
	 */
	public void setUserId(Id id)
	{
		_bbAttributes.setId(LayoutDef.USER_ID, id);
  }

  /**
   * Returns whether this is the default layout for a user / system
   * @return true if this is the default layout for a user / system
   */
  public boolean isDefaultLayout() 
  {
    // All three must hold: the type is DEFAULT_LAYOUT, DefaultInd is set, and no valid user id is
    // attached.
    return getLayoutType() == Type.DEFAULT_LAYOUT && getDefaultInd() 
      && !Id.isValid(getUserId());
  }
	
	/**
	 * Returns the course this layout is a part of, or unset id if self-course.
	 * 
	 * @return The course this layout is a part of, or unset id if self-course.
	 * @deprecated Courses are no longer supported in portals.
	 */
	@Deprecated
	public Id getCourseId()
	{
		return _bbAttributes.getSafeId(LayoutDef.COURSE_ID);
	}
	/**
	 * Sets the course this layout is associated with, or unset id if self-course.
	 * 
	 * @param id The course this layout is associated with, or unset id if 
	 * self-course.
	 * @deprecated Courses are no longer supported in portals.
	 */
	@Deprecated
	public void setCourseId(Id id)
	{
		_bbAttributes.setId(LayoutDef.COURSE_ID, id);
	}

	/**
	 * Returns the layout type.
	 * 
	 * @return The layout type.
	 * @deprecated Use getLayoutFamilyId to deref the layout family and then check the type.
	 */
	@Deprecated
	public Type getLayoutType()
	{
		return (Layout.Type)_bbAttributes.getBbEnum(LayoutDef.LAYOUT_TYPE);
	}
	/**
	 * Sets the layout type.
	 * 
	 * @param eVal The layout type.
	 */
	public void setLayoutType(Type eVal)
	{
		_bbAttributes.setBbEnum(LayoutDef.LAYOUT_TYPE, eVal);
	}

	/**
	 * Returns the menu column width type.  Options are percentage or pixel.
	 * 
	 * @return The type of menu column width.
	 * @deprecated The menu no longer uses percentage.
   */
  @Deprecated
	public MenuColumnWidthType getMenuColumnWidthType()
	{
		return (MenuColumnWidthType)_bbAttributes.getBbEnum(LayoutDef.MENU_COLUMN_WIDTH_TYPE);
	}

	/** 
	 * Set the menu column width type.
	 * 
	 * @param eVal The type of menu column width.
   * @deprecated The menu no longer uses percentage.
   */
  @Deprecated
	public void setMenuColumnWidthType(MenuColumnWidthType eVal)
	{
		_bbAttributes.setBbEnum(LayoutDef.MENU_COLUMN_WIDTH_TYPE, eVal);
	}

	/** 
	 * Returns the menu column width.
	 * 
	 * @return The menu column width.
	 */
	public int getMenuColumnWidth()
	{
		return _bbAttributes.getSafeInteger(LayoutDef.MENU_COLUMN_WIDTH);
	}

	/**
	 * Sets the menu column width.
	 * 
	 * @param val The menu column width.
	 */
	public void setMenuColumnWidth(int val)
	{
		_bbAttributes.setInteger(LayoutDef.MENU_COLUMN_WIDTH, val);
	}
	
	/**
	 * Returns the leftmost content column width, which is measured in percentage.
	 * 
	 * @return The leftmost content column width.
	 */
	public int getContentColumn1()
	{
		return _bbAttributes.getSafeInteger(LayoutDef.CONTENT_COLUMN_1);
	}
	/**
	 * The value is a percentage of the content area; no range or sum check is made.
	 */
	public void setContentColumn1(int val)
	{
		_bbAttributes.setInteger(LayoutDef.CONTENT_COLUMN_1, val);
	}
	
	/**
	 * Returns the middle content column width, which is measured in percentage.
	 * 
	 * @return The middle content column width.
	 */
	public int getContentColumn2()
	{
		return _bbAttributes.getSafeInteger(LayoutDef.CONTENT_COLUMN_2);
	}
	public void setContentColumn2(int val)
	{
		_bbAttributes.setInteger(LayoutDef.CONTENT_COLUMN_2, val);
	}

	/**
	 * Returns the rightmost content column width, which is measured as percentage.
	 * 
	 * @return The rightmost content column width.
	 */
	public int getContentColumn3()
	{
		return _bbAttributes.getSafeInteger(LayoutDef.CONTENT_COLUMN_3);
	}
	public void setContentColumn3(int val)
	{
		_bbAttributes.setInteger(LayoutDef.CONTENT_COLUMN_3, val);
	}
  
  public String getPersistentUIStyle()
  {
    return _bbAttributes.getSafeString(LayoutDef.UI_STYLE);
  }
	/**
	 * Returns the CSS class or styling string associated with the entire layout.
	 * 
	 * @return The CSS class or styling string associated with the entire layout.
	 */
	public String getUIStyle()
	{
		// Delegates so that an override of getPersistentUIStyle also changes what this returns.
		return getPersistentUIStyle();
	}
	/**
	 * Sets the CSS class or styling string associated with the entire layout.
	 * 
	 * @param uiStyle The CSS class or styling string associated with the entire layout.
	 */
	public void setUIStyle(String uiStyle)
	{
		_bbAttributes.setString(LayoutDef.UI_STYLE, StringUtil.valueOf(uiStyle, null));
	}	
	
	/**
	 * Returns the CSS class or styling string associated with the menu column.
	 * 
	 * @return The CSS class or styling string associated with the menu column.
	 * @deprecated The menu column is separated out of the actual styling in the new Portal.
	 */
	@Deprecated
	public String getMenuUIStyle()
	{
		return _bbAttributes.getSafeString(LayoutDef.MENU_UI_STYLE);
	}
	/**
	 * Sets the CSS class or styling string associated with the menu column.
	 * 
	 * @param menuUiStyle The CSS class or styling string associated with the 
	 * menu column.
	 * @deprecated The menu column is separated out of the actual styling in the new Portal.
	 */
	@Deprecated
	public void setMenuUIStyle(String menuUiStyle)
	{
		_bbAttributes.setString(LayoutDef.MENU_UI_STYLE, menuUiStyle);
	}	
	
	/**
	 * Returns whether this is the default layout within the layout family.
	 * 
	 * @return Whether this is the default layout within the layout family.
	 */
	@Deprecated
	public boolean getDefaultInd()
	{
		return _bbAttributes.getSafeBoolean(LayoutDef.DEFAULT_IND);
	}	
	/**
	 * Sets whether this is the default layout within the layout family.
	 * 
	 * @param bVal Whether this is the default layout within the layout family.
	 */
	public void setDefaultInd(boolean bVal)
	{
		_bbAttributes.setBoolean(LayoutDef.DEFAULT_IND, bVal);
	}
	
	/**
	 * Get the columns.
	 * 
	 * @return A list of list of ModuleLayout objects. For example, index 0 is a
	 * list of ModuleLayouts from the left column; index 1 is the middle, and index 2
	 * is the right column.
	 */
	@SuppressWarnings("unchecked")
	public List<List<ModuleLayout>> getColumns()
	{
		return (List<List<ModuleLayout>>)_bbAttributes.getObject(LayoutDef.COLUMNS);
	}
	
	/**
	 * Returns a list of ModuleLayouts for a specific column, adding empty
	 * columns as needed.
	 * 
	 * @param colNum The number of the column starting with zero.
	 * @return A list of ModuleLayouts for a specific column.
	 */
	public List<ModuleLayout> getColumn(int colNum)
	{
		List<List<ModuleLayout>> columns = getColumns();
		// Grows the stored list with empty columns, so a lookup can change the layout. For
		// example, colNum 4 on three columns adds lists at indexes 3 and 4.
		if(colNum >= columns.size())
		{
			while(colNum >= columns.size()){columns.add(new ArrayList<ModuleLayout>());}
		}
		// A negative colNum skips the growth and makes get throw IndexOutOfBoundsException.
		return columns.get(colNum);
	}	
	
	/**
	 * Searches through all of the module layout objects and looks for one that has the same
	 * module id. If found, then it will return it, otherwise it will return null.
	 * 
	 * NOTE: this is not an optimized search, it just does a linear search.
	 * 
	 * @param modId The module id to look for.
	 * @return The module layout that represents this module, or null if not
	 * found.
	 */
	public ModuleLayout findModuleLayoutFromModuleId(Id modId)
	{
		List<List<ModuleLayout>> cols = getColumns();
		// The scan runs column by column, then top to bottom, so the first match in that order is
		// returned.
		for(int i = 0; i < cols.size(); i++)
		{
			List<ModuleLayout> col = cols.get(i);
			for(int j = 0; j < col.size(); j++)
			{
				ModuleLayout ml = col.get(j);
				if(ml.getModuleId().equals(modId))
				{
					// Writes the zero-based column and position where the module was found into
					// the result. Any stale values are overwritten as a side effect of the search.
					ml.setColumnNumber(i);
					ml.setPosition(j);
					return ml;
				}
			}
		}
		return null;
	}
	
	@Override
	public DataType getDataType()
	{
		return DATA_TYPE;
	}


	/**
	 * the layout type enumeration
	 */
	public final static class Type extends BbEnum
	{
		@Deprecated
		public final static Type COURSE = new Type("COURSE");
		public final static Type USER = new Type("USER");
		public final static Type DEFAULT_LAYOUT = new Type("DEFAULT_LAYOUT");
    /**
     * A new Layout takes this value, which is USER.
     */
    public final static Type DEFAULT = (Type) defineDefault(USER);
		
		private Type(String enumFieldName)
		{
			super(enumFieldName); 
		}
		
		/**
		 * Returns all of the enumerated values.
		 * 
		 * @return All of the enumerated values.
		 */
		public static Type[] getValues() { return (Type[])getValues(Type.class);}
		
		/**
		 * Returns the enum from the external (key) string.
		 * 
		 * @param externalString The external (key) string to match.
		 * @return The Type enum.
		 */
		public static Type fromExternalString(String externalString) throws IllegalArgumentException
		{
			return (Type)BbEnum.fromExternalString(
			    externalString,
			    Type.class);
		}
	}
	
	/**
	 * the menu column width type
	 */
	public final static class MenuColumnWidthType extends BbEnum
	{
		@Deprecated
		public final static MenuColumnWidthType PERCENTAGE = new MenuColumnWidthType("PERCENTAGE");
		@Deprecated
		public final static MenuColumnWidthType PIXEL = new MenuColumnWidthType("PIXEL");
		@Deprecated
		public final static MenuColumnWidthType DEFAULT = (MenuColumnWidthType) defineDefault(PIXEL);
		
		private MenuColumnWidthType(String enumFieldName)
		{
			super(enumFieldName); 
		}
		
		/**
		 * Returns all of the enumerated values.
		 * 
		 * @return All of the enumerated values.
		 */
		@Deprecated
		public static MenuColumnWidthType[] getValues() { return (MenuColumnWidthType[])getValues(MenuColumnWidthType.class);}
		
		/**
		 * Returns the enum from the external (key) string.
		 * 
		 * @param externalString The external (key) string to match.
		 * @return The MenuColumnWidthType enum.
		 */
		@Deprecated
		public static MenuColumnWidthType fromExternalString(String externalString) throws IllegalArgumentException
		{
			return (MenuColumnWidthType)BbEnum.fromExternalString(
			    externalString,
			    MenuColumnWidthType.class);
		}
	}
}
