/*
 * Turns batch rows into new courses or organizations. A static block registers six column
 * definitions in a fixed order, which serve both as the header row and as the attribute
 * definitions; load and exists look a course up by the first cell of a line. persist checks the
 * course ID of a filled BatchCourse, sets name, description and menu style, saves the course, then
 * may post an initial announcement. An optional BatchCourseExtraInfo picks the service level,
 * supplies a default menu style and names the announcement creator; without it, a bad style or an
 * announcement raises ValidationException instead of falling back. A clean run returns a
 * BatchSuccess, a style fallback returns the warning, and a target that isn't a BatchCourse gives
 * null.
 */
package blackboard.platform.batch.course;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.announcement.Announcement;
import blackboard.data.course.ButtonStyle;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.AnnouncementDbPersister;
import blackboard.persist.course.ButtonStyleDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.platform.announcement.service.AnnouncementManagerExFactory;
import blackboard.platform.batch.BatchSuccess;
import blackboard.platform.batch.BatchWarning;
import blackboard.platform.batch.helper.EntityHelper;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BatchCourseEntityHelper implements EntityHelper
{
    /**
     * Shared by all instances and keyed by column name; filled once by the static block, and
     * getAttributeDefinitionsMap hands out this same map.
     */
    private static Map<String, PropertyAttributeDefinition> attrdefs = new HashMap<String, PropertyAttributeDefinition>();

    private static final int COURSE_ID_COLUMN = 0;

    private static final int COURSE_NAME_COLUMN = 1;

    private static final int COURSE_DESCRIPTION_COLUMN = 2;

    private static final int BUTTON_STYLE_COLUMN = 3;

    private static final int INITIAL_ANNOUNCEMENT_COLUMN = 4;

    private static final int ANNOUNCEMENT_TITLE_COLUMN = 5;

    private static final int NUMBER_OF_COLUMNS = 6;

    private static final int KEY_COLUMN = 0;

    /**
     * Indexed by the column constants, so slot 0 holds the Course ID header.
     */
    private static String[] headers = new String[NUMBER_OF_COLUMNS];

    /**
     * Builds one definition, registers it under its name and puts the name in header slot num; num
     * must be below NUMBER_OF_COLUMNS or the array store throws.
     */
    private static void addColumn(int num, String name, PropertyAttributeDefinition.ValueType vt, boolean required)
    {
        BasePropertyDefinition d = new BasePropertyDefinition();

        d.setName(name);
        d.setValueType(vt);
        d.setSystemRequired(required);

        attrdefs.put(name, d);
        headers[num] = name;
    }

    /**
     * The call order here fixes the column positions; only Course ID and Course Name are required,
     * which matches minimumColumns returning 2.
     */
    static
    {
        addColumn(COURSE_ID_COLUMN, BatchCourse.COURSE_ID, PropertyAttributeDefinition.ValueType.ShortString, true);

        addColumn(COURSE_NAME_COLUMN, BatchCourse.COURSE_NAME, PropertyAttributeDefinition.ValueType.MediumString, true);

        addColumn(COURSE_DESCRIPTION_COLUMN, BatchCourse.COURSE_DESCRIPTION, PropertyAttributeDefinition.ValueType.UnlimitedString, false);

        addColumn(BUTTON_STYLE_COLUMN, BatchCourse.BUTTON_STYLE, PropertyAttributeDefinition.ValueType.ShortString, false);

        addColumn(INITIAL_ANNOUNCEMENT_COLUMN, BatchCourse.INITIAL_ANNOUNCEMENT, PropertyAttributeDefinition.ValueType.UnlimitedString, false);

        addColumn(ANNOUNCEMENT_TITLE_COLUMN, BatchCourse.ANNOUNCEMENT_TITLE, PropertyAttributeDefinition.ValueType.MediumString, false);
    }

    public String[] getFixedHeaderRow()
    {
        // The clone keeps callers from changing the shared static header array.
        return (String[]) headers.clone();
    }

    public int minimumColumns()
    {
        return 2;
    }

    public boolean variableLineLengthAllowed()
    {
        return true;
    }

    public String getUniqueAttributeKey()
    {
        return BatchCourse.COURSE_ID;
    }

    public Object load(String[] line, Object extras) throws KeyNotFoundException, PersistenceException
    {
        // Reads column 0, the Course ID slot; an empty line throws ArrayIndexOutOfBoundsException.
        String courseId = line[0];

        CourseDbLoader loader = CourseDbLoader.Default.getInstance();
        Course course = loader.loadByCourseId(courseId);
        return course;
    }
    
    /**
     * A valid color is '#' and exactly six hex digits: "#1A2b3C" passes, "#FFF" fails the length
     * check, and "#GGGGGG" fails the pattern.
     */
    private boolean validColor(String color)
    {
        // make sure it starts with '#'
        if (!color.startsWith("#"))
        {
            return false;
        }
        
        if ((color.length() == 7) && (color.matches("^#[0-9A-Fa-f]{6}")))
        {
            return true;
        }
        
        return false;
    }

    public BatchSuccess persist(Object target, Object obExtras) throws PersistenceException, ValidationException
    {
        BatchWarning warning = null;

        if (target instanceof BatchCourse)
        {
            BatchCourse batchCourse = (BatchCourse) target;
            BatchCourseExtraInfo extras = null;
            // Stays false when there are no extras, so the course then gets the default service
            // level.
            boolean isOrg = false;

            if (obExtras != null)
            {
                if (obExtras instanceof BatchCourseExtraInfo)
                {
                    extras = (BatchCourseExtraInfo) obExtras;
                    isOrg = extras.isOrganization();
                }
            }
            
            Course course = new Course();

            if (isOrg)
            {
                course.setServiceLevelType(Course.ServiceLevel.COMMUNITY);
            }
            else
            {
                course.setServiceLevelType(Course.ServiceLevel.DEFAULT);
            }

            // set the course Id
            String courseId = batchCourse.getBbAttributes().getSafeString(BatchCourse.COURSE_ID);

            // Perform necessary check for course ID
            if (!courseId.matches("[a-zA-Z0-9_.-]+"))
            {
                // Generating suggestion by replacing all invalid characters with "_"
                String suggest = courseId.replaceAll("[^a-zA-Z0-9_.-]", "_");

                String warnMsg = BundleManagerFactory.getInstance().getBundle("batch_tools").getString(
                        "batch.invalid.characters.in.id", courseId, suggest);

                throw new ValidationException(warnMsg);
            }

            course.setCourseId(courseId);

            // set the course description
            course.setDescription(batchCourse.getBbAttributes().getSafeString(BatchCourse.COURSE_DESCRIPTION));

            // set the course name
            course.setTitle(batchCourse.getBbAttributes().getSafeString(BatchCourse.COURSE_NAME));

            // set the button color/menu style
            String buttonStyle = batchCourse.getBbAttributes().getString(BatchCourse.BUTTON_STYLE);

            // if the menu style value is empty, try to set to the default value
            if (StringUtil.isEmpty(buttonStyle) && (extras != null))
            {
                setDefaultCourseMenuStyle(extras, course);
            }
            else if (null != buttonStyle)
            {
                // use the user-provided value
                int slash = buttonStyle.indexOf('/');

                // if it's a color value - #xxxxxx/#yyyyyy
                if (slash != -1)
                {
                    String fg = buttonStyle.substring(0, slash);
                    String bg = buttonStyle.substring(slash + 1);

                    if (validColor(fg) && validColor(bg))
                    {
                        course.setNavStyle(Course.NavStyle.TEXT);
                        course.setNavColorBg(bg);
                        course.setNavColorFg(fg);
                    }
                    else
                    {
                        String msg = BundleManagerFactory.getInstance().getBundle("course").getString(
                                "button.error.color.new", buttonStyle, course.getCourseId());

                        // without extras, fail; otherwise fall back to the default style with a warning
                        if (extras == null)
                        {
                            throw new ValidationException(msg);
                        }
                        else
                        {
                            setDefaultCourseMenuStyle(extras, course);
                            String warnMsg = BundleManagerFactory.getInstance().getBundle("batch_tools").getString(
                                    "batch.course.invalid.style", msg);
                            warning = new BatchWarning(warnMsg);
                        }
                    }
                }
                else
                {
                    // Text without a slash is taken as a style name or description, tried first by
                    // name with rounded corners.
                    ButtonStyle style = null;
                    ButtonStyleDbLoader loader = ButtonStyleDbLoader.Default.getInstance();

                    // try to load by matching name and shape
                    try
                    {
                        style = loader.loadByNameAndShape(buttonStyle, ButtonStyle.Shape.ROUNDED_CORNERS);
                    }
                    catch (Exception ignore)
                    {}

                    // if no name matched, use the first style whose description matches
                    if (null == style)
                    {
                        List<ButtonStyle> styles = null;

                        try
                        {
                            styles = loader.loadByTypeAndShapeAndDescriptionFilter(ButtonStyle.Type.SOLID,
                                ButtonStyle.Shape.ROUNDED_CORNERS, buttonStyle);

                            if (null == styles || styles.size() == 0)
                            {
                                styles = loader.loadByTypeAndShapeAndDescriptionFilter(ButtonStyle.Type.STRIPED,
                                    ButtonStyle.Shape.ROUNDED_CORNERS, buttonStyle);
                            }

                            if (null == styles || styles.size() == 0)
                            {
                                styles = loader.loadByTypeAndShapeAndDescriptionFilter(ButtonStyle.Type.PATTERN, 
                                    ButtonStyle.Shape.ROUNDED_CORNERS, buttonStyle);
                            }

                            if (null != styles && styles.size() > 0)
                            {
                                style = styles.get(0);
                            }

                        }
                        catch (Exception ignore)
                        {}

                    }

                    // Same handling as a bad color pair: without extras the row fails, otherwise
                    // the default style is applied and a warning is kept.
                    if (null == style)
                    {
                        String msg = BundleManagerFactory.getInstance().getBundle("course").getString(
                                "button.error.style.new", buttonStyle, course.getCourseId());

                        // without extras, fail; otherwise fall back to the default style with a warning
                        if (extras == null)
                        {
                            throw new ValidationException(msg);
                        }
                        else
                        {
                            setDefaultCourseMenuStyle(extras, course);
                            String warnMsg = BundleManagerFactory.getInstance().getBundle("batch_tools").getString(
                                    "batch.course.invalid.style", msg);
                            warning = new BatchWarning(warnMsg);
                        }
                    }
                    else
                    {
                        course.setNavStyle(Course.NavStyle.BUTTON);
                        course.setButtonStyle(style);
                    }
                }
            }

            // The course is saved before the announcement because the announcement reads
            // course.getId() from the saved course.
            CourseDbPersister persister = CourseDbPersister.Default.getInstance();

            persister.persist(course);

            String annTitle = batchCourse.getBbAttributes().getString(BatchCourse.ANNOUNCEMENT_TITLE);
            String ann = batchCourse.getBbAttributes().getString(BatchCourse.INITIAL_ANNOUNCEMENT);
            
            // Both the title and the body must be non-null; if either is missing, no announcement
            // is made.
            if ((null != annTitle) && (null != ann))
            {
                // The course was already saved above when this check throws, and the exception
                // carries no message.
                if (null == extras)
                {
                    throw new ValidationException();
                }
                Announcement announcement = new Announcement();
                announcement.setCourseId(course.getId());
                announcement.setTitle(annTitle);
                announcement.setBody(new FormattedText(ann, FormattedText.Type.DEFAULT));
                announcement.setCreatorUserId(extras.getCreatorId());
                // Takes the next order number for the course, so the announcement is placed after
                // any existing ones.
                announcement.setPosition(AnnouncementManagerExFactory.getInstance().getNextOrderNum(course.getId()));

                AnnouncementDbPersister annPersister = AnnouncementDbPersister.Default.getInstance();

                annPersister.persistSimple(announcement, null);
            }

            // The success message is built only when no style fallback happened; otherwise the
            // warning is returned.
            if (warning == null)
            {
                String msg = BundleManagerFactory.getInstance().getBundle("batch_tools").getString(
                        "batch.create.course.success", course.getCourseId());

                BatchSuccess success = new BatchSuccess(msg);

                return success;
            }
        }

        // Holds the fallback warning, or null when the target isn't a BatchCourse.
        return warning;
    }

    
    /*
     * Sets the nav style attributes of the course to the default style
     * described by the extras (a button style or text colors).
     */
    private void setDefaultCourseMenuStyle(BatchCourseExtraInfo extras, Course course) throws PersistenceException,
        KeyNotFoundException
    {
        // if the default style is a button
        if ("BUTTON".equals(extras.getMenuNavStyle()))
        {
            // set default style to button
            course.setNavStyle(Course.NavStyle.BUTTON);

            // find button by name, shape, and type
            ButtonStyleDbLoader loader = ButtonStyleDbLoader.Default.getInstance();

            // Shape and type come as strings from the extras and are converted with
            // fromPathComponent; a lookup failure propagates out of persist as
            // KeyNotFoundException or PersistenceException.
            ButtonStyle style = loader.loadByNameAndShapeAndType(extras.getButtonStyleName(), ButtonStyle.Shape
                    .fromPathComponent(extras.getButtonShape()), ButtonStyle.Type.fromPathComponent(extras
                    .getButtonType()));

            course.setButtonStyle(style);
        }
        // if the default style is a color
        else
        {
            // form a button color for the course
            course.setNavStyle(Course.NavStyle.TEXT);
            // Any nav style other than exactly "BUTTON", null included, lands here and uses the
            // text colors from the extras unchecked.
            course.setNavColorBg(extras.getBgColor());
            course.setNavColorFg(extras.getTextColor());
        }
    }

    public BatchSuccess remove(String[] line, Object extras)
    {
        // Removal isn't handled by this helper; both remove methods return null.
        return null;
    }

    public BatchSuccess previewRemove(String[] line, Object extras)
    {
        return null;
    }

    public boolean exists(String[] line, Object extras)
    {
        // Lookup errors are reported as false, so a caller can't tell a missing course from a
        // failed lookup.
        try
        {
            String courseId = line[0];

            CourseDbLoader loader = CourseDbLoader.Default.getInstance();
            boolean exists = loader.doesCourseIdExist(courseId);
            return exists;
        }
        catch (KeyNotFoundException e)
        {
            // ignore
        }
        catch (PersistenceException e)
        {
            // ignore
        }

        return false;
    }

    public List<PropertyAttributeDefinition> getAttributeDefinitions()
    {
        List<PropertyAttributeDefinition> list = new ArrayList<PropertyAttributeDefinition>();
        // A fresh list on each call, in HashMap iteration order rather than column order.
        list.addAll(attrdefs.values());
        return list;
    }

    public Map<String, PropertyAttributeDefinition> getAttributeDefinitionsMap()
    {
        // Returns the shared static map itself, not a copy.
        return attrdefs;
    }

    public int getKeyColumn()
    {
        return KEY_COLUMN;
    }

    public String getKeyColumnId(String[] line)
    {
        // The same cell that load and exists read as the course ID.
        return line[COURSE_ID_COLUMN];
    }

    public void init()
    {}

    public boolean isUniqueAttributeKeyExists()
    {
        // True to match getUniqueAttributeKey, which names Course ID.
        return true;
    }

    public void processKeyColumn(String[] header, Map<String, PropertyAttributeDefinition> defMap)
    {}

    public Id mapFromSymbolicReference(String key, PropertyAttributeDefinition def)
    {
        // Symbolic references aren't mapped; both directions return null.
        return null;
    }

    public String mapToSymbolicReference(Id id, PropertyAttributeDefinition def)
    {
        return null;
    }
    
    public List<PropertyAttributeDefinition> getSupportedAttributes()
    {
    	// Returns the same definitions as getAttributeDefinitions, in a new list.
    	return getAttributeDefinitions();
    }
}
