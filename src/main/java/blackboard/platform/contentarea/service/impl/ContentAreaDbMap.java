/*
 * Defines three reflection-based object maps for content areas: MAP for ContentArea rows in cntnt,
 * CONTENT_AREA_COMMENT_MAP linking content areas to comments in cntnt_comment, and
 * CONTENT_AREA_FILE_MAP linking them to attachments in cntnt_file. The two link maps declare the
 * entityId, commentId and attachmentId fields that the comment and attachment loaders and
 * persisters set and read on their map argument. All three maps are filled in one static block, so
 * they are complete once the class has been initialised.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FormattedTextClobMapping;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.impl.mapping.StringMapping;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.ContentArea;

/**
 * The db map for {@link ContentArea}.
 * 
 */
public class ContentAreaDbMap
{
  public static final DbObjectMap MAP = new ReflectionObjectMap(ContentArea.class, "cntnt");
  public static final DbObjectMap CONTENT_AREA_COMMENT_MAP;
  public static final DbObjectMap CONTENT_AREA_FILE_MAP;

  static
  {
    // Only the id is mapped with Use.OUTPUT and Use.NONE. parentId is typed with ContentArea's own
    // data type, so parent_pk1 refers to another content area.
    MAP.addMapping(new IdMapping("id", ContentArea.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new IdMapping("userId", User.DATA_TYPE, "users_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new IdMapping("parentId", ContentArea.DATA_TYPE, "parent_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("title", "title", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("description", "description", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new FormattedTextClobMapping("text", "txt", "txt_type", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("tagStatusStyle", "tab_status_style", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("tagStatusBuild", "tab_status_build", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("tagStatusReflect", "tab_status_reflect", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("tagStatusSettings", "tab_status_settings", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DateCreatedMapping());
    MAP.addMapping(new DateModifiedMapping());
    
    // The comment link map types its own pk1 with Comment.DATA_TYPE. Its commentId column,
    // user_comment_pk1, is the field CommentDbLoaderImpl joins to the comment id.
    CONTENT_AREA_COMMENT_MAP = new ReflectionObjectMap(EntityComment.class, "cntnt_comment");
    CONTENT_AREA_COMMENT_MAP.addMapping(new IdMapping("id", Comment.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    CONTENT_AREA_COMMENT_MAP.addMapping(new IdMapping("entityId", ContentArea.DATA_TYPE, "cntnt_pk1", Use.INPUT, Use.INPUT, false));
    CONTENT_AREA_COMMENT_MAP.addMapping(new IdMapping("commentId", Comment.DATA_TYPE, "user_comment_pk1", Use.INPUT, Use.INPUT, false));
    
    // The file link map types its own key with EntityAttachment.DATA_TYPE.
    // AttachmentDbPersisterImpl fills in entityId and attachmentId when saving, and its delete
    // paths read them back through getEntityId and getAttachmentId.
    CONTENT_AREA_FILE_MAP = new ReflectionObjectMap(EntityAttachment.class, "cntnt_file");
    CONTENT_AREA_FILE_MAP.addMapping(new IdMapping("id", EntityAttachment.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    CONTENT_AREA_FILE_MAP.addMapping(new IdMapping("entityId", ContentArea.DATA_TYPE, "cntnt_pk1", Use.INPUT, Use.INPUT, false));
    CONTENT_AREA_FILE_MAP.addMapping(new IdMapping("attachmentId", Attachment.DATA_TYPE, "files_pk1", Use.INPUT, Use.INPUT, false));
  }
}
