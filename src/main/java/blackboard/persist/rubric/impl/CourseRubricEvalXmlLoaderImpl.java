/*
 * Reads rubric evaluations back from XML. load parses the stream, checks that the root is
 * RUBRIC_EVALUATION_COLLECTION and turns each RUBRIC_EVALUATION element into a
 * RubricEvaluationComposite through loadEvaluationComposite. That method builds the evaluated
 * entity and its rubric link from the entity-level ids. It then collects every RUBRIC_EVAL beneath
 * it, each with its RUBRIC_CELL_EVAL children, into a map from evaluation to cell evaluations.
 * Every id is parsed through the container returned by _pm.
 */
package blackboard.persist.rubric.impl;

import blackboard.base.FormattedText;
import blackboard.data.rubric.EvaluationEntity;
import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricAssociation;
import blackboard.data.rubric.RubricCell;
import blackboard.data.rubric.RubricCellEvaluation;
import blackboard.data.rubric.RubricEvaluation;
import blackboard.data.rubric.RubricLink;
import blackboard.data.rubric.RubricRow;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.impl.mapping.FormattedTextMapping;
import blackboard.persist.rubric.CourseRubricEvalXmlDef;
import blackboard.persist.rubric.CourseRubricEvalXmlLoader;
import blackboard.platform.rubric.common.RubricEvaluationComposite;
import blackboard.platform.rubric.common.RubricLinkComposite;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CourseRubricEvalXmlLoaderImpl extends BaseXmlLoader
  implements CourseRubricEvalXmlLoader, CourseRubricEvalXmlDef
{

  @Override
  public List<RubricEvaluationComposite> load(InputStream is)
      throws IllegalArgumentException, PersistenceException
  {
    Element rootElement;
    // Any failure while reading or parsing, whatever its type, is rethrown as a
    // PersistenceException with the cause kept.
    try
    {
      rootElement = XmlUtil.createDocFromInputStream(is).getDocumentElement();
    }
    catch(Exception e)
    {
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }
    // A well-formed document with any other root element is rejected with an
    // IllegalArgumentException that has no message, before anything is loaded.
    if(!rootElement.getNodeName().equals("RUBRIC_EVALUATION_COLLECTION"))
    {
      throw new IllegalArgumentException();
    } else
    {
      List<RubricEvaluationComposite> lstRubricEvaluationComposite = new ArrayList<RubricEvaluationComposite>();
      // getElementsByTagName matches descendants at any depth in document order, so the list
      // follows the order of RUBRIC_EVALUATION elements in the file, and an empty collection
      // yields an empty list.
      NodeList evaluationCompositionElements = rootElement.getElementsByTagName("RUBRIC_EVALUATION");
      for(int i = 0; i < evaluationCompositionElements.getLength(); i++)
      {
        Element evaluationElement = (Element)evaluationCompositionElements.item(i);
        lstRubricEvaluationComposite.add(loadEvaluationComposite(evaluationElement));
      }

      return lstRubricEvaluationComposite;
    }
  }

  private RubricEvaluationComposite loadEvaluationComposite(Element evaluationCompositeElement)
      throws PersistenceException
  {
    EvaluationEntity evaluationEntity = new EvaluationEntity();
    // This Rubric carries only the id from RUBRIC_ID; no other rubric fields are read.
    Rubric _rubric = new Rubric();
    _rubric.setId(XmlUtil.parseId(_pm.getContainer(), Rubric.DATA_TYPE, 
        XmlUtil.getValueElementValue(evaluationCompositeElement, "RUBRIC_ID")));
    evaluationEntity.setId(loadId(EvaluationEntity.DATA_TYPE, evaluationCompositeElement));
    // Each entity reference is parsed with the data type of its matching EvaluationEntity.Type
    // constant.
    evaluationEntity.setPortfolioId(XmlUtil.parseId(_pm.getContainer(), EvaluationEntity.Type.EPORTFOLIO.getDataType(), 
        XmlUtil.getValueElementValue(evaluationCompositeElement, "PORTFOLIO_ID")));
    evaluationEntity.setEvidenceAreaId(XmlUtil.parseId(_pm.getContainer(), EvaluationEntity.Type.EVIDENCE_AREA.getDataType(), 
        XmlUtil.getValueElementValue(evaluationCompositeElement, "EVIDENCE_AREA_ID")));
    evaluationEntity.setGradebookGradeId(XmlUtil.parseId(_pm.getContainer(), EvaluationEntity.Type.GRADEBOOK_GRADE.getDataType(), 
        XmlUtil.getValueElementValue(evaluationCompositeElement, "GRADEBOOK_GRADE_ID")));
    evaluationEntity.setAttemptId(XmlUtil.parseId(_pm.getContainer(), EvaluationEntity.Type.ATTEMPT.getDataType(), 
        XmlUtil.getValueElementValue(evaluationCompositeElement, "ATTEMPT_ID")));
    evaluationEntity.setGroupAttemptId(XmlUtil.parseId(_pm.getContainer(), EvaluationEntity.Type.GROUP_ATTEMPT.getDataType(), 
        XmlUtil.getValueElementValue(evaluationCompositeElement, "GROUP_ATTEMPT_ID")));
    evaluationEntity.setQtiResultDataId(XmlUtil.parseId(_pm.getContainer(), EvaluationEntity.Type.QTI_RESULT_DATA.getDataType(), 
        XmlUtil.getValueElementValue(evaluationCompositeElement, "QTI_RESULT_DATA_ID")));
    evaluationEntity.setGradebookLogId(XmlUtil.parseId(_pm.getContainer(), EvaluationEntity.Type.GRADEBOOK_LOG.getDataType(), 
        XmlUtil.getValueElementValue(evaluationCompositeElement, "GRADEBOOK_LOG_ID")));
    // The link ties the rubric id to the entity id read above, so both must be set before this
    // line; the third argument is always the fixed value 1.
    RubricLink rubricLink = new RubricLink(_rubric.getId(), evaluationEntity.getId(), 1);
    // true is passed to parseBoolean as the fallback value for USED_FOR_GRADING.
    boolean usedForGrading = XmlUtil.parseBoolean(XmlUtil.getValueElementValue(evaluationCompositeElement, "USED_FOR_GRADING"), true);
    rubricLink.setUsedForGrading(usedForGrading);
    RubricLinkComposite rubricLinkComposite = new RubricLinkComposite(evaluationEntity, rubricLink, _rubric);
    // A HashMap keeps no insertion order, so the composite does not keep the order of the
    // RUBRIC_EVAL elements in the file.
    Map<RubricEvaluation, List<RubricCellEvaluation>> lstRubricEvaluation = new HashMap<RubricEvaluation, List<RubricCellEvaluation>>();
    // RUBRIC_EVAL elements are searched only beneath this RUBRIC_EVALUATION, so evaluations from
    // sibling composites are not mixed in.
    NodeList evaluationElements = evaluationCompositeElement.getElementsByTagName("RUBRIC_EVAL");
    for(int i = 0; i < evaluationElements.getLength(); i++)
    {
      Element evaluationElement = (Element)evaluationElements.item(i);
      RubricEvaluation rubricEval = new RubricEvaluation();
      rubricEval.setId(loadId(RubricEvaluation.DATA_TYPE, evaluationElement));
      String rubricAssociationIdStr = XmlUtil.getValueElementValue(evaluationElement, "RUBRIC_ASSOCIATION_ID");
      // The association id is optional: an empty or missing RUBRIC_ASSOCIATION_ID leaves it unset.
      // This matches the persister, which writes the id only when it is valid.
      if(StringUtil.notEmpty(rubricAssociationIdStr))
      {
        rubricEval.setRubricAssociationId(XmlUtil.parseId(_pm.getContainer(), RubricAssociation.DATA_TYPE, rubricAssociationIdStr));
      }
      rubricEval.setReviewerUserId(XmlUtil.parseId(_pm.getContainer(), User.DATA_TYPE, 
          XmlUtil.getValueElementValue(evaluationElement, "REVIEWER_USER_ID")));
      rubricEval.setRespondentUserId(XmlUtil.parseId(_pm.getContainer(), User.DATA_TYPE, 
          XmlUtil.getValueElementValue(evaluationElement, "RESPONDENT_USER_ID")));
      rubricEval.setReviewerUserName(XmlUtil.getValueElementValue(evaluationElement, "REVIEWER_USER_NAME"));
      rubricEval.setRespondentUserName(XmlUtil.getValueElementValue(evaluationElement, "RESPONDENT_USER_NAME"));
      rubricEval.setEditable(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(evaluationElement, "EDITABLE")));
      rubricEval.setPublished(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(evaluationElement, "PUBLISHED")));
      rubricEval.setCompleted(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(evaluationElement, "COMPLETED")));
      rubricEval.setSubmissionDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(evaluationElement, "SUBMISSION_DATE"), null));
      // COMMENTS is looked up as not required (false), so an evaluation without that element keeps
      // whatever comments its constructor gives it.
      Element commentsBodyElement = XmlUtil.getFirstNamedElement(evaluationElement, "COMMENTS", false);
      if(commentsBodyElement != null)
      {
        rubricEval.setComments(new FormattedText(XmlUtil.getElementValue(commentsBodyElement, "COMMENTS_TEXT"), FormattedTextMapping.stringToType(XmlUtil.getValueElementValue(commentsBodyElement, "FORMATTED_TYPE"))));
      }
      rubricEval.setTotalValue(XmlUtil.parseFloat(XmlUtil.getValueElementValue(evaluationElement, "TOTAL_VALUE")));
      // The persister writes an empty OVERRIDE_VALUE for a null override, so only a non-empty
      // value is parsed; for example, "" leaves the override unset and "8.5" sets it to 8.5.
      String strOverride = XmlUtil.getValueElementValue(evaluationElement, "OVERRIDE_VALUE");
      if(StringUtil.notEmpty(strOverride))
      {
        rubricEval.setOverrideValue(XmlUtil.parseFloat(strOverride));
      }
      rubricEval.setCalculatedPercent(XmlUtil.parseFloat(XmlUtil.getValueElementValue(evaluationElement, "CALCULATED_PERCENT")));
      rubricEval.setMaxValue(XmlUtil.parseFloat(XmlUtil.getValueElementValue(evaluationElement, "MAX_VALUE")));
      List<RubricCellEvaluation> lstRubricCellEvaluation = new ArrayList<RubricCellEvaluation>();
      // Cell evaluations are collected in document order into a list, which keeps that order,
      // unlike the outer map.
      NodeList cellEvaluationElements = evaluationElement.getElementsByTagName("RUBRIC_CELL_EVAL");
      for(int j = 0; j < cellEvaluationElements.getLength(); j++)
      {
        Element cellEvaluationElement = (Element)cellEvaluationElements.item(j);
        RubricCellEvaluation rubricCellEval = new RubricCellEvaluation();
        rubricCellEval.setId(loadId(RubricCellEvaluation.DATA_TYPE, cellEvaluationElement));
        rubricCellEval.setRubricRowId(XmlUtil.parseId(_pm.getContainer(), RubricRow.DATA_TYPE, XmlUtil.getValueElementValue(cellEvaluationElement, "RUBRIC_ROW_ID")));
        rubricCellEval.setRubricCellId(XmlUtil.parseId(_pm.getContainer(), RubricCell.DATA_TYPE, XmlUtil.getValueElementValue(cellEvaluationElement, "RUBRIC_CELL_ID")));
        // FEEDBACK is optional as well, because the persister omits it for a cell that has no
        // feedback.
        Element feedbackBodyElement = XmlUtil.getFirstNamedElement(cellEvaluationElement, "FEEDBACK", false);
        if(feedbackBodyElement != null)
        {
          rubricCellEval.setFeedback(new FormattedText(XmlUtil.getElementValue(feedbackBodyElement, "FEEDBACK_TEXT"), FormattedTextMapping.stringToType(XmlUtil.getValueElementValue(feedbackBodyElement, "FORMATTED_TYPE"))));
        }
        rubricCellEval.setSelectedPercent(XmlUtil.parseFloat(XmlUtil.getValueElementValue(cellEvaluationElement, "SELECTED_PERCENT")));
        lstRubricCellEvaluation.add(rubricCellEval);
      }

      // Each RUBRIC_EVAL adds one map entry, even when it has no RUBRIC_CELL_EVAL children; in
      // that case its list is empty.
      lstRubricEvaluation.put(rubricEval, lstRubricCellEvaluation);
    }

    return new RubricEvaluationComposite(rubricLinkComposite, lstRubricEvaluation);
  }
}
