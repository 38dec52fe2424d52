/*
 * Builds User objects from XML in the Bb5x user schema, filling User fields under different
 * element names and groupings. load(Element) requires a USER root and reads LOGINID and PASSPHRASE
 * as user name and password. It takes business contact data from BUSINESS and home phones from
 * PRIVATE, then reads dates and flags. Gender and education level go through UserDbMap mappings
 * rather than enum parsing. No institution role, portal role, system role, locale, batch UID,
 * settings or registry is read, so those keep the new User's defaults. The stream and list methods
 * parse, delegate to load, and wrap every failure in a PersistenceException.
 */
package blackboard.persist.user.impl;

import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.user.UserXmlLoader;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A Bb5x xml loader, fixed to the Bb5x user schema
 */
public class UserXmlLoaderImpl_Bb5x
  extends BaseXmlLoader
  implements UserXmlLoader,
             UserXmlDef_Bb5x
{
  
  public UserXmlLoaderImpl_Bb5x() {}

  /**
   * @see blackboard.persist.user.UserXmlLoader#load(Element)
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
    Element busElement;
    Element privElement;
    Element flagsElement;

    obj = new User();
    obj.setId(loadId(obj.getDataType(), rootElement));

    obj.setUserName(XmlUtil.getValueElementValue(rootElement, "LOGINID"));

    obj.setPassword(XmlUtil.getValueElementValue(rootElement, "PASSPHRASE"));

    obj.setStudentId(XmlUtil.getValueElementValue(rootElement, "STUDENTID"));

    // Title and job title sit directly under USER in this schema, not inside NAMES.
    obj.setTitle(XmlUtil.getValueElementValue(rootElement, "TITLE"));

    obj.setJobTitle(XmlUtil.getValueElementValue(rootElement, "JOBTITLE"));

    //Names might not exist so do not throw exception
    namesElement = XmlUtil.getFirstNamedElement(rootElement, "NAMES", false);
    if (namesElement!= null)
    {
      obj.setFamilyName(XmlUtil.getValueElementValue(namesElement, "FAMILY"));
      obj.setGivenName(XmlUtil.getValueElementValue(namesElement, "GIVEN"));
      obj.setMiddleName(XmlUtil.getValueElementValue(namesElement, "MIDDLE"));
    }

    //gender
    strTemp = XmlUtil.getValueElementValue(rootElement, "SEX");
    if (strTemp != null && strTemp.length() > 0)
    {
      // Only the first character, uppercased, is looked up, so "female" and "F" both reduce to
      // "F"; an empty or absent SEX gives UNKNOWN.
      obj.setGender((User.Gender)UserDbMap.GENDER_MAPPING.stringToEnum(strTemp.toUpperCase().substring(0, 1)));
    }
    else
    {
      obj.setGender(User.Gender.UNKNOWN);
    }

    //educationLevel
    strTemp = XmlUtil.getValueElementValue(rootElement, "EDUCATION_LEVEL");
    if (strTemp != null && strTemp.length() > 0)
    {
      // Unlike gender, the whole education text goes to the mapping unchanged; an empty or absent
      // value gives DEFAULT.
      obj.setEducationLevel((User.EducationLevel)UserDbMap.EDUCATION_LEVEL_MAPPING.stringToEnum(strTemp));
    }
    else
    {
      obj.setEducationLevel(User.EducationLevel.DEFAULT);
    }

    //Business part
    busElement = XmlUtil.getFirstNamedElement(rootElement, "BUSINESS");
    // BUSINESS holds the only address in this schema: its CODE becomes the zip code, and EMAIL,
    // WWW and FAX become email, web page and business fax.
    if (busElement != null)
    {
      obj.setDepartment(XmlUtil.getValueElementValue(busElement, "DEPARTMENT"));
      obj.setCompany(XmlUtil.getValueElementValue(busElement, "COMPANY"));

      obj.setStreet1(XmlUtil.getValueElementValue(busElement, "STREET1"));
      obj.setStreet2(XmlUtil.getValueElementValue(busElement, "STREET2"));
      obj.setCity(XmlUtil.getValueElementValue(busElement, "CITY"));
      obj.setState(XmlUtil.getValueElementValue(busElement, "STATE"));
      obj.setZipCode(XmlUtil.getValueElementValue(busElement, "CODE"));
      obj.setCountry(XmlUtil.getValueElementValue(busElement, "COUNTRY"));

      obj.setBusinessPhone1(XmlUtil.getValueElementValue(busElement, "PHONE1"));
      obj.setBusinessPhone2(XmlUtil.getValueElementValue(busElement, "PHONE2"));
      obj.setMobilePhone(XmlUtil.getValueElementValue(busElement, "MOBILE"));

      obj.setEmailAddress(XmlUtil.getValueElementValue(busElement, "EMAIL"));
      obj.setWebPage(XmlUtil.getValueElementValue(busElement, "WWW"));

      obj.setBusinessFax(XmlUtil.getValueElementValue(busElement, "FAX"));
    }

    //Private part
    privElement = XmlUtil.getFirstNamedElement(rootElement, "PRIVATE");
    // PRIVATE reuses the names PHONE1, PHONE2 and FAX, here mapped to the home phone and home fax
    // fields.
    if (privElement != null)
    {
      obj.setHomePhone1(XmlUtil.getValueElementValue(privElement, "PHONE1"));
      obj.setHomePhone2(XmlUtil.getValueElementValue(privElement, "PHONE2"));
      obj.setHomeFax(XmlUtil.getValueElementValue(privElement, "FAX"));
    }

    //Dates are loaded by their own method
    datesElement = loadDates(obj, rootElement);
    if (datesElement != null)
    {
      obj.setBirthDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, "BIRTH"), null));
    }

    // flags part
    flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS", false);
    if (flagsElement!= null)
    {
      // Flag names differ from the current schema; each passes the User's current value as the
      // default, so an absent flag leaves the value the User was constructed with.
      obj.setIsInfoPublic(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISPUBLIC"), obj.getIsInfoPublic()));

      obj.setShowWorkInfo(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "HASWORK"), obj.getShowWorkInfo()));

      obj.setShowEmailInfo(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "HASEMAIL"), obj.getShowEmailInfo()));

      obj.setShowAddressInfo(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "HASADDRESS"), obj.getShowAddressInfo()));

      obj.setShowAddContactInfo(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "HASPHONE"), obj.getShowAddContactInfo()));

      obj.setIsAvailable(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISAVAILABLE"), obj.getIsAvailable()));
    }

    return obj;
  }

  /**
   * @see blackboard.persist.user.UserXmlLoader#load(InputStream)
   */
  public User load(InputStream is)
    throws IllegalArgumentException, PersistenceException
  {
    try
    {
      // Every exception, including the IllegalArgumentException for a wrong root name, becomes a
      // PersistenceException with the localized parse-error message and the cause attached.
      return this.load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      String errMsg = BundleManagerFactory.getInstance().getBundle("common").getString("common.error.parse.input.stream");
      throw new PersistenceException(errMsg, e);
    }
  }

  /**
   * @see blackboard.persist.user.UserXmlLoader#loadList(Element)
   */
  public List<User> loadList(Element rootElement)
    throws IllegalArgumentException, PersistenceException
  {
    // Only direct USER element children of a USERS root are loaded, in document order; other nodes
    // are skipped, and an empty USERS gives an empty list.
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
      if (childNode instanceof Element)
      {
        if (childNode.getNodeName().equals("USER"))
        {
          // The first user that fails to load aborts the whole list.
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
      // Failures are wrapped exactly as in load(InputStream), so a wrong root name also surfaces
      // here as a PersistenceException.
      return this.loadList(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      String errMsg = BundleManagerFactory.getInstance().getBundle("common").getString("common.error.parse.input.stream");
      throw new PersistenceException(errMsg, e);
    }
  }
}
