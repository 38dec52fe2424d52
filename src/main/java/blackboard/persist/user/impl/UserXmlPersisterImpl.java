/*
 * Serializes a User into a DOM tree. A USER element gets the id, account values and dates, then
 * grouped NAMES, ADDRESS, PHONES and FLAGS children, a SETTINGS element, and an optional REGISTRY.
 * A nested portal role element comes from a persister looked up by name. persistList wraps one
 * USER element per list entry inside a USERS element. Every element is created from the caller's
 * Document, so the result can only be appended within that same document, as DOM requires.
 */
package blackboard.persist.user.impl;

import blackboard.data.ValidationException;
import blackboard.data.registry.RegistryEntry;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.role.PortalRoleXmlPersister;
import blackboard.persist.user.UserXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * @see blackboard.persist.user.UserXmlPersister
 */
public class UserXmlPersisterImpl extends BaseXmlPersister implements
    UserXmlPersister, UserXmlDef
{

  /**
   * Writes the given user as a USER element.
   */
  public Element persist(User obj, Document doc) throws ValidationException,
      PersistenceException
  {

    // The root is created but not attached to doc; placing it in the document is left to the
    // caller.
    Element rootElement = doc.createElement("USER");

    // The inherited persistId runs before any child is built, so whatever it adds to the root
    // comes ahead of the value elements.
    persistId(obj, rootElement);

    XmlUtil.buildChildValueElement(doc, rootElement, "USERNAME", obj
        .getUserName());
    XmlUtil.buildChildValueElement(doc, rootElement, "PASSWORD", obj
        .getPassword());
    XmlUtil.buildChildValueElement(doc, rootElement, "BATCHUID", obj
        .getBatchUid());
    XmlUtil.buildChildValueElement(doc, rootElement, "STUDENTID", obj
        .getStudentId());

    // persistDates returns the dates element it creates, so BIRTH is appended inside that group
    // rather than directly under USER.
    Element datesElement = persistDates(obj, doc, rootElement);
    XmlUtil.buildChildValueElement(doc, datesElement, "BIRTH", XmlUtil
        .formatDate(obj.getBirthDate()));

    Element namesElement = XmlUtil.buildChildElement(doc, rootElement,
        "NAMES", null);
    XmlUtil.buildChildValueElement(doc, namesElement, "TITLE", obj.getTitle());
    XmlUtil.buildChildValueElement(doc, namesElement, "GIVEN", obj
        .getGivenName());
    XmlUtil.buildChildValueElement(doc, namesElement, "MIDDLE", obj
        .getMiddleName());
    XmlUtil.buildChildValueElement(doc, namesElement, "FAMILY", obj
        .getFamilyName());

    // LOCALE is written only for a non-null, non-empty value; for example, a locale of "" produces
    // no LOCALE element at all, while the other fields here are always passed to
    // buildChildValueElement.
    String locale = obj.getLocale();
    if (locale != null && locale.length() > 0)
    {
      XmlUtil.buildChildValueElement(doc, rootElement, "LOCALE", obj
        .getLocale());
    }

    // getPortalRoleId() is dereferenced without a check, so a null role id makes persist throw
    // NullPointerException. The value is appended to the NAMES group, not to USER.
    XmlUtil.buildChildValueElement(doc, namesElement, "PORTALROLEID",
        obj.getPortalRoleId().toExternalString());
    if (obj.getPortalRole() != null)
    {
      // The role persister is fetched by name through the inherited getPersister and cast. Its
      // element is appended as a child, so it must be built from the same doc.
      PortalRoleXmlPersister rolePersister = (PortalRoleXmlPersister)getPersister("PortalRoleXmlPersister");
      rootElement.appendChild(rolePersister.persist(obj.getPortalRole(), doc));
    }

    // Enum-valued fields are converted to text with XmlUtil.writeBbEnum before being stored.
    XmlUtil.buildChildValueElement(doc, rootElement, "SYSTEMROLE", XmlUtil
        .writeBbEnum(obj.getSystemRole()));
    XmlUtil.buildChildValueElement(doc, rootElement, "GENDER", XmlUtil
        .writeBbEnum(obj.getGender()));
    XmlUtil.buildChildValueElement(doc, rootElement, "EDUCATIONLEVEL",
        XmlUtil.writeBbEnum(obj.getEducationLevel()));

    Element addressElement = XmlUtil.buildChildElement(doc, rootElement,
        "ADDRESS", null);
    XmlUtil.buildChildValueElement(doc, addressElement, "STREET1", obj
        .getStreet1());
    XmlUtil.buildChildValueElement(doc, addressElement, "STREET2", obj
        .getStreet2());
    XmlUtil.buildChildValueElement(doc, addressElement, "CITY", obj.getCity());
    XmlUtil.buildChildValueElement(doc, addressElement, "STATE", obj
        .getState());
    XmlUtil.buildChildValueElement(doc, addressElement, "ZIPCODE", obj
        .getZipCode());
    XmlUtil.buildChildValueElement(doc, addressElement, "COUNTRY", obj
        .getCountry());

    Element phonesElement = XmlUtil.buildChildElement(doc, rootElement,
        "PHONES", null);
    XmlUtil.buildChildValueElement(doc, phonesElement, "HOME1", obj
        .getHomePhone1());
    XmlUtil.buildChildValueElement(doc, phonesElement, "HOME2", obj
        .getHomePhone2());
    XmlUtil
        .buildChildValueElement(doc, phonesElement, "HOMEFAX", obj.getHomeFax());
    XmlUtil.buildChildValueElement(doc, phonesElement, "BUSINESS1", obj
        .getBusinessPhone1());
    XmlUtil.buildChildValueElement(doc, phonesElement, "BUSINESS2", obj
        .getBusinessPhone2());
    XmlUtil.buildChildValueElement(doc, phonesElement, "BUSINESSFAX", obj
        .getBusinessFax());
    XmlUtil.buildChildValueElement(doc, phonesElement, "MOBILE", obj
        .getMobilePhone());

    XmlUtil.buildChildValueElement(doc, rootElement, "EMAILADDRESS", obj
        .getEmailAddress());
    XmlUtil.buildChildValueElement(doc, rootElement, "WEBPAGE", obj
        .getWebPage());
    XmlUtil.buildChildValueElement(doc, rootElement, "JOBTITLE", obj
        .getJobTitle());
    XmlUtil.buildChildValueElement(doc, rootElement, "DEPARTMENT", obj
        .getDepartment());
    XmlUtil
        .buildChildValueElement(doc, rootElement, "COMPANY", obj.getCompany());
    XmlUtil.buildChildValueElement(doc, rootElement, "CARDNUMBER", obj
        .getCardNumber());

    Element flagsElement = XmlUtil.buildChildElement(doc, rootElement,
        "FLAGS", null);
    // Each flag is written with String.valueOf, so the text is "true" or "false".
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISAVAILABLE", String
        .valueOf(obj.getIsAvailable()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISINFOPUBLIC", String
        .valueOf(obj.getIsInfoPublic()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "SHOWWORKINFO", String
        .valueOf(obj.getShowWorkInfo()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "SHOWEMAILINFO",
        String.valueOf(obj.getShowEmailInfo()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "SHOWADDRESSINFO",
        String.valueOf(obj.getShowAddressInfo()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "SHOWADDCONTACTINFO",
        String.valueOf(obj.getShowAddContactInfo()));

    // Unlike the NAMES, ADDRESS, PHONES and FLAGS groups, which receive null, SETTINGS is built
    // with the settings value passed in directly.
    XmlUtil.buildChildElement(doc, rootElement, "SETTINGS", obj.getSettings());

    // REGISTRY is omitted when the user has no registry. A registry with no entries still yields
    // an empty REGISTRY element.
    if (obj.getRegistry() != null)
    {
      Element regElement = XmlUtil.buildChildElement(doc, rootElement,
          "REGISTRY", null);

      Collection<RegistryEntry> entries = obj.getRegistry().entries();
      for (RegistryEntry entry : entries)
      {
        Element entryElement = XmlUtil.buildChildElement(doc, regElement,
            "REGISTRYENTRY", null);
        // Each entry becomes an empty REGISTRYENTRY element that carries its key and value as
        // attributes, in the collection's iteration order.
        entryElement.setAttribute("key", entry.getKey());
        entryElement.setAttribute("value", entry.getValue());
      }
    }

    return rootElement;
  }

  /**
   * Writes the given users as a USERS element.
   */
  public Element persistList(List<User> list, Document doc)
      throws ValidationException, PersistenceException
  {

    Element rootElement = doc.createElement("USERS");

    // List order is kept, and an empty list gives an empty USERS element. An exception from any
    // persist call aborts the whole list.
    Iterator<User> i = list.iterator();
    while (i.hasNext())
    {
      rootElement.appendChild(persist(((User)i.next()), doc));
    }

    return rootElement;
  }

}
