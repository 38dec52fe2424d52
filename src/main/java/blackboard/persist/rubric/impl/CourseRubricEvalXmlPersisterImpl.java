/*
 * Writes rubric evaluations to XML in the layout that CourseRubricEvalXmlLoaderImpl reads back.
 * persist stores the target document in _doc and attaches a RUBRIC_EVALUATION_COLLECTION root. For
 * each composite it writes a RUBRIC_EVALUATION with the link and entity reference ids, then one
 * RUBRIC_EVAL per map entry with its scores, comments and RUBRIC_CELL_EVAL children. Reference ids
 * go through buildReferenceChildElement, which reads _doc, so persist must set that field before
 * it writes any reference.
 */
package blackboard.persist.rubric.impl;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.rubric.EvaluationEntity;
import blackboard.data.rubric.RubricCellEvaluation;
import blackboard.data.rubric.RubricEvaluation;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.impl.mapping.FormattedTextMapping;
import blackboard.persist.rubric.CourseRubricEvalXmlDef;
import blackboard.persist.rubric.CourseRubricEvalXmlPersister;
import blackboard.platform.rubric.common.RubricEvaluationComposite;
import blackboard.platform.rubric.common.RubricLinkComposite;
import blackboard.xml.XmlUtil;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CourseRubricEvalXmlPersisterImpl extends BaseXmlPersister implements
    CourseRubricEvalXmlPersister, CourseRubricEvalXmlDef
{

  @Override
  public Element persist(List<RubricEvaluationComposite> lstCRAssociationEval, Document doc)
      throws ValidationException, PersistenceException
  {
    // This is saved first because buildReferenceChildElement takes the document from this field
    // rather than from a parameter; each call to persist replaces it.
    _doc = doc;
    Element rootElement = XmlUtil.buildElement(doc, "RUBRIC_EVALUATION_COLLECTION", null);
    // The root is appended directly to doc, so the document must not have a document element yet.
    doc.appendChild(rootElement);
    for(RubricEvaluationComposite rec : lstCRAssociationEval)
    {
      RubricLinkComposite rubricLinkComposite = rec.getRubricLinkComposite();
      // The cast assumes the link composite holds an EvaluationEntity, which is also the type the
      // loader rebuilds it as.
      EvaluationEntity evaluationEntity = (EvaluationEntity)rubricLinkComposite.getAssociationEntity();
      Element evaluationEntityElement = XmlUtil.buildChildValueElement(doc, rootElement, "RUBRIC_EVALUATION", null);
      persistId(evaluationEntity, evaluationEntityElement);
      XmlUtil.buildChildValueElement(doc, evaluationEntityElement, "USED_FOR_GRADING", String.valueOf(rubricLinkComposite.isUsedForGrading()));
      // All eight references at this level are written without a check, each as an empty element
      // whose value attribute holds the mapped id, and the loader parses each of them back.
      buildReferenceChildElement(evaluationEntityElement, "RUBRIC_ID", rubricLinkComposite.getRubricId());
      buildReferenceChildElement(evaluationEntityElement, "PORTFOLIO_ID", evaluationEntity.getPortfolioId());
      buildReferenceChildElement(evaluationEntityElement, "EVIDENCE_AREA_ID", evaluationEntity.getEvidenceAreaId());
      buildReferenceChildElement(evaluationEntityElement, "GRADEBOOK_GRADE_ID", evaluationEntity.getGradebookGradeId());
      buildReferenceChildElement(evaluationEntityElement, "ATTEMPT_ID", evaluationEntity.getAttemptId());
      buildReferenceChildElement(evaluationEntityElement, "GROUP_ATTEMPT_ID", evaluationEntity.getGroupAttemptId());
      buildReferenceChildElement(evaluationEntityElement, "QTI_RESULT_DATA_ID", evaluationEntity.getQtiResultDataId());
      buildReferenceChildElement(evaluationEntityElement, "GRADEBOOK_LOG_ID", evaluationEntity.getGradebookLogId());
      Map<RubricEvaluation, List<RubricCellEvaluation>> rubricCellEvaluationMap = rec.getLstRubricCellEvaluationMap();
      // RUBRIC_EVAL elements follow the iteration order of the map returned by the composite, so
      // their order in the file depends on that map.
      for(Map.Entry<RubricEvaluation, List<RubricCellEvaluation>> entry : rubricCellEvaluationMap.entrySet())
      {
        RubricEvaluation rubricEvaluation = entry.getKey();
        Element rubricEvalElement = XmlUtil.buildChildValueElement(doc, evaluationEntityElement, "RUBRIC_EVAL", null);
        persistId(rubricEvaluation, rubricEvalElement);
        buildReferenceChildElement(rubricEvalElement, "REVIEWER_USER_ID", rubricEvaluation.getReviewerUserId());
        // The association id is written only when Id.isValid accepts it; the loader leaves the id
        // unset when the element is absent.
        if(Id.isValid(rubricEvaluation.getRubricAssociationId()))
        {
          buildReferenceChildElement(rubricEvalElement, "RUBRIC_ASSOCIATION_ID", rubricEvaluation.getRubricAssociationId());
        }
        buildReferenceChildElement(rubricEvalElement, "RESPONDENT_USER_ID", rubricEvaluation.getRespondentUserId());
        XmlUtil.buildChildValueElement(doc, rubricEvalElement, "REVIEWER_USER_NAME", rubricEvaluation.getReviewerUserName());
        XmlUtil.buildChildValueElement(doc, rubricEvalElement, "RESPONDENT_USER_NAME", rubricEvaluation.getRespondentUserName());
        XmlUtil.buildChildValueElement(doc, rubricEvalElement, "EDITABLE", String.valueOf(rubricEvaluation.getEditable()));
        XmlUtil.buildChildValueElement(doc, rubricEvalElement, "PUBLISHED", String.valueOf(rubricEvaluation.getPublished()));
        XmlUtil.buildChildValueElement(doc, rubricEvalElement, "COMPLETED", String.valueOf(rubricEvaluation.getCompleted()));
        XmlUtil.buildChildValueElement(doc, rubricEvalElement, "SUBMISSION_DATE", XmlUtil.formatDate(rubricEvaluation.getSubmissionDate()));
        // COMMENTS is always written, with its text and a FLAGS child that holds the formatted
        // type, so every evaluation must have non-null comments here.
        Element commentsBodyElement = XmlUtil.buildChildElement(doc, rubricEvalElement, "COMMENTS", null);
        XmlUtil.buildChildElement(doc, commentsBodyElement, "COMMENTS_TEXT", rubricEvaluation.getComments().getText());
        Element commentsBodyFlagsElement = XmlUtil.buildChildElement(doc, commentsBodyElement, "FLAGS", null);
        XmlUtil.buildChildValueElement(doc, commentsBodyFlagsElement, "FORMATTED_TYPE", FormattedTextMapping.typeToString(rubricEvaluation.getComments().getType()));
        XmlUtil.buildChildValueElement(doc, rubricEvalElement, "TOTAL_VALUE", String.valueOf(rubricEvaluation.getTotalValue()));
        Float override = rubricEvaluation.getOverrideValue();
        // A null override becomes an empty string: for example, null gives "" and 7.5f gives
        // "7.5". The loader treats the empty value as no override.
        String strOverride = override != null ? override.toString() : "";
        XmlUtil.buildChildValueElement(doc, rubricEvalElement, "OVERRIDE_VALUE", strOverride);
        XmlUtil.buildChildValueElement(doc, rubricEvalElement, "CALCULATED_PERCENT", String.valueOf(rubricEvaluation.getCalculatedPercent()));
        XmlUtil.buildChildValueElement(doc, rubricEvalElement, "MAX_VALUE", String.valueOf(rubricEvaluation.getMaxValue()));
        for(RubricCellEvaluation rubricCellEvaluation : entry.getValue())
        {
          Element rubricCellEvalElement = XmlUtil.buildChildValueElement(doc, rubricEvalElement, "RUBRIC_CELL_EVAL", null);
          persistId(rubricCellEvaluation, rubricCellEvalElement);
          buildReferenceChildElement(rubricCellEvalElement, "RUBRIC_ROW_ID", rubricCellEvaluation.getRubricRowId());
          buildReferenceChildElement(rubricCellEvalElement, "RUBRIC_CELL_ID", rubricCellEvaluation.getRubricCellId());
          FormattedText feedback = rubricCellEvaluation.getFeedback();
          // Unlike comments, FEEDBACK is left out entirely for a cell without feedback, and the
          // loader accepts its absence.
          if(feedback != null)
          {
            Element feedbackBodyElement = XmlUtil.buildChildElement(doc, rubricCellEvalElement, "FEEDBACK", null);
            XmlUtil.buildChildElement(doc, feedbackBodyElement, "FEEDBACK_TEXT", feedback.getText());
            Element feedbackBodyFlagsElement = XmlUtil.buildChildElement(doc, feedbackBodyElement, "FLAGS", null);
            XmlUtil.buildChildValueElement(doc, feedbackBodyFlagsElement, "FORMATTED_TYPE", FormattedTextMapping.typeToString(feedback.getType()));
          }
          XmlUtil.buildChildValueElement(doc, rubricCellEvalElement, "SELECTED_PERCENT", String.valueOf(rubricCellEvaluation.getSelectedPercent()));
        }

      }

    }

    // The collection root can be reached only through doc, because this method returns null rather
    // than the element.
    return null;
  }

  // Adds an empty child element carrying the mapped id in its "value" attribute.
  private void buildReferenceChildElement(Element parentElement, String elementName, Id referredId) throws PersistenceException
  {
    // This uses _doc, so it works only after persist has set that field.
    Element referenceElement = XmlUtil.buildChildElement(_doc, parentElement, elementName, null);
    persistMappedId(referredId, referenceElement, "value");
  }

  /**
   * Shared by persist and buildReferenceChildElement; it holds the document from the most recent
   * persist call.
   */
  private Document _doc;
}
