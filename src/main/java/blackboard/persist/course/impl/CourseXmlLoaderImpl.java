/*
 * Builds a Course from a COURSE XML element by reading named child elements into the matching
 * setters; the InputStream overload parses a document and passes its root element to the element
 * overload. The optional sections (dates, flags, storage limits, navigation, button,
 * classification, registry) are read only when their element is present. Most parsed values pass
 * the course's current value as the fallback argument, and enumerated fields convert text through
 * the CourseDbMap mappings or use DEFAULT when empty. Button style and classification go to
 * loaders fetched by name through getLoader, and registry entries receive newly generated ids.
 */
package blackboard.persist.course.impl;

import blackboard.data.BbFile;
import blackboard.data.course.Course;
import blackboard.data.registry.CourseRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.ButtonStyleXmlLoader;
import blackboard.persist.course.ClassificationXmlLoader;
import blackboard.persist.course.CourseXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.xml.XmlUtil;

import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads a Course Object from an XML representation.
 *
 */
public class CourseXmlLoaderImpl extends BaseXmlLoader
    implements CourseXmlLoader, CourseXmlDef, ButtonStyleXmlDef, ClassificationXmlDef
{
  /**
   * Load a course data object from the Xml specified
   *
   * @param rootElement
   *          The element node to be loaded.
   * @return The loaded object.
   * @throws IllegalArgumentException
   *           If the object cannot be handled by this loader.
   * @throws PersistenceException
   *           If loaded data fails validation or can't be parsed
   */
  public Course load(Element rootElement)
    throws IllegalArgumentException, PersistenceException
  {
    // The root must be named COURSE; any other element is rejected before a Course is created,
    // with an IllegalArgumentException that carries no message.
    if(!rootElement.getNodeName().equals("COURSE"))
    {
      throw new IllegalArgumentException();
    }

    Course course = new Course();

    // The id comes from the base class's loadId, keyed on the course data type; it must be set
    // before the registry loop below, because each registry entry copies course.getId().
    course.setId(loadId(course.getDataType(), rootElement));
    course.setCourseId(XmlUtil.getValueElementValue(rootElement, "COURSEID"));

    // LOCALE is applied only when it is non-empty, so an absent or blank element leaves the
    // Course's own initial locale in place.
    String locale = XmlUtil.getValueElementValue(rootElement, "LOCALE");
    if(locale != null && locale.length() > 0)
    {
      course.setLocale(locale);
    }

    course.setBatchUid(XmlUtil.getValueElementValue(rootElement, "BATCHUID"));
    course.setTitle(XmlUtil.getValueElementValue(rootElement, "TITLE"));
    // DESCRIPTION is read with getElementValue rather than getValueElementValue, matching the
    // persister, which writes it with buildChildElement.
    course.setDescription(XmlUtil.getElementValue(rootElement, "DESCRIPTION"));

    // loadDates from the base class returns the element holding the four dates; when it returns
    // null, the start, end and enrollment dates are never set, and each parseDate call passes null
    // as its fallback.
    Element datesElement = loadDates(course, rootElement);
    if(datesElement != null)
    {
      course.setStartDate(
          XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, "COURSESTART"), null));
      course.setEndDate(
          XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, "COURSEEND"), null));
      course.setEnrollmentStartDate(
          XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, "ENROLLSTART"), null));
      course.setEnrollmentEndDate(
          XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, "ENROLLEND"), null));
    }

    Element flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS", false);
    if(flagsElement != null)
    {
      // Each flag passes the course's current getter value as the fallback, so a flag missing from
      // FLAGS keeps the Course's initial value.
      course.setIsAvailable(
          XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISAVAILABLE"),
          course.getIsAvailable()));
      course.setShowInCatalog(
          XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "INCATALOG"),
          course.getShowInCatalog()));
      course.setHasDescriptionPage(
          XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISDESCRIBED"),
          course.getHasDescriptionPage()));
      // EMAILENROLL picks between only two types: true gives EMAIL_ENROLLMENT and false gives
      // INSTRUCTOR_LED, with the fallback being whether the type is already EMAIL_ENROLLMENT.
      if(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "EMAILENROLL"),
        course.getEnrollmentType() == Course.Enrollment.EMAIL_ENROLLMENT))
      {
        course.setEnrollmentType(Course.Enrollment.EMAIL_ENROLLMENT);
      }
      else
      {
        course.setEnrollmentType(Course.Enrollment.INSTRUCTOR_LED);
      }

      course.setIsLockedOut(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISLOCKEDOUT"),
          course.getIsLockedOut()));
      course.setAllowGuests(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ALLOWGUESTS"),
          course.getAllowGuests()));
      course.setAllowObservers(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ALLOWOBSERVERS"),
          course.getAllowObservers()));
      course.setIsLocaleEnforced(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ENFORCE_LOCALE"),
          course.getIsLocaleEnforced()));
    }

    // An empty or absent DEFAULTCONTENTVIEW gives ContentView.DEFAULT; otherwise the text goes
    // through the same mapping the persister uses with enumToString.
    String strViewTemp = XmlUtil.getValueElementValue(rootElement, "DEFAULTCONTENTVIEW");
    if(strViewTemp != null && strViewTemp.length() > 0)
    {
      course.setDefaultViewContent((Course.ContentView)CourseDbMap.CONTENTVIEW_TYPE_MAPPING.stringToEnum(strViewTemp));
    }
    else
    {
      course.setDefaultViewContent(Course.ContentView.DEFAULT);
    }

    // Both branches here call setEnrollmentType, so the enrollment type the method returns comes
    // from ALLOWENROLL (or DEFAULT), not from the EMAILENROLL flag read above.
    String strTemp = XmlUtil.getValueElementValue(rootElement, "ALLOWENROLL");
    if(strTemp != null && strTemp.length() > 0)
    {
      course.setEnrollmentType(
          (Course.Enrollment)CourseDbMap.ENROLLMENT_TYPE_MAPPING.stringToEnum(strTemp));
    }
    else
    {
      // Default
      course.setEnrollmentType(Course.Enrollment.DEFAULT);
    }
    strTemp = XmlUtil.getValueElementValue(rootElement, "DURATION");
    if(strTemp != null && strTemp.length() > 0)
    {
      course.setDurationType((Course.Duration) CourseDbMap.DURATION_TYPE_MAPPING.stringToEnum(strTemp));
    }
    else
    {
      course.setDurationType(Course.Duration.DEFAULT);
    }

    strTemp = XmlUtil.getValueElementValue(rootElement, "PACING");
    if(strTemp != null && strTemp.length() > 0)
    {
      course.setPaceType((Course.Pace) CourseDbMap.PACE_TYPE_MAPPING.stringToEnum(strTemp));
    }
    else
    {
      course.setPaceType(Course.Pace.DEFAULT);
    }

    strTemp = XmlUtil.getValueElementValue(rootElement, "SERVICELEVEL");
    if(strTemp != null && strTemp.length() > 0)
    {
      course.setServiceLevelType((Course.ServiceLevel) CourseDbMap.SERVICE_LEVEL_TYPE_MAPPING.stringToEnum(strTemp));
    }
    else
    {
      course.setServiceLevelType(Course.ServiceLevel.DEFAULT);
    }

    // DAYSOFUSE falls back to the current value, and a result of -1 is then stored as 0; for
    // example, a DAYSOFUSE of "-1" ends as 0 days.
    course.setNumDaysOfUse(XmlUtil.parseInteger(XmlUtil.getValueElementValue(rootElement, "DAYSOFUSE"),
        course.getNumDaysOfUse()));
    if(course.getNumDaysOfUse() == -1)
    {
      course.setNumDaysOfUse(0);
    }
    course.setFee(XmlUtil.parseFloat(XmlUtil.getValueElementValue(rootElement, "FEE"),
        course.getFee()));
    course.setEnrollmentAccessCode(XmlUtil.getValueElementValue(rootElement, "ENROLLACCESSCODE"));
    course.setInstitutionName(XmlUtil.getValueElementValue(rootElement, "INSTITUTIONNAME"));

    // Each storage limit is parsed as a long, and the course's current limit is the fallback when
    // a child is missing.
    Element storageElement = XmlUtil.getFirstNamedElement(rootElement, "STORAGELIMITS", false);
    if(storageElement != null)
    {
      course.setAbsoluteLimit(XmlUtil.parseLong(XmlUtil.getValueElementValue(storageElement, "HARD"),
          course.getAbsoluteLimit()));
      course.setSoftLimit(XmlUtil.parseLong(XmlUtil.getValueElementValue(storageElement, "SOFT"),
          course.getSoftLimit()));
      course.setUploadLimit(XmlUtil.parseLong(XmlUtil.getValueElementValue(storageElement, "UPLOAD"),
          course.getUploadLimit()));
    }

    // A banner file is created only for non-empty text; the persister writes an empty BANNER when
    // no file is set, so that case reads back with no banner.
    strTemp = XmlUtil.getValueElementValue(rootElement, "BANNER");
    if(strTemp != null && strTemp.length() > 0)
    {
      course.setBannerImageFile(new BbFile(strTemp));
    }

    // Within NAVIGATION, an empty STYLE gives NavStyle.DEFAULT, while the two colors are stored
    // exactly as read.
    Element navElement = XmlUtil.getFirstNamedElement(rootElement, "NAVIGATION", false);
    if(navElement != null)
    {
      strTemp = XmlUtil.getValueElementValue(navElement, "STYLE");
      if(strTemp != null && strTemp.length() > 0)
      {
        course.setNavStyle((Course.NavStyle)CourseDbMap.NAV_STYLE_MAPPING.stringToEnum(strTemp));
      }
      else
      {
        course.setNavStyle(Course.NavStyle.DEFAULT);
      }
      course.setNavColorFg(XmlUtil.getValueElementValue(navElement, "COLORFG"));
      course.setNavColorBg(XmlUtil.getValueElementValue(navElement, "COLORBG"));
      course.setIsNavCollapsible(
          XmlUtil.parseBoolean(XmlUtil.getValueElementValue(navElement, "ISCOLLAPSIBLE"),
          course.getIsNavCollapsible()));
    }

    Element buttonElement = XmlUtil.getFirstNamedElement(rootElement, "BUTTON", false);
    if(buttonElement != null)
    {
      // The nested BUTTON element is handed whole to the loader registered under this name, and
      // the cast requires that loader to implement ButtonStyleXmlLoader.
      ButtonStyleXmlLoader bsLoader =
          (ButtonStyleXmlLoader)getLoader("ButtonStyleXmlLoader");
      course.setButtonStyle(bsLoader.load(buttonElement));
    }

    Element classElement =
        XmlUtil.getFirstNamedElement(rootElement, "CLASSIFICATION", false);
    if(classElement != null)
    {
      // load the classification:
      ClassificationXmlLoader clsLoader = (ClassificationXmlLoader)getLoader("ClassificationXmlLoader");
      course.setClassification(clsLoader.load(classElement));
    }

    Element regElement = XmlUtil.getFirstNamedElement(rootElement, "REGISTRY", false);
    if(regElement != null)
    {
      // getElementsByTagName matches REGISTRYENTRY elements at any depth below REGISTRY. The loop
      // runs until item() returns null past the end of the list, so an empty list still yields an
      // empty Registry on the course.
      Registry reg = new Registry();
      CourseRegistryEntry regEntry = null;
      int nLoop = 0;
      Element entry = null;
      NodeList entryList = regElement.getElementsByTagName("REGISTRYENTRY");
      while( (entry = (Element)entryList.item(nLoop++)) != null )
      {
        regEntry =
          new CourseRegistryEntry(entry.getAttribute("key"),
                                  entry.getAttribute("value"));
        // Each entry gets a new id generated by _pm from a freshly created key plus the course id,
        // so ids are never taken from the XML.
        regEntry.setId(_pm.generateId(CourseRegistryEntry.DATA_TYPE,
                                      XmlUtil.createKey()));
        regEntry.setCourseId(course.getId());
        reg.addEntry(regEntry);
      }
      course.setRegistry(reg);
    }

    return course;
  }

  /**
   * Read an object data structure from the given InputStream.
   *
   * @param inputStream
   *          The inputstream that contains the object definition.
   * @return The loaded object.
   * @throws IllegalArgumentException
   *           If the object cannot be handled by this loader.
   * @throws PersistenceException
   *           If loaded data fails validation or can't be parsed
   */
  public Course load(InputStream inputStream)
    throws IllegalArgumentException, PersistenceException
  {
    try
    {
      // The catch takes every exception, including the IllegalArgumentException for a wrong root
      // and any PersistenceException from the element overload. All of them surface as a
      // PersistenceException with the localized parse message from the common bundle, keeping the
      // cause.
      return load(XmlUtil.createDocFromInputStream(inputStream).getDocumentElement());
    }
    catch (Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }

}
