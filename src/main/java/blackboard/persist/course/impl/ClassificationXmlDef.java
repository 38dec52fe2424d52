package blackboard.persist.course.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * All Xml tags and attribute definitions
 * for Classification importer/exporter
 *   <p>
 */
public interface ClassificationXmlDef extends CommonXmlDef {
	
    /**
     * The element name is used for both the root and any nested child classification.
     */
    static final String STR_XML_CLASSIFICATION="CLASSIFICATION";
    
}
