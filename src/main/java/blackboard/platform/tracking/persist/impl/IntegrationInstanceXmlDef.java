package blackboard.platform.tracking.persist.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 *  XML names used when persisting an Integration Instance
 *  {@link blackboard.platform.tracking.data.IntegrationInstance} to Xml.
 *
 */
public interface IntegrationInstanceXmlDef extends CommonXmlDef
{
	/**
	 * Attribute and element names written by the integration instance persister.
	 */
	static final String STR_XML_NAME = "NAME";
	static final String STR_XML_TYPE = "TYPE";
	static final String STR_XML_CREATION = "CREATION";
	static final String STR_XML_USERS = "USERS";
	/**
	 * Used both as the name of each item element and as the wrapper element in persistList.
	 */
	static final String STR_XML_PRODUCT_INTEGRATIONS = "PRODUCT_INTEGRATION_INSTANCE";
}
