package blackboard.platform.evidencearea;

import blackboard.data.BbObjectDef;

/**
 * Property names of EvidenceArea used for persistence mapping; each value must match the bean
 * property name exactly.
 */
public interface EvidenceAreaDef extends BbObjectDef
{
  /**
   * The {@link EvidenceAreaTemplate} that is the parent of this evidence area.
   */
  String EVIDENCE_AREA_TEMPLATE_ID = "evidenceAreaTemplateId";

  /**
   * The {@link User} to which this evidence area belongs.
   */
  String USER_ID = "userId";
  
  /**
   * Title of this evidence area.
   */
  String TITLE = "title";
  
  /**
   * Description of this evidence area.
   */
  String DESCRIPTION = "description";
  
  /**
   * Text for this evidence area.
   */
  String TEXT = "text";
  
  /**
   * This evidence area's reflection.
   */
  String REFLECTION = "reflection";

  /**
   * The evidence area that this one is a version of.
   */
  String PARENT_ID = "parentId";
  
  /**
   * Response for this evidence area.
   */
  String RESPONSE_ID = "responseId";
                   
  /**
   * This evaluation area has been submitted
   */
  String SUBMITTED = "submitted";

  /**
   * Date the evidence area was submitted.
   */
  String SUBMISSION_DATE = "submittedDate";

  /**
   * Submission comment for this evidence area.
   */
  String SUBMISSION_COMMENT = "submissionComment";

  /**
   * Text tagstatus for versions variations of this evaluation area.
   */
  String TAGSTATUS_STYLE = "tagStatusStyle";

  /**
   * Text tagstatus for versions builds of this evaluation area.
   */
  String TAGSTATUS_BUILD = "tagStatusBuild";

  /**
   * Text tagstatus for versions reflection of this evaluation area.
   */
  String TAGSTATUS_REFLECT = "tagStatusReflect";

  /**
   * Text tagstatus for versions settings of this evaluation area.
   */
  String TAGSTATUS_SETTINGS = "tagStatusSettings";

  /*
  * Whether the submission should be instantly evaluated.
  */
  String INSTANT_EVAL_IND = "instantEvalInd";

}
