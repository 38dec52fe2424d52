/*
 * Turns a CourseMembership into a detached COURSEMEMBERSHIP element tree built with the given
 * Document's factory methods, writing the id, user id, role, favorite links, image, text fields,
 * flags and dates as child elements. persistList calls persist once per membership and appends
 * each result under a COURSEMEMBERSHIPS element, so one list yields one document fragment.
 */
package blackboard.persist.course.impl;

import blackboard.data.BbLink;
import blackboard.data.course.CourseMembership;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class persists an CourseMembership object into an XML document.
 *
 */
public class CourseMembershipXmlPersisterImpl extends BaseXmlPersister implements CourseMembershipXmlPersister, CourseMembershipXmlDef
{

    /*
     * (non-Javadoc)
     *
     * @see blackboard.persist.course.CourseMembershipXmlPersister#persist(blackboard.data.course.CourseMembership, org.w3c.dom.Document)
     */
    public Element persist(CourseMembership obj, Document doc) throws
            PersistenceException
    {

        // The element is created but never attached to doc here; the caller (or persistList) must
        // append the returned element.
        Element rootElement = doc.createElement("COURSEMEMBERSHIP");

        persistId(obj, rootElement);

        Element userElement = XmlUtil.buildChildElement(doc, rootElement, "USERID", null);
        // Whatever persistMappedId returns is written back with setUserId, so persisting changes
        // the user id held by the passed membership.
        obj.setUserId(persistMappedId(obj.getUserId(), userElement, "value"));

        XmlUtil.buildChildValueElement(doc, rootElement, "ROLE", XmlUtil.writeBbEnum(obj.getRole()));

        // FAVORITELINKS is written even when the link list is null or empty, so readers always
        // find the element, possibly with no children.
        Element favLinksElement = XmlUtil.buildChildElement(doc, rootElement, "FAVORITELINKS", null);
        List<BbLink> list = obj.getFavoriteLinks();
        if (list != null && list.size() > 0)
        {
            BbLink link = null;
            Element linkElement = null;
            for (Iterator<BbLink> i = list.iterator(); i.hasNext();)
            {
                link = i.next();
                // add LINK elements under FAVORITELINKS
                linkElement = XmlUtil.buildChildValueElement(doc, favLinksElement, "LINK", link.getName());
                // Each LINK carries the link name as its value and the url and description as
                // attributes.
                linkElement.setAttribute("url", link.getUrl());
                linkElement.setAttribute("description", link.getDescription());
            }
        }

        // A null image file still produces an IMAGE element, with an empty string value, so the
        // element set stays fixed.
        if (obj.getImageFile() != null)
        {
            XmlUtil.buildChildValueElement(doc, rootElement, "IMAGE", obj.getImageFile().getPath());
        }
        else
            XmlUtil.buildChildValueElement(doc, rootElement, "IMAGE", "");

        XmlUtil.buildChildElement(doc, rootElement, "INTRODUCTION", obj.getIntroduction());
        XmlUtil.buildChildElement(doc, rootElement, "NOTES", obj.getNotes());

        XmlUtil.buildChildElement(doc, rootElement, "PERSONALINFO", obj.getPersonalInfo());

        Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, "FLAGS", null);
        // Each flag is written as the String.valueOf text of its getter's result.
        XmlUtil.buildChildValueElement(doc, flagsElement, "ISAVAILABLE", String.valueOf(obj.getIsAvailable()));
        XmlUtil.buildChildValueElement(doc, flagsElement, "HASCARTRIDGEACCESS", String.valueOf(obj.getHasCartridgeAccess()));
        XmlUtil.buildChildValueElement(doc, flagsElement, "RECEIVEEMAIL", String.valueOf(obj.getReceiveEmail()));
        XmlUtil.buildChildValueElement(doc, flagsElement, "INCLUDEDINROSTER", String.valueOf(obj.getIncludedInRoster()));

        // persistDates supplies the dates element, and the enrollment and last-access dates are
        // appended inside it after whatever it already wrote.
        Element datesElement = persistDates(obj, doc, rootElement);
        XmlUtil.buildChildValueElement(doc, datesElement, "ENROLLMENT", XmlUtil.formatDate(obj.getEnrollmentDate()));
        XmlUtil.buildChildValueElement(doc, datesElement, "LASTACCESS", XmlUtil.formatDate(obj.getLastAccessDate()));
        return rootElement;
    }

    /*
     * (non-Javadoc)
     *
     * @see blackboard.persist.course.CourseMembershipXmlPersister#persistList(java.util.List, org.w3c.dom.Document)
     */
    public Element persistList(List<CourseMembership> list, Document doc) throws PersistenceException
    {

        Element rootElement = doc.createElement("COURSEMEMBERSHIPS");

        // Children follow list order, one per membership; an empty list gives an empty
        // COURSEMEMBERSHIPS element.
        for (Iterator<CourseMembership> i = list.iterator(); i.hasNext();)
        {

            rootElement.appendChild(persist(i.next(), doc));
        }
        return rootElement;
    }

}
