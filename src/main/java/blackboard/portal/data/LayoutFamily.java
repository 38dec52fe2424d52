package blackboard.portal.data;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout family represents a group of layouts that is separated out from
 * the layouts themselves. It holds the data common to its layouts, such as
 * the tab, the header and footer modules and the top module of each column.
 */
public class LayoutFamily extends BbObject
{
	private static final long serialVersionUID = 483716688214178471L;
	
  /**
   * The Blackboard data type for the layout family.
   */
	public static final DataType DATA_TYPE = new DataType(LayoutFamily.class);
	
	/**
	 * The number of columns allowed in the portal.
	 */
	public static final int MAX_COLUMN_NUMBER = 3;
	
	/**
	 * Default constructor for a layout family.
	 */
	public LayoutFamily()
	{
		// Setting defaults
		_bbAttributes.setBbEnum("LayoutFamilyType", Type.DEFAULT);
		// New families let users customize their layouts unless this is switched off.
		_bbAttributes.setBoolean("CustomizableInd", true);
		// Attributes in this class are keyed by string literals, so the literal in each getter
		// must match its setter exactly.
		_bbAttributes.setId("TabId", Id.UNSET_ID);
		
		// Setting the header, footer, and column top ids to be null modules as default
		_bbAttributes.setId("HeaderModuleId", Id.UNSET_ID);
		// Unset ids mean no header, footer or column top module until one is assigned.
		_bbAttributes.setBbEnum("HeaderWidth", Header.DEFAULT);
		_bbAttributes.setId("FooterModuleId", Id.UNSET_ID);
		_bbAttributes.setBbEnum("FooterWidth", Footer.DEFAULT);
		_bbAttributes.setId("Column1TopModuleId", Id.UNSET_ID);
		_bbAttributes.setId("Column2TopModuleId", Id.UNSET_ID);
		_bbAttributes.setId("Column3TopModuleId", Id.UNSET_ID);
	}
  
  /**
	 * Returns the tab this layout family is associated with.
	 * 
	 * @return The tab this layout family is associated with.
	 */
	public Id getTabId()
	{
		return _bbAttributes.getSafeId("TabId");
	}

	/**
	 * Sets the tab that this layout family is associated with.
	 * 
	 * @param id The tab id.
	 */
	public void setTabId(Id id)
	{
		_bbAttributes.setId("TabId", id);
	}  
  
  /**
   * Returns the header module for all pages of this layout.
   * 
   * @return The header module for all pages of this layout.
   */
  public Id getHeaderModuleId()
  {
  	return _bbAttributes.getSafeId("HeaderModuleId");
  }
  
  /**
   * Sets the header module for all pages of this layout.
   * 
   * @param id The header module for all pages of this layout.
   */
  public void setHeaderModuleId(Id id)
  {
  	_bbAttributes.setId("HeaderModuleId", id);
  }
  
  /**
   * Returns the footer module for all pages of this layout.
   * 
   * @return The Id of the footer module.
   */
  public Id getFooterModuleId()
  {
  	return _bbAttributes.getSafeId("FooterModuleId");
  }
  
  /**
   * Sets the footer module for all pages of this layout.
   * 
   * @param id The Id of the footer module.
   */
  public void setFooterModuleId(Id id)
  {
  	_bbAttributes.setId("FooterModuleId", id);
  }
  
  /**
   * Returns the ids of the top modules of each column.
   * 
   * @return The ids of the top modules of each column.
   */
  public List<Id> getColumnTopModuleIds()
  {
	  // Always holds three entries. Index 0 holds column 1, so this list is zero-based while
	  // getColumnTopModuleId takes 1 to 3.
	  List<Id> idList = new ArrayList<Id>(MAX_COLUMN_NUMBER);
	  idList.add(_bbAttributes.getSafeId("Column1TopModuleId"));
	  idList.add(_bbAttributes.getSafeId("Column2TopModuleId"));
	  idList.add(_bbAttributes.getSafeId("Column3TopModuleId"));
	  return idList;
  }
  
