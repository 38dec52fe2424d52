/*
 * Turns one ProductInstanceActivity, or a list of them, into DOM elements whose attributes carry
 * its timestamp and counters. persist builds a single PRODUCT_INSTANCE_ACTIVITY element with every
 * value written as an attribute string. persistList wraps one such element per list entry in a
 * PRODUCT_INSTANCE_ACTIVITIES element. Both methods create nodes from the caller's Document but
 * return them unattached, so the caller chooses where they go in the tree.
 */
package blackboard.platform.tracking.persist.impl;

import blackboard.persist.impl.BaseXmlPersister;
import blackboard.platform.tracking.data.ProductInstanceActivity;
import blackboard.platform.tracking.persist.ProductInstanceActivityXmlPersister;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Registered under TYPE; the product instance persister fetches it by that string and calls
 * persist once for each activity summary it writes.
 */
public class ProductInstanceActivityXmlPersisterImpl extends BaseXmlPersister implements ProductInstanceActivityXmlPersister,
    ProductInstanceActivityXmlDef
{
  /**
   * Equal to the key ProductInstanceXmlPersisterImpl passes to getPersister, so changing it breaks
   * that lookup.
   */
  public static final String TYPE = "ProductInstanceActivityXmlPersister";

  /**
   * Builds one element, sets every attribute, and returns it; nothing here reads attributes back,
   * so attribute order in the output carries no meaning. A null obj fails at the first getter
   * call.
   */
  public Element persist(ProductInstanceActivity obj, Document doc)
  {
    Element rootElement = doc.createElement("PRODUCT_INSTANCE_ACTIVITY");

    // A null timestamp still writes the attribute, with an empty string as its value, so readers
    // see the attribute on every element but must accept an empty value.
    rootElement.setAttribute("TIMESTAMP", formatDate(obj.getTimeStamp()));
    // Each count goes through String.valueOf, so a count of 42 is written as "42" with no padding
    // or grouping.
    rootElement.setAttribute("COURSES", String.valueOf(obj.getNumCourses()));
    rootElement.setAttribute("ACTIVECOURSES", String.valueOf(obj.getNumActiveCourses()));
    rootElement.setAttribute("CARTRIDGES", String.valueOf(obj.getNumCartridges()));
    rootElement.setAttribute("ORGANIZATIONS", String.valueOf(obj.getNumOrganizations()));
    rootElement.setAttribute("ACTIVEORGANIZATIONS", String.valueOf(obj.getNumActiveOrganizations()));
    rootElement.setAttribute("USERS", String.valueOf(obj.getNumUsers()));
    rootElement.setAttribute("AVAILABLE_USERS", String.valueOf(obj.getNumAvailableUsers()));
    rootElement.setAttribute("ACTIVEUSERS", String.valueOf(obj.getNumActiveUsers()));
    rootElement.setAttribute("USERS_Z", String.valueOf(obj.getNumUsersZ()));
    rootElement.setAttribute("USERS_A", String.valueOf(obj.getNumUsersA()));
    rootElement.setAttribute("USERS_C", String.valueOf(obj.getNumUsersC()));
    rootElement.setAttribute("USERS_H", String.valueOf(obj.getNumUsersH()));
    rootElement.setAttribute("USERS_N", String.valueOf(obj.getNumUsersN()));
    rootElement.setAttribute("USERS_O", String.valueOf(obj.getNumUsersO()));
    rootElement.setAttribute("USERS_R", String.valueOf(obj.getNumUsersR()));
    rootElement.setAttribute("USERS_U", String.valueOf(obj.getNumUsersU()));
    rootElement.setAttribute("ACTIVE_COURSE_USERS", String.valueOf(obj.getNumActiveCourseUsers()));
    rootElement.setAttribute("COURSE_USERS_B", String.valueOf(obj.getNumCourseUsersB()));
    rootElement.setAttribute("COURSE_USERS_G", String.valueOf(obj.getNumCourseUsersG()));
    rootElement.setAttribute("COURSE_USERS_P", String.valueOf(obj.getNumCourseUsersP()));
    rootElement.setAttribute("COURSE_USERS_S", String.valueOf(obj.getNumCourseUsersS()));
    rootElement.setAttribute("COURSE_USERS_T", String.valueOf(obj.getNumCourseUsersT()));
    rootElement.setAttribute("COURSE_USERS_U", String.valueOf(obj.getNumCourseUsersU()));
    // The twenty INST_USERS attributes follow the numbered getters one for one; adding a getter
    // here also needs a matching attribute name.
    rootElement.setAttribute("INST_USERS_1", String.valueOf(obj.getNumInstUsers1()));
    rootElement.setAttribute("INST_USERS_2", String.valueOf(obj.getNumInstUsers2()));
    rootElement.setAttribute("INST_USERS_3", String.valueOf(obj.getNumInstUsers3()));
    rootElement.setAttribute("INST_USERS_4", String.valueOf(obj.getNumInstUsers4()));
    rootElement.setAttribute("INST_USERS_5", String.valueOf(obj.getNumInstUsers5()));
    rootElement.setAttribute("INST_USERS_6", String.valueOf(obj.getNumInstUsers6()));
    rootElement.setAttribute("INST_USERS_7", String.valueOf(obj.getNumInstUsers7()));
    rootElement.setAttribute("INST_USERS_8", String.valueOf(obj.getNumInstUsers8()));
    rootElement.setAttribute("INST_USERS_9", String.valueOf(obj.getNumInstUsers9()));
    rootElement.setAttribute("INST_USERS_10", String.valueOf(obj.getNumInstUsers10()));
    rootElement.setAttribute("INST_USERS_11", String.valueOf(obj.getNumInstUsers11()));
    rootElement.setAttribute("INST_USERS_12", String.valueOf(obj.getNumInstUsers12()));
    rootElement.setAttribute("INST_USERS_13", String.valueOf(obj.getNumInstUsers13()));
    rootElement.setAttribute("INST_USERS_14", String.valueOf(obj.getNumInstUsers14()));
    rootElement.setAttribute("INST_USERS_15", String.valueOf(obj.getNumInstUsers15()));
    rootElement.setAttribute("INST_USERS_16", String.valueOf(obj.getNumInstUsers16()));
    rootElement.setAttribute("INST_USERS_17", String.valueOf(obj.getNumInstUsers17()));
    rootElement.setAttribute("INST_USERS_18", String.valueOf(obj.getNumInstUsers18()));
    rootElement.setAttribute("INST_USERS_19", String.valueOf(obj.getNumInstUsers19()));
    rootElement.setAttribute("INST_USERS_20", String.valueOf(obj.getNumInstUsers20()));
    rootElement.setAttribute("PAGE_VIEWS", String.valueOf(obj.getNumPageViews()));
    rootElement.setAttribute("SESSIONS", String.valueOf(obj.getNumSessions()));
    rootElement.setAttribute("COURSE_PAGE_VIEWS", String.valueOf(obj.getNumCoursePageViews()));
    rootElement.setAttribute("SYSTEMEXTENSIONS", String.valueOf(obj.getNumSystemExensions()));
    rootElement.setAttribute("LOGIN_ATTEMPTS_SUCCESS", String.valueOf(obj.getNumLoginAttemptsSuccess()));
    rootElement.setAttribute("LOGIN_ATTEMPTS_FAILURE", String.valueOf(obj.getNumLoginAttemptsFailure()));

    return rootElement;
  }

  /**
   * Produces one child per entry, in iterator order; an empty list gives an empty
   * PRODUCT_INSTANCE_ACTIVITIES element, and a null list throws on the iterator call.
   */
  public Element persistList(List<ProductInstanceActivity> list, Document doc)
  {
    Element rootElement = doc.createElement("PRODUCT_INSTANCE_ACTIVITIES");
    Iterator<ProductInstanceActivity> i = list.iterator();
    while (i.hasNext()) {
      // Reuses persist, so each child has the same shape as a single persisted activity.
      rootElement.appendChild(persist(i.next(), doc));
    }
    return rootElement;
  }

  /**
   * Shared by persist to render the TIMESTAMP attribute with the format constant declared on
   * ProductInstanceActivity, keeping the text layout in one place.
   */
  private static String formatDate(Calendar cal)
  {
    if (cal != null) {
      return ProductInstanceActivity.TIMESTAMP_FORMAT.format(cal.getTime());
    }
    // Null maps to the empty string rather than being left out, which keeps the TIMESTAMP
    // attribute present on every element.
    return "";
  }
}
