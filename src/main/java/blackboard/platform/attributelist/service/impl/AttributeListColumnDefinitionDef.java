package blackboard.platform.attributelist.service.impl;

import blackboard.data.BbObjectDef;

/**
 * attributeListColumnDefinition DataDef
 */
public interface AttributeListColumnDefinitionDef extends BbObjectDef
{
	/**
	 * Attribute Name - name of the attribute referenced in attribute table
	 */
	static final String ATTRIBUTE_NAME = "attributeName";
	
	/**
	 * Attribute Entity Datatype binding - buisness object datatype name of DataType 
	 */
	static final String ATTRIBUTE_ENTITY_KEY = "attributeEntityKey";

	/**
	 * Primary Key of Permanent Column Definition - only needed on customizable columns
	 */
	static final String CUST_COL_PK1 = "customColumnId";
	
	/**
	 * Primary Key of parent column set
	 */
	static final String COLUMN_SET_PK1 = "parentColumnSetId";

	/**
	 * Label for column
	 */
	static final String LABEL = "customLabel";
	
	/**
	 * Position of the column
	 */
	static final String POSITION = "position";
	
	/**
	 * True if this is a permanent column
	 */
	static final String IS_PERMANENT = "permanent";
	
	/**
	 * True if this is a sortable column
	 */
	static final String IS_SORTABLE = "sortable";
	
	/**
	 * True if this is an initial sort column
	 */
	static final String IS_INITIAL_SORT = "initialSort";
	
	/**
	 * True if this is a reference column
	 */
	static final String IS_REFERENCE = "reference";
	
	/**
	 * Defines the level of locking on this column
	 */
	static final String LOCK_TYPE = "lockType";
	
}
