/*
 * Writes a Product as a PRODUCT element with its client, owned-id and version attributes, then
 * nests the XML for each of its instances. It gets the instance persister from the shared XML
 * persistence manager using ProductInstanceXmlPersisterImpl.TYPE, and that persister in turn nests
 * integrations and activities, so one call produces the whole product tree.
 */
package blackboard.platform.tracking.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.tracking.data.Product;
import blackboard.platform.tracking.data.ProductInstance;
import blackboard.platform.tracking.persist.ProductInstanceXmlPersister;
import blackboard.platform.tracking.persist.ProductXmlPersister;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProductXmlPersisterImpl extends BaseXmlPersister
	implements ProductXmlPersister, ProductXmlDef
{
	public static final String TYPE = "ProductXmlPersister";

	public Element persist(Product obj, Document doc)
		throws ValidationException, PersistenceException
	{
		Element rootElement = doc.createElement(STR_XML_PRODUCT);
		// The three attributes use the constants from ProductXmlDef, unlike the literal strings in
		// the instance persister.
		rootElement.setAttribute(STR_XML_CLIENT_ID, obj.getClientId());
		rootElement.setAttribute(STR_XML_PRODUCT_OWNED_ID, obj.getProductOwnedId());
		rootElement.setAttribute(STR_XML_PRODUCT_VERSION, obj.getProductVersion());

		// A null instance list leaves the PRODUCT element with attributes only, and the persister
		// lookup is skipped.
		List<ProductInstance> instances = obj.getInstances();
		Iterator<ProductInstance> iterator = instances != null ? instances.iterator() : null;
		if (iterator != null)
		{
			Element childElement = null;
			ProductInstance instance = null;
			ProductInstanceXmlPersister instanceXmlPersister = (ProductInstanceXmlPersister)
				PersistenceServiceFactory.getInstance().getXmlPersistenceManager().getPersister(ProductInstanceXmlPersisterImpl.TYPE);
			while (iterator.hasNext())
			{
				instance = iterator.next();
				childElement = instanceXmlPersister.persist(instance, doc);
				// Null results are skipped rather than appended, so only instances that produced
				// an element appear as children.
				if (childElement != null)
					rootElement.appendChild(childElement);
			}
		}
		return rootElement;
	}
}
