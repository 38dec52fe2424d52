/*
 * Stores one entry of a course's gradebook student-information layout: the course, an attribute
 * name, a position and a visibility flag, mapped to gb_student_info_layout. Three static maps,
 * built on first use, translate two-letter column ids to attribute names, attribute names back to
 * column ids, and four attribute names to column names for UserColumnAccessManager. getColumnId
 * and getDisplayName depend on these maps. For display, an attribute with a mapped column name
 * takes its text from the user-column-access manager; any other is looked up as a key in the
 * gradebook2 bundle.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.data.usercolumnaccess.service.UserColumnAccessManagerFactory;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.HashMap;
import java.util.Map;

@Table("gb_student_info_layout")
public class GradebookStudentInfoLayout extends AbstractIdentifiable
{
    public static final DataType DATA_TYPE = new DataType(GradebookStudentInfoLayout.class);
    public static final String CHILD_COURSE_ID = "instructor.spreadsheetAction.childCourse";
    public static final String LAST_NAME = "instructor.spreadsheetAction.LastName";
    public static final String FIRST_NAME = "instructor.spreadsheetAction.firstName";
    public static final String USER_NAME = "instructor.spreadsheetAction.userName";
    public static final String STUDENT_ID = "instructor.spreadsheetAction.studentId";
    public static final String LAST_ACCESS_DATE = "instructor.spreadsheetAction.lastAccessDate";
    public static final String AVAILABILITY = "instructor.spreadsheetAction.availability";
    // short column ids for the attribute names above
    public static final String CHILD_COURSE_ID_COLUMN_ID = "CC";
    public static final String LAST_NAME_COLUMN_ID = "LN";
    public static final String FIRST_NAME_COLUMN_ID = "FN";
    public static final String USER_NAME_COLUMN_ID = "UN";
    public static final String STUDENT_ID_COLUMN_ID = "SI";
    public static final String LAST_ACCESS_DATE_COLUMN_ID = "LA";
    public static final String AVAILABILITY_COLUMN_ID = "AV";

    /**
     * Each map stays null until its lookup method first runs.
     */
    private static Map<String, String> columnIdToAttributeNameMap = null;
    private static Map<String, String> attributeNameToColumnIdMap = null;
    private static Map<String, String> attributeNameToUCAColumnNameMap = null;
    @Column("crsmain_pk1")
    @RefersTo(Course.class)
    private Id _courseId;
    /**
     * Holds one of the instructor.spreadsheetAction keys above; it is also the bundle key for
     * display text.
     */
    @Column(value = "attribute_name", multiByte = true)
    private String _attributeName;
    @Column("position")
    private int _position;
    @Column("visible_ind")
    private boolean _visible;

    private static String attributeNameToUCAColumnName(String attributeName)
    {
        // The map is filled in a local variable and assigned only after all puts, so the field is
        // never set to a partly filled map; if two callers build it at once, the later assignment
        // replaces an equal map.
        if (null == attributeNameToUCAColumnNameMap) {
            Map<String, String> tempMap = new HashMap<String, String>();
            tempMap.put(FIRST_NAME, "firstname");
            tempMap.put(LAST_NAME, "lastname");
            tempMap.put(USER_NAME, "user_id");
            tempMap.put(STUDENT_ID, "student_id");
            attributeNameToUCAColumnNameMap = tempMap;
        }
        // Null for CHILD_COURSE_ID, LAST_ACCESS_DATE, AVAILABILITY or any unlisted name, which
        // sends getDisplayName to the bundle lookup.
        return attributeNameToUCAColumnNameMap.get(attributeName);
    }

    /**
     * For example "LN" gives LAST_NAME's key; an unknown id gives null.
     */
    public static String columnIdToAttributeName(String columnId)
    {
        if (null == columnIdToAttributeNameMap) {
            Map<String, String> tempMap = new HashMap<String, String>();
            tempMap.put(CHILD_COURSE_ID_COLUMN_ID, CHILD_COURSE_ID);
            tempMap.put(LAST_NAME_COLUMN_ID, LAST_NAME);
            tempMap.put(FIRST_NAME_COLUMN_ID, FIRST_NAME);
            tempMap.put(USER_NAME_COLUMN_ID, USER_NAME);
            tempMap.put(STUDENT_ID_COLUMN_ID, STUDENT_ID);
            tempMap.put(LAST_ACCESS_DATE_COLUMN_ID, LAST_ACCESS_DATE);
            tempMap.put(AVAILABILITY_COLUMN_ID, AVAILABILITY);
            columnIdToAttributeNameMap = tempMap;
        }
        return columnIdToAttributeNameMap.get(columnId);
    }

    private static String attributeNameToColumnId(String attributeName)
    {
        // Inverse of the map in columnIdToAttributeName; when a column is added, both maps need
        // the same pair.
        if (null == attributeNameToColumnIdMap) {
            Map<String, String> tempMap = new HashMap<String, String>();
            tempMap.put(CHILD_COURSE_ID, CHILD_COURSE_ID_COLUMN_ID);
            tempMap.put(LAST_NAME, LAST_NAME_COLUMN_ID);
            tempMap.put(FIRST_NAME, FIRST_NAME_COLUMN_ID);
            tempMap.put(USER_NAME, USER_NAME_COLUMN_ID);
            tempMap.put(STUDENT_ID, STUDENT_ID_COLUMN_ID);
            tempMap.put(LAST_ACCESS_DATE, LAST_ACCESS_DATE_COLUMN_ID);
            tempMap.put(AVAILABILITY, AVAILABILITY_COLUMN_ID);
            attributeNameToColumnIdMap = tempMap;
        }
        return attributeNameToColumnIdMap.get(attributeName);
    }

    /**
     * For example, an attribute name equal to FIRST_NAME gives "FN"; a null or unlisted attribute
     * name gives null.
     */
    public String getColumnId()
    {
        return attributeNameToColumnId(_attributeName);
    }

    public Id getCourseId()
    {
        return _courseId;
    }

    public void setCourseId(Id courseId)
    {
        _courseId = courseId;
    }

    public int getPosition()
    {
        return _position;
    }

    public void setPosition(int position)
    {
        _position = position;
    }

    public boolean isVisible()
    {
        return _visible;
    }

    public void setVisible(boolean visible)
    {
        _visible = visible;
    }

    public String getAttributeName()
    {
        return _attributeName;
    }

    /**
     * For example, FIRST_NAME maps to "firstname", so the text comes from UserColumnAccessManager;
     * AVAILABILITY has no mapping, so its key is read from the gradebook2 bundle.
     */
    public String getDisplayName()
    {
        String ucaColumnName = attributeNameToUCAColumnName(_attributeName);
        if (ucaColumnName != null) {
            return UserColumnAccessManagerFactory.getInstance().getDisplayText(ucaColumnName);
        } else {
            return BundleManagerFactory.getInstance().getBundle("gradebook2").getString(_attributeName);
        }
    }

    public void setAttributeName(String attributeName)
    {
        _attributeName = attributeName;
    }
}
