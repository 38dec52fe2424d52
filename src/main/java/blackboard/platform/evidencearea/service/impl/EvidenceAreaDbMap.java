/*
 * Defines six table mappings, all built once in the static block below. Three of them map the
 * `evdnc` table onto `EvidenceArea` at different widths: the full map, a title-only map and a
 * list-view map. The other three map the link tables for comments, reviews and files. The
 * persister hands these maps to generic queries such as persist, delete by id and insert-select.
 * That makes the property names given here the names that criteria, joins and `map(...)` calls
 * elsewhere must use. The maps are static finals assigned in one static block, so each one is
 * complete once the class has finished loading.
 */
package blackboard.platform.evidencearea.service.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.CalendarMapping;
import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FormattedTextClobMapping;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.JavaEnumMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.impl.mapping.StringMapping;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.Review;
import blackboard.platform.contentarea.service.impl.EntityAttachment;
import blackboard.platform.deployment.service.impl.ResponseImpl;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.EvidenceAreaContent;
import blackboard.platform.evidencearea.EvidenceAreaReview;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;

/**
 * Db map for evidence areas
 */
public class EvidenceAreaDbMap
{
  /**
   * Created at its declaration but filled in by the static block. Java runs static initializers in
   * textual order, so this object exists before the block adds its mappings.
   */
  public static final DbObjectMap MAP = new ReflectionObjectMap(EvidenceArea.class, "evdnc");
  /**
   * This and the next four maps are blank finals, so the static block must assign each of them
   * exactly once.
   */
  public static final DbObjectMap TITLE_MAP;
  public static final DbObjectMap LIST_VIEW_MAP;
  public static final DbObjectMap EVIDENCE_AREA_COMMENT_MAP;
  public static final DbObjectMap EVIDENCE_AREA_REVIEW_MAP;
  public static final DbObjectMap FILE_MAP;