  /**
   * Returns the id of the top module of a column.
   * 
   * @param column The columnNumber that you want the top module id from.
   * @return The id of the top module of a column.
   */
  public Id getColumnTopModuleId(int column)
  {
	  // Column numbers are one-based, 1 to 3, unlike the zero-based Layout.getColumn. Any other
	  // value yields UNSET_ID rather than an exception.
	  switch(column)
	  {
	    case 1:
	    	return _bbAttributes.getSafeId("Column1TopModuleId");
	    case 2:
	    	return _bbAttributes.getSafeId("Column2TopModuleId");
	    case 3:
	    	return _bbAttributes.getSafeId("Column3TopModuleId");
	    default:
	    	return Id.UNSET_ID;
	  }
  }
  
  /**
   * Sets the id of the top module of a column.
   * 
   * @param moduleId The id of the top module.
   * @param column The column number that the module id is for.
   */
  public void setColumnTopModuleId(Id moduleId, int column)
  {
	  // A column outside 1 to 3 is ignored silently and nothing is stored.
	  switch(column)
	  {
	    case 1:
	    	 _bbAttributes.setId("Column1TopModuleId", moduleId);
	    	 return;
	    case 2:
	    	 _bbAttributes.setId("Column2TopModuleId", moduleId);
	    	 return;
	    case 3:
	    	 _bbAttributes.setId("Column3TopModuleId", moduleId);
	    	 return;
	    default:
	    	 return;  	
	  }
  }
  
  
  /**
   * Returns the type of layout family. Valid options are 3col, 2col, 1col
   * and course.
   * 
   * @return The type of layout family.
   */
  public Type getLayoutFamilyType()
  {
	  // The cast holds because only the setter and constructor write this key, and both store a
	  // LayoutFamily.Type.
	  return (Type)_bbAttributes.getBbEnum("LayoutFamilyType");
  }
  
  /**
   * Sets the type of the layout family.
   * 
   * @param eVal The type of the layout family.
   */
  public void setLayoutFamilyType(Type eVal)
  {
	  _bbAttributes.setBbEnum("LayoutFamilyType", eVal);
  }
  
  /**
   * Returns the width of the header, which can be either content columns only or 
   * all columns.
   * 
   * @return The width of the header.
   * @deprecated The header is no longer configurable.
   */
  @Deprecated
  public Header getHeaderWidth()
  {
  	return (Header)_bbAttributes.getBbEnum("HeaderWidth");
  }
  
  /**
   * Sets the width of the header.
   * 
   * @param eVal The width of the header.
   * @deprecated The header is no longer configurable.
   */
  @Deprecated
  public void setHeaderWidth(Header eVal)
  {
  	_bbAttributes.setBbEnum("HeaderWidth", eVal);
  }  
  
  /**
   * Returns whether the footer is all columns or just the content columns.
   * 
   * @return Whether the footer is all columns or just the content columns.
   * @deprecated The footer is no longer configurable.
   */
  @Deprecated
  public Footer getFooterWidth()
  {
  	return (Footer)_bbAttributes.getBbEnum("FooterWidth");
  }
  
  /**
   * Sets whether the footer is all columns or just the content columns.
   * 
   * @param eVal Whether the footer is all columns or just the content columns.
   * @deprecated The footer is no longer configurable.
   */
  @Deprecated
  public void setFooterWidth(Footer eVal)
  {
  	_bbAttributes.setBbEnum("FooterWidth", eVal);
  }
  
  /**
   * Whether this layout should be able to be customized by users.
   * 
   * @return Whether this layout should be able to be customized by users.
   */
  public boolean getCustomizableInd()
  {
  	return _bbAttributes.getSafeBoolean("CustomizableInd");
  }
  
  /**
   * Whether this layout should be able to be customized by users.
   * 
   * @param bValue Whether this layout should be able to be customized by users.
   */
  public void setCustomizableInd(boolean bValue)
  {
  	_bbAttributes.setBoolean("CustomizableInd", bValue);
  }
	
	@Override
	public DataType getDataType()
	{
		return DATA_TYPE;
	}
	
