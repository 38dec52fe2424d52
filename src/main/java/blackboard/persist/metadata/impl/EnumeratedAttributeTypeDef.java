/*
 * Property names used to map EnumeratedAttributeType fields to persistence columns, alongside
 * those inherited from BbObjectDef.
 */
package blackboard.persist.metadata.impl;

import blackboard.data.BbObjectDef;

public interface EnumeratedAttributeTypeDef extends BbObjectDef
{
	// fields specific to EnumerationAttributeType
	public static final String NAME = "name"; 
	public static final String VALUE_TYPE = "valueType";
	public static final String IMPLEMENTATION_CLASS = "implementationClass";
	public static final String ENTITY_DATA_TYPE = "entityDataType";
}
