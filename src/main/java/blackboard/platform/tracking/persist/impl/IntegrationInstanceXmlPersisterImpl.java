/*
 * Turns IntegrationInstance objects into DOM elements. persist copies four fields into attributes
 * of one new element, and persistList wraps one such element per list entry under a parent with
 * the same tag. Dates are converted to text by the shared TIMESTAMP_FORMAT of
 * ProductInstanceActivity.
 */
package blackboard.platform.tracking.persist.impl;

import blackboard.persist.impl.BaseXmlPersister;
import blackboard.platform.tracking.data.IntegrationInstance;
import blackboard.platform.tracking.data.ProductInstanceActivity;
import blackboard.platform.tracking.persist.IntegrationInstanceXmlPersister;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Persists an Integration Instance list item.
 */
public class IntegrationInstanceXmlPersisterImpl extends BaseXmlPersister
		implements IntegrationInstanceXmlPersister, IntegrationInstanceXmlDef
{

	/**
	 * Same value as the interface constant, and it hides that constant when referenced through
	 * this class.
	 */
	public static final String TYPE = "IntegrationInstanceXmlPersister";

	public Element persist(IntegrationInstance obj, Document doc)
	{

		// The element is created from doc but not attached; the caller or persistList decides
		// where it goes.
		Element rootElement = doc.createElement(STR_XML_PRODUCT_INTEGRATIONS);

		rootElement.setAttribute(STR_XML_NAME, obj.getName());

		rootElement.setAttribute(STR_XML_TYPE, obj.getType());

		// A null creation date becomes an empty attribute rather than a missing one.
		rootElement.setAttribute(STR_XML_CREATION,
				formatDate(obj.getCreationDate()));

		rootElement.setAttribute(STR_XML_USERS, obj.getUsers());
		
		return rootElement;
	}

	public Element persistList(List<IntegrationInstance> list, Document doc)
	{
		// The wrapper and each child share the tag PRODUCT_INTEGRATION_INSTANCE, so an empty list
		// yields one childless element.
		Element rootElement = doc.createElement(STR_XML_PRODUCT_INTEGRATIONS);

		Iterator<IntegrationInstance> i = list.iterator();
		while (i.hasNext())
		{
			// Children are appended in iteration order.
			rootElement.appendChild(persist(i.next(), doc));
		}

		return rootElement;
	}

	private static String formatDate(Calendar cal)
	{
		// For a null Calendar the method returns an empty string instead of formatting.
		if (cal != null)
		{
			return ProductInstanceActivity.TIMESTAMP_FORMAT.format(cal
					.getTime());
		}
		return "";
	}
}
