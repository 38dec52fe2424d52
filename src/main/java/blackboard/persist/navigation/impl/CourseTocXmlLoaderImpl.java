/*
 * Rebuilds a CourseToc from a COURSETOC XML element: id, label, URL, target type and internal
 * handle come from child value elements, and up to five booleans come from an optional FLAGS
 * child. The InputStream overload parses a whole document and passes its root element to the
 * Element overload. The element and flag names match the ones CourseTocXmlPersisterImpl writes, so
 * the two classes round-trip a CourseToc.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.CourseToc;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.navigation.CourseTocXmlLoader;
import blackboard.xml.XmlUtil;

import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * Implementation of the CourseTocXmlLoader interface.
 */
public class CourseTocXmlLoaderImpl
    extends BaseXmlLoader
    implements CourseTocXmlLoader, CourseTocXmlDef
{ 
	public CourseToc load(Element rootElement)
		throws IllegalArgumentException, PersistenceException
	{
		// Checks the root name before any object is built, so an element of another type produces
		// nothing.
		if (!rootElement.getNodeName().equals("COURSETOC"))
			throw new IllegalArgumentException();

		CourseToc obj = new CourseToc();
		obj.setId(loadId(obj.getDataType(), rootElement));
		obj.setLabel(XmlUtil.getValueElementValue(rootElement, "LABEL"));
		obj.setUrl(XmlUtil.getValueElementValue(rootElement, "URL"));
		
                String strTemp;
                strTemp = XmlUtil.getValueElementValue(rootElement, "TARGETTYPE");
                // Target.DEFAULT is passed to parseBbEnum as the fallback for the TARGETTYPE text.
                obj.setTargetType((CourseToc.Target) XmlUtil.parseBbEnum(strTemp, CourseToc.Target.class, CourseToc.Target.DEFAULT));

		strTemp = XmlUtil.getValueElementValue( rootElement, "INTERNALHANDLE" );
		// An empty INTERNALHANDLE element is stored as null, the same as a missing or null value,
		// so callers never get an empty-string handle.
		if( strTemp != null && strTemp.length() > 0 )
		{
			obj.setInternalHandle(strTemp);
		}
		else
		{
			obj.setInternalHandle(null);
		}

		// The false argument makes FLAGS optional; when it is absent, every flag keeps the value a
		// new CourseToc starts with. Each parseBoolean call also passes the current getter value
		// as its fallback, so a single missing flag child keeps that starting value too.
		Element flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS", false);
		if (flagsElement != null)
		{
			obj.setLaunchInNewWindow(XmlUtil.parseBoolean(
                                XmlUtil.getValueElementValue(flagsElement,
                                    "LAUNCHINNEWWINDOW"), obj.getLaunchInNewWindow()));
                        obj.setIsEnabled(XmlUtil.parseBoolean(
                                XmlUtil.getValueElementValue(flagsElement,
                                    "ISENABLED"), obj.getIsEnabled()));
                        // The tag is read as ISENTYRPOINT, the spelling the persister writes;
                        // renaming it on one side alone would lose this flag on a round trip.
                        obj.setIsEntryPoint(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
                                    flagsElement, "ISENTYRPOINT"),obj.getIsEntryPoint()));
                        obj.setAllowObservers(XmlUtil.parseBoolean(
                                XmlUtil.getValueElementValue(
                                    flagsElement, "ALLOWOBSERVERS"), obj.getAllowObservers()));
                        obj.setAllowGuests(XmlUtil.parseBoolean(
				XmlUtil.getValueElementValue(flagsElement, "ALLOWGUESTS"),
				obj.getAllowGuests()));
		}

		return obj;
	}
	
	public CourseToc load(InputStream is)
		throws IllegalArgumentException, PersistenceException
	{
		// Every exception is rewrapped, including the IllegalArgumentException from a wrong root
		// name, so this overload reports all failures as PersistenceException.
		try {
			return (load(XmlUtil.createDocFromInputStream(is).getDocumentElement()));
		} catch (Exception e) {
			throw new PersistenceException("Unable to parse provided InputStream.", e);
		}
	}
}
