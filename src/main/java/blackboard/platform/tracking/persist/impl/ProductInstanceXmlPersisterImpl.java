/*
 * Writes a ProductInstance as a PRODUCT_INSTANCE element carrying its identifier and host name,
 * then adds one child per integration and one per activity summary. It asks the shared XML
 * persistence manager for the integration and activity persisters by name and hands them the same
 * Document, so every child is built in that document. Integrations are always appended before
 * activities, so readers see them in that order. persistList wraps several instances in a
 * PRODUCT_INSTANCES element.
 */
package blackboard.platform.tracking.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.tracking.data.IntegrationInstance;
import blackboard.platform.tracking.data.ProductInstance;
import blackboard.platform.tracking.data.ProductInstanceActivity;
import blackboard.platform.tracking.persist.IntegrationInstanceXmlPersister;
import blackboard.platform.tracking.persist.ProductInstanceActivityXmlPersister;
import blackboard.platform.tracking.persist.ProductInstanceXmlPersister;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProductInstanceXmlPersisterImpl extends BaseXmlPersister
  implements ProductInstanceXmlPersister, ProductInstanceXmlDef
{
  /**
   * ProductXmlPersisterImpl fetches this persister by reading this constant, so the string must
   * match the key it is registered under.
   */
  public static final String TYPE = "ProductInstanceXmlPersister";

  /**
   * The instance's virtual installation and default virtual host are dereferenced directly, so
   * both must be non-null; the integration and activity lists may be null.
   */
  public Element persist(ProductInstance obj, Document doc)
    throws ValidationException, PersistenceException
  {
    Element rootElement = doc.createElement(STR_XML_PRODUCT_INSTANCE);

    rootElement.setAttribute("BBUID", obj.getVirtualInstallation().getBbUid());
    rootElement.setAttribute("HOSTNAME", obj.getDefaultVirtualHost().getHostname());

    // When the integrations list is null the INTEGRATIONS attribute is left out entirely; an empty
    // list writes "0", and three integrations write "3".
    if (obj.getIntegrations() != null) {
      rootElement.setAttribute("INTEGRATIONS", Integer.toString(obj.getIntegrations().size()));
    }

    List<IntegrationInstance> integrationInstances = obj.getIntegrations();
    Iterator<IntegrationInstance> iterIntegrations = integrationInstances != null ? integrationInstances.iterator() : null;
    if (iterIntegrations != null) {
      Element integrationElement = null;
      IntegrationInstance integration = null;
      // Fetched once per call, before the loop, and only when integrations exist, so an instance
      // without integrations never triggers the lookup.
      IntegrationInstanceXmlPersister integrationXmlPersister = (IntegrationInstanceXmlPersister)PersistenceServiceFactory.getInstance().getXmlPersistenceManager().getPersister("IntegrationInstanceXmlPersister");
      while (iterIntegrations.hasNext()) {
        integration = iterIntegrations.next();
        integrationElement = integrationXmlPersister.persist(integration, doc);
        // Children join in list order, so the XML mirrors the order getIntegrations returns.
        rootElement.appendChild(integrationElement);
      }
    }

    // Done after the integration loop, so activity children always follow integration children
    // under the same root.
    List<ProductInstanceActivity> instances = obj.getActivitySummaries();
    Iterator<ProductInstanceActivity> iterator = instances != null ? instances.iterator() : null;
    if (iterator != null) {
      Element childElement = null;
      ProductInstanceActivity activity = null;
      // The key string equals ProductInstanceActivityXmlPersisterImpl.TYPE; the cast assumes the
      // manager returns that implementation's interface.
      ProductInstanceActivityXmlPersister activityXmlPersister = (ProductInstanceActivityXmlPersister)PersistenceServiceFactory.getInstance().getXmlPersistenceManager().getPersister("ProductInstanceActivityXmlPersister");
      while (iterator.hasNext()) {
        activity = iterator.next();
        childElement = activityXmlPersister.persist(activity, doc);
        rootElement.appendChild(childElement);
      }
    }
    return rootElement;
  }

  /**
   * An empty list yields an empty PRODUCT_INSTANCES element; a null list throws on iterator. Any
   * exception from persist stops the loop and leaves the partly built element unreturned.
   */
  public Element persistList(List<ProductInstance> list, Document doc)
    throws ValidationException, PersistenceException
  {
    Element rootElement = doc.createElement(STR_XML_PRODUCT_INSTANCES);
    Iterator<ProductInstance> i = list.iterator();
    while (i.hasNext())
      rootElement.appendChild(persist(i.next(), doc));
    return rootElement;
  }
}
