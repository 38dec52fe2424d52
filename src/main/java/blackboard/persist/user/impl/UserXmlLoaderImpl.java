/*
 * Builds User objects from XML written in the current user schema. load(Element) requires a USER
 * root and assigns the id first. It then copies the plain child values onto one new User, and
 * reads each optional group (names, address, phones, flags, registry) only when that group element
 * exists. The InputStream overloads parse a document and pass its root to the Element versions.
 * loadList(Element) calls load for each direct USER child of a USERS root, so all four entry
 * points share one field mapping.
 */
package blackboard.persist.user.impl;

import blackboard.data.registry.Registry;
import blackboard.data.registry.UserRegistryEntry;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.role.PortalRoleXmlLoader;
import blackboard.persist.user.UserXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * User xml loader.
 */
public class UserXmlLoaderImpl
  extends BaseXmlLoader
  implements UserXmlLoader,
             UserXmlDef
{

  /**
   * Maps one USER element to a new User; any other root name throws IllegalArgumentException
   * before any lookup or id generation.
   */
  public User load(Element rootElement)
    throws IllegalArgumentException, PersistenceException
  {
    if (!(rootElement.getNodeName().equals("USER")))
    {
      throw new IllegalArgumentException();
    }

    String strTemp;
    User obj;
    Element datesElement;
    Element namesElement;
    Element portalRoleElement;
    Element addressElement;
    Element phonesElement;
    Element flagsElement;
    Element regElement;

    obj = new User();
    // The id must be set before the registry block at the end, because every registry entry copies
    // it as its user id.
    obj.setId(loadId(obj.getDataType(), rootElement));

   obj.setUserName(XmlUtil.getValueElementValue(rootElement, "USERNAME"));

    obj.setPassword(XmlUtil.getValueElementValue(rootElement, "PASSWORD"));

    obj.setBatchUid(XmlUtil.getValueElementValue(rootElement, "BATCHUID"));

    obj.setStudentId(XmlUtil.getValueElementValue(rootElement, "STUDENTID"));

    // loadDates fills the date fields and returns the dates element, so the birth date is read
    // from that same element, with null passed as the default.
    datesElement = loadDates(obj, rootElement);
    
    if (datesElement != null)
    {
      obj.setBirthDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, "BIRTH"), null));
    }

    namesElement = XmlUtil.getFirstNamedElement(rootElement, "NAMES", false);
    if (namesElement!= null)
    {
    	obj.setTitle(XmlUtil.getValueElementValue(namesElement, "TITLE"));
    	obj.setGivenName(XmlUtil.getValueElementValue(namesElement, "GIVEN"));
    	obj.setMiddleName(XmlUtil.getValueElementValue(namesElement, "MIDDLE"));
    	obj.setFamilyName(XmlUtil.getValueElementValue(namesElement, "FAMILY"));
    }
    strTemp = XmlUtil.getValueElementValue(rootElement, "LOCALE");
    // Locale is only assigned for a non-empty value, so a missing or empty LOCALE leaves the new
    // User's own locale in place.
    if(strTemp != null && strTemp.length() > 0)
    	obj.setLocale(strTemp);

    //instrole, portalrole
    String strInstRole = XmlUtil.getValueElementValue(rootElement, "INSTITUTIONROLE");
    // An institution role also sets a portal role, looked up in the database by the same id, which
    // costs a database read per user. This runs before the PORTALROLE block so that an explicit
    // element can replace it.
    if (strInstRole != null && !strInstRole.equals(""))
    {
      // set the inst role
      obj.setInstitutionRole((User.InstRole)XmlUtil.parseBbEnum(strInstRole, User.InstRole.class, User.InstRole.DEFAULT));
      
      // load the backwards-compat. portal role from the db.
      PortalRole backCompatRole = PortalRoleDbLoader.Default.getInstance().loadByRoleId(strInstRole);
      obj.setPortalRole(backCompatRole);
    } 
    
    String strPortalRoleId = XmlUtil.getValueElementValue(rootElement, "PORTALROLEID");
    // PORTALROLEID is stored only as an id and does not touch the portal role object set above or
    // below.
    obj.setPortalRoleId(XmlUtil.parseId(_pm.getContainer(), PortalRole.DATA_TYPE, strPortalRoleId));

    //    portalRole part - override portal role if explicitly set
    portalRoleElement = XmlUtil.getFirstNamedElement(rootElement, "PORTALROLE", false);
    if (portalRoleElement != null)
    {
      // The portal role loader is fetched by name and parses the nested element; because it runs
      // after the institution-role lookup, its result overrides that one.
      PortalRoleXmlLoader prLoader = (PortalRoleXmlLoader)getLoader("PortalRoleXmlLoader");
      obj.setPortalRole(prLoader.load(portalRoleElement));
    }

    strTemp = XmlUtil.getValueElementValue(rootElement, "SYSTEMROLE");
    // Like gender and education level below, the system role is parsed with an explicit default
    // constant as the third argument; gender uses UNKNOWN, the others DEFAULT.
    obj.setSystemRole((User.SystemRole)XmlUtil.parseBbEnum(strTemp, User.SystemRole.class, User.SystemRole.DEFAULT));

    //gender
    strTemp = XmlUtil.getValueElementValue(rootElement, "GENDER");
    obj.setGender((User.Gender)XmlUtil.parseBbEnum(strTemp, User.Gender.class, User.Gender.UNKNOWN));

    //educationLevel
    strTemp = XmlUtil.getValueElementValue(rootElement, "EDUCATIONLEVEL");
    obj.setEducationLevel((User.EducationLevel)XmlUtil.parseBbEnum(strTemp, User.EducationLevel.class, User.EducationLevel.DEFAULT));

    addressElement = XmlUtil.getFirstNamedElement(rootElement, "ADDRESS", false);
    if (addressElement!=null)
    {
      obj.setStreet1(XmlUtil.getValueElementValue(addressElement, "STREET1"));
      obj.setStreet2(XmlUtil.getValueElementValue(addressElement, "STREET2"));
      obj.setCity(XmlUtil.getValueElementValue(addressElement, "CITY"));
      obj.setState(XmlUtil.getValueElementValue(addressElement, "STATE"));
      obj.setZipCode(XmlUtil.getValueElementValue(addressElement, "ZIPCODE"));
      obj.setCountry(XmlUtil.getValueElementValue(addressElement, "COUNTRY"));

      // set street1 and street2		
      String mlStreet = XmlUtil.getValueElementValue(addressElement, "STREET");
	if (mlStreet!= null && mlStreet.length() > 0)
	{
        // Longer text is split at index 100: a 130-character street puts characters 0 to 99 in
        // street 1 and the remaining 30 in street 2, with no limit on street 2.
        if (mlStreet.length() > 100)
        {
    	  obj.setStreet1(mlStreet.substring(0, 100));
          obj.setStreet2(mlStreet.substring(100));		  
        }
        else
        {			
          obj.setStreet1(mlStreet);
        }
	}
    }

    // phone part
    phonesElement = XmlUtil.getFirstNamedElement(rootElement, "PHONES", false);
    if (phonesElement!= null)
    {
      obj.setHomePhone1(XmlUtil.getValueElementValue(phonesElement, "HOME1"));
      obj.setHomePhone2(XmlUtil.getValueElementValue(phonesElement, "HOME2"));
      obj.setHomeFax(XmlUtil.getValueElementValue(phonesElement, "HOMEFAX"));
      obj.setBusinessPhone1(XmlUtil.getValueElementValue(phonesElement, "BUSINESS1"));
      obj.setBusinessPhone2(XmlUtil.getValueElementValue(phonesElement, "BUSINESS2"));
      obj.setBusinessFax(XmlUtil.getValueElementValue(phonesElement, "BUSINESSFAX"));
      obj.setMobilePhone(XmlUtil.getValueElementValue(phonesElement, "MOBILE"));
    }

    obj.setEmailAddress(XmlUtil.getValueElementValue(rootElement, "EMAILADDRESS"));

    obj.setWebPage(XmlUtil.getValueElementValue(rootElement, "WEBPAGE"));

    obj.setJobTitle(XmlUtil.getValueElementValue(rootElement, "JOBTITLE"));

    obj.setDepartment(XmlUtil.getValueElementValue(rootElement, "DEPARTMENT"));

    obj.setCompany(XmlUtil.getValueElementValue(rootElement, "COMPANY"));

    obj.setCardNumber(XmlUtil.getValueElementValue(rootElement, "CARDNUMBER"));

    // flags part
    flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS", false);
    if (flagsElement!= null)
    {
      // Each flag passes the User's current value as the default, so a flag absent from FLAGS
      // keeps the value the User was constructed with.
      obj.setIsAvailable(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISAVAILABLE"), obj.getIsAvailable()));

      obj.setIsInfoPublic(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISINFOPUBLIC"), obj.getIsInfoPublic()));

      obj.setShowWorkInfo(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "SHOWWORKINFO"), obj.getShowWorkInfo()));

      obj.setShowEmailInfo(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "SHOWEMAILINFO"), obj.getShowEmailInfo()));

      obj.setShowAddressInfo(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "SHOWADDRESSINFO"), obj.getShowAddressInfo()));

      obj.setShowAddContactInfo(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "SHOWADDCONTACTINFO"), obj.getShowAddContactInfo()));
    }


    // settings
    obj.setSettings(XmlUtil.getElementValue(rootElement, "SETTINGS"));

    // registry
    regElement = XmlUtil.getFirstNamedElement(rootElement, "REGISTRY", false);
    if (regElement != null)
    {
      // Entries come from every REGISTRYENTRY element under REGISTRY at any depth, in document
      // order; a registry is attached only when REGISTRY exists, even if it holds no entries.
      Registry reg = new Registry();
      int nLoop;
      UserRegistryEntry regEntry = null;
      nLoop  = 0;
      Element entry = null;
      NodeList entryList = regElement.getElementsByTagName("REGISTRYENTRY");
      // DOM NodeList.item returns null past the last index, which ends the loop; the
      // post-increment makes index 0 the first one read.
      while ((entry = (Element)entryList.item(nLoop++)) != null)
      {
        regEntry = new UserRegistryEntry(entry.getAttribute("key"), entry.getAttribute("value"));
        // Each entry gets a newly generated id of the registry-entry type, plus the user id
        // assigned at the top, linking it to this User.
        regEntry.setId(_pm.generateId(UserRegistryEntry.DATA_TYPE, XmlUtil.createKey()));
        regEntry.setUserId(obj.getId());
        reg.addEntry(regEntry);
      }
      obj.setRegistry(reg);
    }

    return obj;
  }

  /**
   * @see blackboard.persist.user.UserXmlLoader#load(java.io.InputStream)
   */
  public User load(InputStream is)
    throws IllegalArgumentException, PersistenceException
  {
    try
    {
      // Every exception, including the IllegalArgumentException for a non-USER root, is rethrown
      // as a PersistenceException with the localized parse-error message and the cause attached.
      return this.load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }

  /**
   * @see blackboard.persist.user.UserXmlLoader#loadList(Element)
   */
  public List<User> loadList(Element rootElement)
    throws IllegalArgumentException, PersistenceException
  {
    // An empty USERS element yields an empty list.
    if (!(rootElement.getNodeName().equals("USERS")))
    {
      throw new IllegalArgumentException();
    }
    List<User> list = new ArrayList<User>();
    Node childNode;
    NodeList childList = rootElement.getChildNodes();
    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      childNode = childList.item(nLoop);
      // Only direct children are visited; text, comment and whitespace nodes fail the instanceof
      // test, and elements with other names are skipped silently.
      if (childNode instanceof Element)
      {
        if (childNode.getNodeName().equals("USER"))
        {
          // A failing user load propagates at once, so no partial list is returned.
          list.add(load((Element)childNode));
        }
      }
    }
    return list;
  }

  /**
   * @see blackboard.persist.user.UserXmlLoader#loadList(InputStream)
   */
  public List<User> loadList(InputStream is)
    throws IllegalArgumentException, PersistenceException
  {
    try
    {
      // Parse errors, a wrong root name and any per-user failure all surface here as one
      // PersistenceException, as in the single-user stream overload.
      return this.loadList(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }
}
