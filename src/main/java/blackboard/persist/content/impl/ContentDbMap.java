/*
 * Maps rows of the course_contents table to Content properties and picks the concrete Content
 * subclass for each loaded row. A static block builds three maps from one shared column list
 * produced by buildBaseMap: BASE_MAP without the main_data column, MAP_NO_PP adding main_data as a
 * CLOB, and MAP adding main_data plus a step that runs after unmarshalling. When a row is read,
 * newObjectInstance reads the row's handler handle and folder flag to choose which class to
 * instantiate.
 */
package blackboard.persist.content.impl;

import blackboard.base.FormattedText;
import blackboard.data.blti.BasicLTIContent;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFileRef;
import blackboard.data.content.ContentFolder;
import blackboard.data.content.CourseDocument;
import blackboard.data.content.CourseLink;
import blackboard.data.content.ExternalLink;
import blackboard.data.content.Lesson;
import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbPositionMapping;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.plugin.ContentHandlerInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ContentDbMap extends DbBbObjectMap
{
    /**
     * Full map that the persister in this package uses for saving and deleting content; only this
     * variant runs ContentUnmarshallingPostProcessing after a row is read.
     */
    public static DbObjectMap MAP = null;
    /**
     * Same columns as MAP, including main_data, but without the unmarshalling post-processing
     * step.
     */
    public static DbObjectMap MAP_NO_PP = null;
    /**
     * Shared column set only, with no main_data column.
     */
    public static DbObjectMap BASE_MAP = null;
    /**
     * Handler handle to Content subclass; handles absent from this map fall back to _defaultClass.
     * The survey, test, chat, discussion board, groups, blog, journal, tools and virtual classroom
     * handles all share CourseLink.
     */
    private static Map<String, Class<? extends Content>> _handlerMap;
    private static Class<Content> _defaultClass;
    /**
     * buildBaseMap reassigns this field and VIEW_MODE_MAPPING on each of its three calls. After
     * the static block, both therefore refer to the mapping instances held by MAP, the last map
     * built.
     */
    public static DbBbEnumMapping RENDER_TYPE_MAPPING = null;
    public static DbBbEnumMapping VIEW_MODE_MAPPING = null;

    /**
     * Runs once at class initialisation. The maps exist before any caller can read the static enum
     * mapping fields, and _handlerMap is filled before any newObjectInstance call.
     */
    static
    {
        BASE_MAP = buildBaseMap();

        MAP_NO_PP = buildBaseMap();
        MAP_NO_PP.addMapping(new DbClobMapping("MainData", "main_data", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false));

        MAP = buildBaseMap();
        // Differs from the MAP_NO_PP main_data mapping only by the trailing true argument.
        MAP.addMapping(new DbClobMapping("MainData", "main_data", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false, true));
        // Registered only on MAP, so rows loaded through BASE_MAP or MAP_NO_PP skip this step.
        MAP.addUnmarshallingPostProcessing(new ContentUnmarshallingPostProcessing());

        _defaultClass = Content.class;
        _handlerMap = new HashMap<String, Class<? extends Content>>();
        // Keys are the handle strings from ContentHandlerInfo, matched by exact string equality
        // through HashMap.get.
        _handlerMap.put(ContentHandlerInfo.Item.getHandle(), CourseDocument.class);
        _handlerMap.put(ContentHandlerInfo.Folder.getHandle(), ContentFolder.class);
        _handlerMap.put(ContentHandlerInfo.CourseLink.getHandle(), CourseLink.class);
        _handlerMap.put(ContentHandlerInfo.Survey.getHandle(), CourseLink.class);
        _handlerMap.put(ContentHandlerInfo.Test.getHandle(), CourseLink.class);
        _handlerMap.put(ContentHandlerInfo.Chat.getHandle(), CourseLink.class);
        _handlerMap.put(ContentHandlerInfo.DiscussionBoard.getHandle(), CourseLink.class);
        _handlerMap.put(ContentHandlerInfo.Groups.getHandle(), CourseLink.class);
        _handlerMap.put(ContentHandlerInfo.Blog.getHandle(), CourseLink.class);
        _handlerMap.put(ContentHandlerInfo.Journal.getHandle(), CourseLink.class);
        _handlerMap.put(ContentHandlerInfo.Tools.getHandle(), CourseLink.class);
        _handlerMap.put(ContentHandlerInfo.VirtualClassroom.getHandle(), CourseLink.class);
        _handlerMap.put(ContentHandlerInfo.ExternalLink.getHandle(), ExternalLink.class);
        _handlerMap.put(ContentHandlerInfo.LearningUnit.getHandle(), Lesson.class);
        _handlerMap.put(ContentHandlerInfo.ContentFile.getHandle(), ContentFileRef.class);
        _handlerMap.put(ContentHandlerInfo.BasicLTI.getHandle(), BasicLTIContent.class);
    }

    public ContentDbMap(Class<Content> objectClass, String strTableName)
    {
        super(objectClass, strTableName);
    }

    /**
     * Reads the ContentHandler and Folder columns from the current row, passing null as the target
     * because no object exists yet, then looks up the class. Example: a row whose handle equals
     * the ExternalLink handle yields ExternalLink, but if folder_ind is true it yields
     * ContentFolder. An unknown handle, or a null one (a legal HashMap lookup), finds nothing and
     * yields a plain Content. Reflection failures from newInstance are rethrown as
     * PersistenceException, keeping the cause.
     */
    public Object newObjectInstance(
            ResultSet rst,
            String strTableAlias)
    throws SQLException, PersistenceException
    {
        // Looked up on this map instance by property name, so every map built by buildBaseMap
        // needs the ContentHandler and Folder mappings.
        DbMapping map = getMapping("ContentHandler");
        DbMapping isFolderMap = getMapping("Folder");

        String contentHandler = (String)map.unmarshall(null, rst, strTableAlias);
        Boolean isFolder = (Boolean)isFolderMap.unmarshall(null, rst, strTableAlias);

        Class<? extends Content> objectClass = _handlerMap.get(contentHandler);

        // external link with folder_ind set is a folder
        if(isFolder && ContentHandlerInfo.ExternalLink.getHandle().equals(contentHandler))
        {
           objectClass = ContentFolder.class;
        }

        try
        {
            if(objectClass != null)
            {
                return objectClass.newInstance();
            }
            else
            {
                return _defaultClass.newInstance();
            }
        }
        catch (Exception err)
        {
            throw new PersistenceException(err.getMessage(), err);
        }
    }

    /**
     * Creates a fresh map bound to course_contents and registers the shared columns, so each call
     * returns independent mapping objects. It also replaces the static VIEW_MODE_MAPPING and
     * RENDER_TYPE_MAPPING fields. The id column uses OUTPUT and NONE, and the created and modified
     * dates use NONE for both uses, while the other columns use INPUT for both.
     */
    private static ContentDbMap buildBaseMap()
    {
        ContentDbMap map = new ContentDbMap(Content.class, "course_contents");
        map.addMapping(new DbStringMapping("ContentHandler", "cnthndlr_handle",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        map.addMapping(new DbIdMapping("id", Content.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT,
                DbMapping.Use.NONE, true));
        map.addMapping(new DbCalendarMapping("createdDate", "dtcreated", DbMapping.Use.NONE,
                DbMapping.Use.NONE, false));
        map.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", DbMapping.Use.NONE,
                DbMapping.Use.NONE, false));
        map.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        map.addMapping(new DbIdMapping("ParentId", Content.DATA_TYPE, "parent_pk1",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        map.addMapping(new DbBooleanMapping("AllowGuests", "allow_guest_ind", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false));
        map.addMapping(new DbBooleanMapping("AllowObservers", "allow_observer_ind",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        map.addMapping(new DbBooleanMapping("IsAvailable", "available_ind",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        map.addMapping(new DbBooleanMapping("IsGroupContent", "is_group_content",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        map.addMapping(new DbBooleanMapping("IsDescribed", "describe_ind", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false));
        map.addMapping(new DbBooleanMapping("Folder", "folder_ind", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false));
        map.addMapping(new DbBooleanMapping("IsFromCartridge", "cartridge_ind",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        map.addMapping(new DbBooleanMapping("IsLesson", "lesson_ind", DbMapping.Use.INPUT,
                    DbMapping.Use.INPUT, false));
        map.addMapping(new DbBooleanMapping("IsReviewable", "reviewable_ind",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        VIEW_MODE_MAPPING = new DbBbEnumMapping("ViewMode", "view_mode",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
        VIEW_MODE_MAPPING.bind(Content.ContentView.ICON_ONLY, "I");
        VIEW_MODE_MAPPING.bind(Content.ContentView.TEXT_ONLY, "T");
        VIEW_MODE_MAPPING.bind(Content.ContentView.TEXT_ICON_ONLY, "X");
        VIEW_MODE_MAPPING.setDefault(Content.ContentView.DEFAULT);
        map.addMapping(VIEW_MODE_MAPPING);
        map.addMapping(new DbBooleanMapping("IsSequential", "sequential_ind",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        map.addMapping(new DbBooleanMapping("IsTracked", "tracking_ind",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        map.addMapping(new DbBooleanMapping("LaunchInNewWindow", "new_window_ind",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        map.addMapping(new DbCalendarMapping("EndDate", "end_date",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        map.addMapping(new DbCalendarMapping("StartDate", "start_date",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        map.addMapping(new DbIntegerMapping("DataVersion", "data_version",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        map.addMapping(new DbPositionMapping("Position", "position",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        map.addMapping(new DbStringMapping("TitleColor", "font_color",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        map.addMapping(new DbStringMapping("Title", "title",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        map.addMapping(new DbStringMapping("Url", "web_url",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        map.addMapping(new DbStringMapping("OfflineName", "offline_name",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        map.addMapping(new DbStringMapping("OfflinePath", "offline_path",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

        // Text format is stored as a one-letter code: H, S or P for HTML, smart text and plain
        // text, with FormattedText.Type.DEFAULT set through setDefault.
        DbBbEnumMapping mapping = new DbBbEnumMapping("TextFormat", "text_format_type",
            DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
        mapping.bind(FormattedText.Type.HTML, "H");
        mapping.bind(FormattedText.Type.SMART_TEXT, "S");
        mapping.bind(FormattedText.Type.PLAIN_TEXT, "P");
        mapping.setDefault(FormattedText.Type.DEFAULT);

        map.addMapping(mapping);

        // Render type is stored in content_type as REG, LINK, URL or FILE.
        RENDER_TYPE_MAPPING = new DbBbEnumMapping("RenderType", "content_type",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
        RENDER_TYPE_MAPPING.bind(Content.RenderType.REGULAR, "REG");
        RENDER_TYPE_MAPPING.bind(Content.RenderType.LINK, "LINK");
        RENDER_TYPE_MAPPING.bind(Content.RenderType.URL, "URL");
        RENDER_TYPE_MAPPING.bind(Content.RenderType.FILE, "FILE");
        RENDER_TYPE_MAPPING.setDefault(Content.RenderType.DEFAULT);

        map.addMapping(RENDER_TYPE_MAPPING);
        return map;
    }
}
