/*
 * Writes a Course into a new COURSE element in the given document, using the same element names
 * the loader reads. FLAGS, STORAGELIMITS, NAVIGATION and BANNER are always written, while LOCALE,
 * button style, classification and registry appear only when the course has them. Enumerations
 * become text through the CourseDbMap mappings. Button style and classification elements are built
 * by persisters fetched by name and appended to the root, which is returned to the caller.
 */
package blackboard.persist.course.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.registry.RegistryEntry;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.ButtonStyleXmlPersister;
import blackboard.persist.course.ClassificationXmlPersister;
import blackboard.persist.course.CourseXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Persists a Course Object to an XML representation.
 *
 */
public class CourseXmlPersisterImpl extends BaseXmlPersister
    implements CourseXmlPersister, CourseXmlDef
{

  /**
   * Save a data structure to an XML Element.
   *
   * @param course
   *          The data structure to be saved.
   * @param doc
   *          The xml document used to create elements.
   * @return The newly created xml element.
   * @throws ValidationException
   *           If persisted data fails validation
   * @throws PersistenceException
   *           If persisted data cannot be parsed
   */
  public Element persist(Course course, Document doc)
    throws ValidationException, PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "COURSE", null);

    // The base class's persistId writes the course id in the form the loader's loadId reads back.
    persistId(course, rootElement);
    XmlUtil.buildChildValueElement(doc, rootElement, "COURSEID",
                                   course.getCourseId());

    String locale = course.getLocale();
    // LOCALE is omitted when it is null or empty, and the loader then leaves the Course's initial
    // locale untouched.
    if(locale != null && locale.length() > 0)
    {
      XmlUtil.buildChildValueElement(doc, rootElement, "LOCALE",
                                     course.getLocale());
    }

    XmlUtil.buildChildValueElement(doc, rootElement, "BATCHUID",
                                   course.getBatchUid());
    XmlUtil.buildChildValueElement(doc, rootElement, "TITLE",
                                   course.getTitle());
    // DESCRIPTION is built with buildChildElement rather than as a value element, and the loader
    // reads it with getElementValue to match.
    XmlUtil.buildChildElement(doc, rootElement, "DESCRIPTION",
                              course.getDescription());

    // start by persisting default content view :
    String strViewTemp = CourseDbMap.CONTENTVIEW_TYPE_MAPPING.enumToString(course.getDefaultViewContent());
    XmlUtil.buildChildValueElement(doc, rootElement,
                                   "DEFAULTCONTENTVIEW",
                                   strViewTemp);

    // Persist dates
    Element datesElement = persistDates(course, doc, rootElement);

    // The four dates go under the element returned by persistDates, each formatted with formatDate
    // so the loader's parseDate can read it.
    XmlUtil.buildChildValueElement(doc, datesElement, "COURSESTART",
                                   XmlUtil.formatDate(course.getStartDate()));
    XmlUtil.buildChildValueElement(doc, datesElement, "COURSEEND",
                                   XmlUtil.formatDate(course.getEndDate()));
    XmlUtil.buildChildValueElement(doc, datesElement, "ENROLLSTART",
                                   XmlUtil.formatDate(course.getEnrollmentStartDate()));
    XmlUtil.buildChildValueElement(doc, datesElement, "ENROLLEND",
                                   XmlUtil.formatDate(course.getEnrollmentEndDate()));

    // Persist all the flags
    Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, "FLAGS", null);
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISAVAILABLE",
                                   String.valueOf(course.getIsAvailable()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "INCATALOG",
                                   String.valueOf(course.getShowInCatalog()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISDESCRIBED",
                                   String.valueOf(course.getHasDescriptionPage()));
    // EMAILENROLL is "true" only when the type is EMAIL_ENROLLMENT; the exact enrollment type is
    // also written separately as ALLOWENROLL below.
    XmlUtil.buildChildValueElement(doc, flagsElement, "EMAILENROLL",
    String.valueOf((course.getEnrollmentType() == Course.Enrollment.EMAIL_ENROLLMENT)));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISLOCKEDOUT",
                                   String.valueOf(course.getIsLockedOut()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOWGUESTS",
                                   String.valueOf(course.getAllowGuests()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOWOBSERVERS",
                                   String.valueOf(course.getAllowObservers()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ENFORCE_LOCALE",
                                   String.valueOf(course.getIsLocaleEnforced()));


    String strTemp = CourseDbMap.ENROLLMENT_TYPE_MAPPING.enumToString(course.getEnrollmentType());
    XmlUtil.buildChildValueElement(doc, rootElement, "ALLOWENROLL",
                                   strTemp);

    // Enumerations
    strTemp = CourseDbMap.DURATION_TYPE_MAPPING.enumToString(course.getDurationType());
    XmlUtil.buildChildValueElement(doc, rootElement, "DURATION",
                                   strTemp);

    strTemp = CourseDbMap.PACE_TYPE_MAPPING.enumToString(course.getPaceType());
    XmlUtil.buildChildValueElement(doc, rootElement, "PACING",
                                   strTemp);

    strTemp = CourseDbMap.SERVICE_LEVEL_TYPE_MAPPING.enumToString(course.getServiceLevelType());
    XmlUtil.buildChildValueElement(doc, rootElement, "SERVICELEVEL",
                                   strTemp);

    // DAYSOFUSE is written unchanged, so a stored -1 is written as "-1", and the loader turns it
    // into 0.
    XmlUtil.buildChildValueElement(doc, rootElement, "DAYSOFUSE",
                                   Integer.toString(course.getNumDaysOfUse()));

    // Float.toString gives text such as "25.0" for a fee of 25, which the loader parses back with
    // parseFloat.
    XmlUtil.buildChildValueElement(doc, rootElement, "FEE",
                                   Float.toString(course.getFee()));

    XmlUtil.buildChildValueElement(doc, rootElement, "ENROLLACCESSCODE",
                                   course.getEnrollmentAccessCode());
    XmlUtil.buildChildValueElement(doc, rootElement, "INSTITUTIONNAME",
                                   course.getInstitutionName());

    // Storage limits,
    Element storageElement = XmlUtil.buildChildElement(doc, rootElement, "STORAGELIMITS", null);
    // All three limits are always written as decimal longs, even at their initial values.
    XmlUtil.buildChildValueElement(doc, storageElement, "HARD",
                                   Long.toString(course.getAbsoluteLimit()));
    XmlUtil.buildChildValueElement(doc, storageElement, "SOFT",
                                   Long.toString(course.getSoftLimit()));
    XmlUtil.buildChildValueElement(doc, storageElement, "UPLOAD",
                                   Long.toString(course.getUploadLimit()));

    // Banner, navigation, color options, look and feel
    if(course.getBannerImageFile() != null)
    {
      // Only the file's path is stored; the loader rebuilds a BbFile from that path.
      XmlUtil.buildChildValueElement(doc, rootElement, "BANNER",
                                     course.getBannerImageFile().getPath());
    }
    else
    {
      // Without a banner file an empty BANNER element is still written, and the loader skips empty
      // text.
      XmlUtil.buildChildValueElement(doc, rootElement, "BANNER",
                                     "");
    }

    Element navElement = XmlUtil.buildChildElement(doc, rootElement, "NAVIGATION", null);
    strTemp = CourseDbMap.NAV_STYLE_MAPPING.enumToString(course.getNavStyle());
    // STYLE goes through the same mapping the loader uses, and the colors are copied as is.
    XmlUtil.buildChildValueElement(doc, navElement, "STYLE", strTemp);
    XmlUtil.buildChildValueElement(doc, navElement, "COLORFG",
                                   course.getNavColorFg());
    XmlUtil.buildChildValueElement(doc, navElement, "COLORBG",
                                   course.getNavColorBg());
    XmlUtil.buildChildValueElement(doc, navElement, "ISCOLLAPSIBLE",
                                   String.valueOf(course.getIsNavCollapsible()));

    if(course.getButtonStyle() != null)
    {
      ButtonStyleXmlPersister bsPersister =
          (ButtonStyleXmlPersister)getPersister("ButtonStyleXmlPersister");
      // The persister's element is appended directly under the root, where the loader finds it by
      // the name BUTTON.
      rootElement.appendChild(bsPersister.persist(course.getButtonStyle(), doc));
    }

    if(course.getClassification() != null)
    {
      ClassificationXmlPersister clsPersister =
          (ClassificationXmlPersister)getPersister("ClassificationXmlPersister");
      // The classification element is appended under the root only when a classification is set;
      // the loader finds it as CLASSIFICATION.
      rootElement.appendChild(clsPersister.persist(course.getClassification(), doc));
    }

    if(course.getRegistry() != null)
    {
      // Only key and value attributes are written for each entry; entry ids and course ids are
      // left out because the loader generates fresh ones.
      Element regElement = XmlUtil.buildChildElement(doc, rootElement, "REGISTRY", null);
      Collection<RegistryEntry> entries = course.getRegistry().entries();
      for(Iterator<RegistryEntry> it = entries.iterator(); it.hasNext();)
      {
        RegistryEntry entry = it.next();
        Element entryElement = XmlUtil.buildChildElement(doc, regElement, "REGISTRYENTRY", null);
        entryElement.setAttribute("key", entry.getKey());
        entryElement.setAttribute("value", entry.getValue());
      }
    }

    // The root is returned for the caller to place in the document.
    return rootElement;
  }
}
