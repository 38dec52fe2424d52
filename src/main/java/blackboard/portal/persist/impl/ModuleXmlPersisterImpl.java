/*
 * Writes a Module as a MODULE DOM element in the given document. It creates the root element, adds
 * the id through the base persistId, then appends one child for each field: the title, the
 * description text and its type, the module type reference, and six boolean indicators converted
 * with DbUtil.booleanToYN. The extra-info XML is wrapped in a PORTAL_EXTRA_INFO element. The root
 * is returned without being attached to the document, so placing it is left to the caller.
 */
package blackboard.portal.persist.impl;

import blackboard.db.DbUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.portal.data.Module;
import blackboard.portal.persist.ModuleXmlPersister;
import blackboard.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * @see blackboard.portal.persist.impl.ModuleXmlLoaderImpl
 */
public class ModuleXmlPersisterImpl extends BaseXmlPersister
    implements ModuleXmlPersister, ModuleXmlDef
{
  
  public Element persist(Module obj, Document doc) throws PersistenceException
  {
    Element rootElement = doc.createElement(STR_XML_MODULE);
    persistId(obj, rootElement);
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_TITLE, obj.getTitle());
    // The formatted description is split into separate DESCRIPTION and TYPE children. The type
    // string comes from typeToString, the reverse of the stringToType call that the loader makes.
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_DESCRIPTION, obj.getDescriptionFormatted().getText());
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_TYPE, 
        DbFormattedTextMapping.typeToString(obj.getDescriptionFormatted().getType()));
    // From here on, tag names are string literals rather than ModuleXmlDef constants.
    XmlUtil.buildChildValueElement(doc, rootElement, "MODULE_TYPE_EXT_REF", obj.getModuleTypeExtRef());
    XmlUtil.buildChildValueElement(doc, rootElement, "ENABLED_IND", 
        DbUtil.booleanToYN(obj.getEnabledInd()));
    XmlUtil.buildChildValueElement(doc, rootElement, "USER_ADDABLE_IND", 
        DbUtil.booleanToYN(obj.getUserAddableInd()));
    XmlUtil.buildChildValueElement(doc, rootElement, "DELETABLE_IND", 
        DbUtil.booleanToYN(obj.getDeletableInd()));
    XmlUtil.buildChildValueElement(doc, rootElement, "ADMIN_IND", 
        DbUtil.booleanToYN(obj.getAdminInd()));
    XmlUtil.buildChildValueElement(doc, rootElement, "AVAILABLE_COURSE_IND", 
        DbUtil.booleanToYN(obj.getAvailableCourseInd()));
    XmlUtil.buildChildValueElement(doc, rootElement, "AVAILABLE_ORG_IND",
        DbUtil.booleanToYN(obj.getAvailableOrgInd()));
    Element peiEl = doc.createElement("PORTAL_EXTRA_INFO");
    // The extra info builds its own element on the same document through toXmlElement, and that
    // element sits one level below PORTAL_EXTRA_INFO.
    peiEl.appendChild(obj.getPortalExtraInfo().getExtraInfo().toXmlElement(doc));
    rootElement.appendChild(peiEl);
    
    return rootElement;
  }
}
