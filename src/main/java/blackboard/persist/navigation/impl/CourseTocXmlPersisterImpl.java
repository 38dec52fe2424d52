/*
 * Writes a CourseToc as a COURSETOC element in the given document and returns that element. Label,
 * URL, target type and internal handle become child value elements, and five booleans go under a
 * FLAGS child as String.valueOf text. The label is taken from getPersistentLabel, while the loader
 * restores it with setLabel.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.CourseToc;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.navigation.CourseTocXmlPersister;
import blackboard.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation of the CourseTocXmlPersister interface.
 */
public class CourseTocXmlPersisterImpl
    extends BaseXmlPersister
    implements CourseTocXmlPersister, CourseTocXmlDef
{
	public Element persist(CourseToc obj, Document doc)
		throws PersistenceException
	{
		Element rootElement = XmlUtil.buildElement(doc, "COURSETOC", null);
		// The id is written by the base class, matching the base loadId call in the loader.
		persistId(obj, rootElement);
		
		// LABEL
		XmlUtil.buildChildValueElement(doc, rootElement, "LABEL", obj.getPersistentLabel());

		// URL
		XmlUtil.buildChildValueElement(doc, rootElement, "URL", obj.getUrl());

        // TARGET TYPE
		XmlUtil.buildChildValueElement(doc, rootElement, "TARGETTYPE", XmlUtil.writeBbEnum(obj.getTargetType()));

		// INTERNAL HANDLE
		XmlUtil.buildChildValueElement(doc, rootElement, "INTERNALHANDLE", obj.getInternalHandle());

		// Flags.
		Element flagsElement =
                    XmlUtil.buildChildElement(doc, rootElement, "FLAGS", null);
		
               // String.valueOf turns each boolean getter into the text "true" or "false"; the
               // loader reads each flag back with its current value as the fallback.
               XmlUtil.buildChildValueElement(doc, flagsElement,
                    "LAUNCHINNEWWINDOW", String.valueOf(obj.getLaunchInNewWindow()));
        
               XmlUtil.buildChildValueElement(doc, flagsElement,
                    "ISENABLED", String.valueOf(obj.getIsEnabled()));
        
               // ISENTYRPOINT must keep the same spelling the loader looks up, or the entry-point
               // flag will not survive a round trip.
               XmlUtil.buildChildValueElement(doc, flagsElement,
                    "ISENTYRPOINT", String.valueOf(obj.getIsEntryPoint()));
		
               XmlUtil.buildChildValueElement(doc, flagsElement,
                    "ALLOWOBSERVERS", String.valueOf(obj.getAllowObservers()));

               XmlUtil.buildChildValueElement(doc, flagsElement,
                "ALLOWGUESTS", String.valueOf(obj.getAllowGuests()));
		
		return rootElement;
	}
}
