/*
 * Turns a Basic LTI link descriptor into a BasicLTIContent. It also routes loads, saves and
 * deletes of that content and its link credentials to the content loader, the content persister
 * and the two LTI DAOs. The string parser builds a DOM and hands it to the Document parser, which
 * reads launch URLs, custom properties and vendor details and returns null instead of throwing
 * when the descriptor is unusable. Saving persists the content before its credentials, because the
 * credential takes the content's id. The per-domain credential save deletes first, then writes one
 * copy of a template per link.
 */
package blackboard.platform.blti.impl;

import blackboard.data.ValidationException;
import blackboard.data.blti.BasicLTIContent;
import blackboard.data.blti.BasicLTILinkCredential;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.blti.BasicLTIContentDAO;
import blackboard.persist.blti.BasicLTILinkCredentialDAO;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.platform.blti.BasicLTIContentManager;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.ExceptionUtil;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Singleton Manager for LTI Content objects.
 * <p>
 * Provides organizational encapsulation for LTI Content related methods.
 */
public class BasicLTIContentManagerImpl implements BasicLTIContentManager
{
    /**
     * Namespace URIs used with getElementsByTagNameNS: launch URLs, custom and vendor are looked
     * up in the first, properties in the second and vendor fields in the third, so an element in
     * another namespace is not found.
     */
    private static final String BLTI_XML_NS = "http://www.imsglobal.org/xsd/imsbasiclti_v1p0";
    private static final String LTICM_XML_NS = "http://www.imsglobal.org/xsd/imslticm_v1p0";
    private static final String LTICP_XML_NS = "http://www.imsglobal.org/xsd/imslticp_v1p0";

    /**
    * @inheritDoc
    */
    public BasicLTIContent parseFromXML(Document doc)
    {
        try
        {
            // Stays empty, not null, when the descriptor has no custom element, so the content
            // always receives a map.
            Map<String, String> customParams = new HashMap<String, String>();
            String launchUrl = null, secureLaunchUrl = null; // we need to get these later
            BasicLTIContent.VendorInfo vendorInfo = null;

            Element element;
            Element root = doc.getDocumentElement();

            // The root name is compared case-insensitively; any other root skips all parsing,
            // leaves both URLs null and so ends in the null return below.
            if (root.getNodeName().equalsIgnoreCase("cartridge_basiclti_link"))
            {
                // Each lookup takes only the first matching element anywhere below the root;
                // item(0) yields null when none exists, and the null check then leaves the value
                // unset.
                element = (Element)root.getElementsByTagNameNS(BLTI_XML_NS, "launch_url").item(0);
                if (element != null)
                {
                    launchUrl = element.getTextContent().trim();
                }

                element = (Element)root.getElementsByTagNameNS(BLTI_XML_NS, "secure_launch_url").item(0);
                if (element != null)
                {
                    secureLaunchUrl = element.getTextContent().trim();
                }

                element = (Element)root.getElementsByTagNameNS(BLTI_XML_NS, "custom").item(0);
                if (element != null)
                {
                    NodeList params = element.getElementsByTagNameNS(LTICM_XML_NS, "property");
                    for (int i = 0; i < params.getLength(); i++)
                    {
                        Element param = (Element)params.item(i);
                        // A property with no name attribute is keyed by the empty string, and a
                        // repeated name keeps the text of the last property.
                        customParams.put(param.getAttribute("name"), param.getTextContent().trim());
                    }
                }

                Element vendorElement = (Element)root.getElementsByTagNameNS(BLTI_XML_NS, "vendor").item(0);
                if (vendorElement == null)
                {
                    // Thrown only to reach the catch below, so a descriptor without a vendor
                    // yields null even when it has launch URLs.
                    throw new Exception("The vendor element is required.");
                }

                String code = null, name = null, description = null, url = null, email = null;

                // we need the code first
                element = (Element)vendorElement.getElementsByTagNameNS(LTICP_XML_NS, "code").item(0);
                if (element == null)
                {
                    throw new Exception("Vendor code is required if vendor information is present.");
                }
                code = element.getTextContent().trim();

                // we need the name next
                element = (Element)vendorElement.getElementsByTagNameNS(LTICP_XML_NS, "name").item(0);
                if (element == null)
                {
                    throw new Exception("Vendor name is required if vendor information is present.");
                }
                name = element.getTextContent().trim();

                element = (Element)vendorElement.getElementsByTagNameNS(LTICP_XML_NS, "description").item(0);
                if (element != null)
                {
                    description = element.getTextContent().trim();
                }

                // can use the same vendor element as our parent to look for other properties

                element = (Element)vendorElement.getElementsByTagNameNS(LTICP_XML_NS, "url").item(0);
                if (element != null)
                {
                    url = element.getTextContent().trim();
                }

                element = (Element)vendorElement.getElementsByTagNameNS(LTICP_XML_NS, "contact").item(0);
                if (element != null)
                {
                    // The email is read only from inside a contact element; an email placed
                    // directly under vendor is ignored.
                    element = (Element)element.getElementsByTagNameNS(LTICP_XML_NS, "email").item(0);
                    if (element != null)
                    {
                        email = element.getTextContent().trim();
                    }
                }
                vendorInfo = new BasicLTIContent.VendorInfo(code, name, description, url, email);
            }

            // Example: launch L and secure S give url S with alternate L; launch L alone gives url
            // L and no alternate; neither present, or both blank, gives null.
            if (!StringUtil.notEmpty(launchUrl) && !StringUtil.notEmpty(secureLaunchUrl))
            {
                return null;
            }
            else
            {
                BasicLTIContent content = new BasicLTIContent();

                if (StringUtil.notEmpty(secureLaunchUrl))
                {
                    content.setUrl(secureLaunchUrl);
                    content.setAlternateUrl(launchUrl);
                }
                else
                {
                    content.setUrl(launchUrl);
                }

                content.setVendorInfo(vendorInfo);
                content.setCustomParameters(customParams);

                return content;
            }
        }
        catch (Exception e)
        {
            // Any failure here is logged at debug level and reported to the caller only as null,
            // including a cast of a non-element node and a missing required vendor field.
            LogServiceFactory.getInstance().logDebug("XML descriptor is not formatted correctly.", e);
            return null;
        }
    }