  static
  {
    // Every map in this file declares its `pk1` key the same way: OUTPUT and NONE uses with a
    // final true argument. Data columns instead use INPUT for both uses with a final false
    // argument.
    MAP.addMapping(new IdMapping("id", EvidenceArea.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    MAP.addMapping(new IdMapping("evidenceAreaTemplateId", EvidenceAreaTemplate.DATA_TYPE, "evdnc_tmplt_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new IdMapping("userId", User.DATA_TYPE, "users_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    // `parentId` points back into the same `evdnc` table, so evidence areas can form a parent and
    // child tree. The persister deletes children by this property and fills it in for the second
    // insert pass.
    MAP.addMapping(new IdMapping("parentId", EvidenceArea.DATA_TYPE, "parent_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new IdMapping("responseId", ResponseImpl.DATA_TYPE, "response_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new StringMapping("title", "title", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("description", "description", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("submissionComment", "submission_comment", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    // Formatted text is spread over two columns: the text goes in `reflection` and its type in
    // `reflection_type`.
    MAP.addMapping(new FormattedTextClobMapping("reflection", "reflection", "reflection_type", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    MAP.addMapping(new BooleanMapping("submitted", "submission_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new CalendarMapping("submittedDate", "submission_date", Mapping.Use.INPUT, Mapping.Use.INPUT, false));   
    // The four `tagStatus*` properties are stored in the `tab_status_*` columns. Queries refer to
    // them by the property name, not the column name.
    MAP.addMapping(new StringMapping("tagStatusStyle", "tab_status_style", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("tagStatusBuild", "tab_status_build", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("tagStatusReflect", "tab_status_reflect", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("tagStatusSettings", "tab_status_settings", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    MAP.addMapping(new BooleanMapping("instantEvalInd", "instant_eval_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    // These two mappings take no arguments, so their property and column names come from the
    // mapping classes themselves.
    MAP.addMapping(new DateCreatedMapping());
    MAP.addMapping(new DateModifiedMapping());

    // Same class and table as `MAP`, but covering only id, template, user, response, title and
    // description. It leaves out `parentId`, the submission fields, reflection, tab statuses and
    // dates.
    TITLE_MAP = new ReflectionObjectMap(EvidenceArea.class, "evdnc");
    TITLE_MAP.addMapping(new IdMapping("id", EvidenceArea.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    TITLE_MAP.addMapping(new IdMapping("evidenceAreaTemplateId", EvidenceAreaTemplate.DATA_TYPE, "evdnc_tmplt_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    TITLE_MAP.addMapping(new IdMapping("userId", User.DATA_TYPE, "users_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    TITLE_MAP.addMapping(new IdMapping("responseId", ResponseImpl.DATA_TYPE, "response_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    TITLE_MAP.addMapping(new StringMapping("title", "title", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    TITLE_MAP.addMapping(new StringMapping("description", "description", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));

    // Adds `parentId`, submission flags, the instant evaluation flag and both dates to the title
    // columns. It still omits reflection, submission comment and the tab status columns.
    LIST_VIEW_MAP = new ReflectionObjectMap(EvidenceArea.class, "evdnc");
    LIST_VIEW_MAP.addMapping(new IdMapping("id", EvidenceArea.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    LIST_VIEW_MAP.addMapping(new IdMapping("evidenceAreaTemplateId", EvidenceAreaTemplate.DATA_TYPE, "evdnc_tmplt_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    LIST_VIEW_MAP.addMapping(new IdMapping("parentId", EvidenceArea.DATA_TYPE, "parent_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    LIST_VIEW_MAP.addMapping(new IdMapping("userId", User.DATA_TYPE, "users_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    LIST_VIEW_MAP.addMapping(new IdMapping("responseId", ResponseImpl.DATA_TYPE, "response_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    LIST_VIEW_MAP.addMapping(new StringMapping("title", "title", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    LIST_VIEW_MAP.addMapping(new StringMapping("description", "description", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    // `submittedDate` uses NONE for both uses here, while `MAP` uses INPUT for both. No other
    // mapping in the file uses NONE twice.
    LIST_VIEW_MAP.addMapping(new CalendarMapping("submittedDate", "submission_date", Mapping.Use.NONE, Mapping.Use.NONE, false));   
    LIST_VIEW_MAP.addMapping(new BooleanMapping("submitted", "submission_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    LIST_VIEW_MAP.addMapping(new BooleanMapping("instantEvalInd", "instant_eval_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    LIST_VIEW_MAP.addMapping(new DateCreatedMapping());
    LIST_VIEW_MAP.addMapping(new DateModifiedMapping());

    // Link table between an evidence area and a comment. `entityId` holds the evidence area key in
    // `evdnc_pk1`, and `commentId` holds the comment key in `user_comment_pk1`. `persistComment`
    // passes this map to the shared comment persister.
    EVIDENCE_AREA_COMMENT_MAP = new ReflectionObjectMap(Comment.class, "evdnc_comment");
    EVIDENCE_AREA_COMMENT_MAP.addMapping(new IdMapping("id", Comment.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    EVIDENCE_AREA_COMMENT_MAP.addMapping(new IdMapping("entityId", EvidenceArea.DATA_TYPE, "evdnc_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    EVIDENCE_AREA_COMMENT_MAP.addMapping(new IdMapping("commentId", Comment.DATA_TYPE, "user_comment_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));

    // Reviews of an evidence area, keyed to it through `submissionId` in `evdnc_pk1`. The same map
    // is given to the shared review persister and to the draft-review delete query.
    EVIDENCE_AREA_REVIEW_MAP = new ReflectionObjectMap(EvidenceAreaReview.class, "evdnc_review");
    EVIDENCE_AREA_REVIEW_MAP.addMapping(new IdMapping("id", EvidenceAreaReview.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    EVIDENCE_AREA_REVIEW_MAP.addMapping(new IdMapping("submissionId", EvidenceArea.DATA_TYPE, "evdnc_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    EVIDENCE_AREA_REVIEW_MAP.addMapping(new IdMapping("reviewerId", User.DATA_TYPE, "reviewer_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    EVIDENCE_AREA_REVIEW_MAP.addMapping(new BooleanMapping("selfReview", "self_review_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    // `status` is limited to the constants of `Review.Status`, which are passed in as the allowed
    // values.
    EVIDENCE_AREA_REVIEW_MAP.addMapping(new JavaEnumMapping("status", "status", Mapping.Use.INPUT, Mapping.Use.INPUT, Review.Status.values()));
    EVIDENCE_AREA_REVIEW_MAP.addMapping(new FormattedTextClobMapping("comment", "comments", "comments_type", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    EVIDENCE_AREA_REVIEW_MAP.addMapping(new BooleanMapping("commentVisible", "comments_visible_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    EVIDENCE_AREA_REVIEW_MAP.addMapping(new DateCreatedMapping());
    EVIDENCE_AREA_REVIEW_MAP.addMapping(new DateModifiedMapping());
    // `read_ind` is added after the date mappings and belongs to the review map like the rest.
    EVIDENCE_AREA_REVIEW_MAP.addMapping(new BooleanMapping("read", "read_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    
    // Links attachments to evidence area content rather than to the evidence area itself.
    FILE_MAP = new ReflectionObjectMap(EntityAttachment.class, "evdnc_file");
    FILE_MAP.addMapping(new IdMapping("id", EntityAttachment.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    // The content data type is read from a freshly built `EvidenceAreaContent` through
    // `getDataType()` instead of a static constant.
    FILE_MAP.addMapping(new IdMapping("entityId", new EvidenceAreaContent().getDataType(), "evdnc_content_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    FILE_MAP.addMapping(new IdMapping("attachmentId", Attachment.DATA_TYPE, "files_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
  }
}
