package blackboard.platform.reporting.service.impl;

import blackboard.data.IdentifiableDef;

/**
 * Interface defining the columns and constants for the ParameterValueDef table
 */

public interface ParameterValueDef extends IdentifiableDef
{
    /**
	 * Parameter name
	 */
	public static final String NAME = "name";
	
	/**
	 * Parameter value
	 */
	public static final String VALUE_AS_STRING = "valueAsString";
}