    /**
     * @inheritDoc
     */
    public BasicLTIContent parseFromXML(String xml)
    {
        try
        {
            // Parse errors in the string are caught below as Throwable, so callers get null both
            // for malformed XML and for a descriptor the Document parser rejects.
            Document doc = XmlUtil.createDocFromString(xml);
            return parseFromXML(doc);
        }
        catch (Throwable e)
        {
            ExceptionUtil.checkForThreadDeath(e);
            LogServiceFactory.getInstance().logDebug("XML descriptor is not formatted correctly.", e);
            return null;
        }
    }

    /**
     * @inheritDoc
     */
    public BasicLTIContent loadById(Id contentId) throws KeyNotFoundException, PersistenceException
    {
        // The loader returns a general content object; if the id belongs to content that is not a
        // BasicLTIContent, the cast throws ClassCastException.
        return (BasicLTIContent)ContentDbLoader.Default.getInstance().loadById(contentId);
    }

    /**
     * @inheritDoc
     */
    public BasicLTILinkCredential loadCredentialsForLink(Id contentId) throws KeyNotFoundException, PersistenceException
    {
        return BasicLTILinkCredentialDAO.getInstance().loadByContentId(contentId);
    }

    /**
     * @inheritDoc
     */
    public void deleteCredentialsForLink(Id contentId)
    {
        BasicLTILinkCredentialDAO.getInstance().deleteByContentId(contentId);
    }

    /**
     * @inheritDoc
     */
	public List<BasicLTIContent> loadHeavyByCourseId(Id courseId)
	{
		return BasicLTIContentDAO.getInstance().loadHeavyByCourseId(courseId);
	}

    /**
     * @inheritDoc
     */
	public List<BasicLTIContent> loadByCourseIdAndDomain(Id courseId, String domain)
	{
	    return BasicLTIContentDAO.getInstance().loadByCourseIdAndDomain(courseId, domain);
	}
	
    /**
     * @inheritDoc
     */
	public int loadCountByCourseIdAndDomain(Id courseId, String domain)
	{
	    return BasicLTIContentDAO.getInstance().loadCountByCourseIdAndDomain(courseId, domain);
	}

    /**
     * @inheritDoc
     */
    public void save(BasicLTIContent content, BasicLTILinkCredential linkSpecificCredentials) throws PersistenceException, ValidationException
    {
        BasicLTILinkCredentialDAO credentialDao = BasicLTILinkCredentialDAO.getInstance();

        // Content is persisted first so that content.getId() holds the id the credential must
        // point to.
        ContentDbPersister.Default.getInstance().persist(content);

        if (linkSpecificCredentials != null)
        {
            // The caller's credential object is changed in place to belong to this content.
            linkSpecificCredentials.setContentId(content.getId());

            credentialDao.persist(linkSpecificCredentials);
        }
        else
        {
            // No link-specific credentials: remove any existing mapping
            credentialDao.deleteByContentId(content.getId());
        }
    }
    
    /**
     * @inheritDoc
     */
	public void saveCredentials(BasicLTILinkCredential linkSpecificCredentials) 
	{
        BasicLTILinkCredentialDAO.getInstance().persist(linkSpecificCredentials);
	}
	
    /**
     * @inheritDoc
     */
	public void saveCredentials(Id courseId, String domain, BasicLTILinkCredential template)
	{
		// First, delete all the existing credentials.
        BasicLTILinkCredentialDAO.getInstance().deleteByCourseIdAndDomain(courseId, domain);

        // Get all the links associated with the specified courseId and domain.
        List<BasicLTIContent> all = loadByCourseIdAndDomain(courseId, domain);

        // Save a new set of credentials for each link based on the template.
        for (BasicLTIContent content : all)
        {
            // One template object is reused: resetting its id before each save stops the previous
            // link's id from carrying over, and after the loop the template holds the last link's
            // content id.
            template.setId(Id.UNSET_ID);
            template.setContentId(content.getId());

            saveCredentials(template);
        }
	}
}