	/**
   * Enum for the layout family type.
   */
  public final static class Type extends BbEnum
  {
    /** The course layout type. */
    @Deprecated
    public final static Type COURSE = new Type("COURSE", 3);
    /** The full 3 column layout type. */
    public final static Type LAYOUT_3COL = new Type("LAYOUT_3COL", 3);
    /** The full 2 column layout type. */
    public final static Type LAYOUT_2COL = new Type("LAYOUT_2COL", 2);
    /** The full 1 column layout type. */
    public final static Type LAYOUT_1COL = new Type("LAYOUT_1COL", 1);
  	/**
  	 * A new LayoutFamily is a three-column family.
  	 */
  	public final static Type DEFAULT = (Type) defineDefault(LAYOUT_3COL);
  	
    /**
     * Private constructor for enumeration.
     * 
     * @param enumFieldName The enum name.
     * @param intValue The number of columns.
     */
    private Type(String enumFieldName, int intValue) 
    { 
    	super(enumFieldName); 
    	// The field initializer to 0 runs before this line, so this assignment sets the column
    	// count: 3, 2 or 1, with COURSE also 3.
    	_intValue = intValue;
    }
    
    /**
     * Returns the int value associated with the enum.
     * 
     * @return The int value associated with the enum.
     */
    public int getIntValue()
    {
    	return _intValue;
    }

    /**
     * Returns all of the enums for this object.
     * 
     * @return All of the enums for this object.
     */
    public static Type[] getValues()
    {
      return (Type[])BbEnum.getValues(Type.class);
    }

    /**
     * Returns the enum value that corresponds to the external string.
     * 
     * @param externalString The external string to match.
     * @return The BbEnum that matches.
     */
    public static Type fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (Type)BbEnum.fromExternalString(
          externalString,
          Type.class);
    }
    
    /**
     * The int value of the type.
     */
    private int _intValue = 0;
  }
	
  /**
   * The type of header allowed. Either content columns or all of the columns.
   */
	public final static class Header extends BbEnum
  {
		public final static Header ALLCOLUMNS = new Header("ALLCOLUMNS");
		public final static Header CONTENTCOLUMNS = new Header("CONTENTCOLUMNS");
  	/**
  	 * Headers span all columns unless changed.
  	 */
  	public final static Header DEFAULT = (Header) defineDefault(ALLCOLUMNS);
  	
    /**
     * Private constructor for enumeration.
     * 
     * @param enumFieldName The enum name.
     */
    private Header(String enumFieldName) 
    { 
    	super(enumFieldName); 
    }
    
    /**
     * Returns all of the enums for this object.
     * 
     * @return All of the enums for this object.
     */
    public static Header[] getValues()
    {
      return (Header[])BbEnum.getValues(Header.class);
    }
  	
	  /**
	   * Returns the enum value that corresponds to the external string.
	   * 
	   * @param externalString The external string to match.
	   * @return The BbEnum that matches.
	   */
	  public static Header fromExternalString(String externalString) throws IllegalArgumentException
	  {
	    return (Header)BbEnum.fromExternalString(
	        externalString,
	        Header.class);
	  }
  }
  
  /**
   * The type of footer allowed. Either content columns or all of the columns.
   */
	public final static class Footer extends BbEnum
	{
		public final static Footer ALLCOLUMNS = new Footer("ALLCOLUMNS");
		public final static Footer CONTENTCOLUMNS = new Footer("CONTENTCOLUMNS");
		/**
		 * Footers span all columns unless changed.
		 */
		public final static Footer DEFAULT = (Footer) defineDefault(ALLCOLUMNS);
		
    /**
     * Private constructor for enumeration.
     * 
     * @param enumFieldName The enum name.
     */
    private Footer(String enumFieldName) 
    { 
    	super(enumFieldName); 
    }
    
    /**
     * Returns all of the enums for this object.
     * 
     * @return All of the enums for this object.
     */
    public static Footer[] getValues()
    {
      return (Footer[])BbEnum.getValues(Footer.class);
    }
		
	  /**
	   * Returns the enum value that corresponds to the external string.
	   * 
	   * @param externalString The external string to match.
	   * @return The BbEnum that matches.
	   */
	  public static Footer fromExternalString(String externalString) throws IllegalArgumentException
	  {
	    return (Footer)BbEnum.fromExternalString(
	        externalString,
	        Footer.class);
	  }
	}
}
