/*
 * Holds one course row as a map of string attributes under six fixed keys, each set to null when
 * the object is built. BatchCourseEntityHelper reads these keys in persist and uses the same
 * strings as its column headers. The identity, date and validation methods of the interface return
 * null or do nothing, so only the attributes and the fixed data type carry information.
 */
package blackboard.platform.batch.course;

import blackboard.data.BbAttributes;
import blackboard.data.IBbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

public class BatchCourse implements IBbObject
{
    
    //
    // Data type for data validation interface
    //
    public static final DataType DATA_TYPE = new DataType(BatchCourse.class);

    //
    // Hash map of course object's attributes
    //
    private BbAttributes _bbAttributes = new BbAttributes();

    // 
    // Attribute key constants
    //
    public static final String COURSE_ID = "Course ID";

    public static final String COURSE_NAME = "Course Name";

    public static final String COURSE_DESCRIPTION = "Course Description";

    public static final String BUTTON_STYLE = "Button Style/Color";

    public static final String INITIAL_ANNOUNCEMENT = "Initial Announcement";

    public static final String ANNOUNCEMENT_TITLE = "Announcement Title";
    
    /**
     * Construct a BatchCourse object and initialize attributes.
     */
    public BatchCourse()
    {
        // Every key exists from the start with a null value; persist reads the optional keys with
        // getString and treats null as absent, so an unset title or announcement means no
        // announcement is posted.
        _bbAttributes.setString(COURSE_ID, null);
        _bbAttributes.setString(COURSE_NAME, null);
        _bbAttributes.setString(COURSE_DESCRIPTION, null);
        _bbAttributes.setString(BUTTON_STYLE, null);
        _bbAttributes.setString(INITIAL_ANNOUNCEMENT, null);
        _bbAttributes.setString(ANNOUNCEMENT_TITLE, null);
    }

    public DataType getDataType()
    {
        return DATA_TYPE;
    }
    
    /*
     * (non-Javadoc)
     * @see blackboard.data.IBbObject#getBbAttributes()
     */
    public BbAttributes getBbAttributes()
    {
        // Returns the live field rather than a copy, so callers fill the row by writing into this
        // map.
        return _bbAttributes;
    }
    
    //
    // Unsupported IBbObject methods
    //
    public Id getId()
    {
        // No identity is kept here; persist builds a separate Course, and the announcement takes
        // its Id from that course after it is saved.
        return null;
    }

    public void setId(Id id)
    {
    }

    public Calendar getCreatedDate()
    {
        return null;
    }

    public Calendar getModifiedDate()
    {
        return null;
    }

    public void setCreatedDate(Calendar createdDate)
    {
    }

    public void setModifiedDate(Calendar modifiedDate)
    {
    }

    public void validate()
    {
    }
}
