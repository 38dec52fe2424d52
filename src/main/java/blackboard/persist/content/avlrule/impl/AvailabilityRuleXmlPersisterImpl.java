/*
 * Turns an AvailabilityRule into a RULE element carrying TITLE, CONTENT_ID and a CRITERIA_LIST
 * with one element per criteria, the element kind chosen by the criteria's runtime class.
 * Referenced ids go through persistMappedId, which writes them into a value attribute and returns
 * an id that is set back on the rule, criteria or predicate, so persisting updates those objects
 * as well as building XML. The output follows the layout AvailabilityRuleXmlLoaderImpl reads,
 * including USERS and GROUPS placed beside ACL_CRITERIA.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.data.content.avlrule.ACLCriteria;
import blackboard.data.content.avlrule.ACLGroupPredicate;
import blackboard.data.content.avlrule.ACLUserPredicate;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.data.content.avlrule.ContentReviewedCriteria;
import blackboard.data.content.avlrule.DateRangeCriteria;
import blackboard.data.content.avlrule.GradeCompletedCriteria;
import blackboard.data.content.avlrule.GradeRangeCriteria;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.avlrule.AvailabilityRuleXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes an availability rule and its criteria as an XML element.
 */
public class AvailabilityRuleXmlPersisterImpl extends BaseXmlPersister
  implements AvailabilityRuleXmlPersister, AvailabilityRuleXmlDef
{
  public Element persist(AvailabilityRule obj, Document doc)
    throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "RULE", null);
    // The rule id is written on the root element, where the loader reads it back with loadId.
    persistId(obj, rootElement);
    XmlUtil.buildChildValueElement(doc, rootElement, "TITLE", obj.getTitle());
    Element cntIdElement = XmlUtil.buildChildElement(doc, rootElement, "CONTENT_ID", null);
    // The id returned by persistMappedId replaces the rule's content id.
    obj.setContentId(persistMappedId(obj.getContentId(), cntIdElement, "value"));

    persistCriteriaList(doc, rootElement, obj);

    return rootElement;
  }

  private void persistCriteriaList(Document doc, Element rootElement, AvailabilityRule ar)
    throws PersistenceException
  {
    // CRITERIA_LIST is written even when the rule has no criteria, giving an empty element.
    Element criteriaListElement = XmlUtil.buildChildElement(doc, rootElement, "CRITERIA_LIST", null);
    AvailabilityCriteria obj = null;

    List list = ar.getAvailabilityCriteria();
    // Criteria are written in list order, and the loader reads them back in the same order.
    for (int i = 0; i < list.size(); i++) {
      obj = (AvailabilityCriteria)list.get(i);
      persistCriteria(doc, criteriaListElement, obj);
    }
  }

  private void persistCriteria(Document doc, Element criteriaListElement, AvailabilityCriteria ac)
    throws PersistenceException
  {
    // A criteria matching none of the five types adds no element to the list.
    if ((ac instanceof ACLCriteria)) {
      persistACLCriteria(doc, criteriaListElement, (ACLCriteria)ac);
    } else if ((ac instanceof ContentReviewedCriteria)) {
      persistContentReviewedCriteria(doc, criteriaListElement, (ContentReviewedCriteria)ac);
    } else if ((ac instanceof DateRangeCriteria)) {
      persistDateRangeCriteria(doc, criteriaListElement, (DateRangeCriteria)ac);
    } else if ((ac instanceof GradeRangeCriteria)) {
      persistGradeRangeCriteria(doc, criteriaListElement, (GradeRangeCriteria)ac);
    } else if ((ac instanceof GradeCompletedCriteria))
      persistGradeCompletedCriteria(doc, criteriaListElement, (GradeCompletedCriteria)ac);
  }

  private void persistACLCriteria(Document doc, Element criteriaListElement, ACLCriteria ac)
    throws PersistenceException
  {
    Element critElement = XmlUtil.buildChildElement(doc, criteriaListElement, "ACL_CRITERIA", null);
    persistId(ac, critElement);

    // USERS and GROUPS are children of the criteria list, not of ACL_CRITERIA, because the loader
    // looks them up from CRITERIA_LIST by name; their order relative to each other does not matter
    // to it.
    Element usersElement = XmlUtil.buildChildElement(doc, criteriaListElement, "USERS", null);

    Iterator userPredsItr = ac.getUserPredicates().iterator();
    while (userPredsItr.hasNext()) {
      ACLUserPredicate pred = (ACLUserPredicate)userPredsItr.next();
      Element userElement = XmlUtil.buildChildElement(doc, usersElement, "USER_ID", null);
      // Each user id is replaced with the id persistMappedId returns after writing it to the value
      // attribute.
      pred.setUserId(persistMappedId(pred.getUserId(), userElement, "value"));
    }

    Element groupsElement = XmlUtil.buildChildElement(doc, criteriaListElement, "GROUPS", null);

    Iterator groupPredsItr = ac.getGroupPredicates().iterator();
    while (groupPredsItr.hasNext()) {
      ACLGroupPredicate pred = (ACLGroupPredicate)groupPredsItr.next();
      Element groupElement = XmlUtil.buildChildElement(doc, groupsElement, "GROUP_ID", null);
      // Group ids are handled the same way as user ids, each replaced with the returned mapped id.
      pred.setGroupId(persistMappedId(pred.getGroupId(), groupElement, "value"));
    }
  }

  private void persistContentReviewedCriteria(Document doc, Element criteriaListElement, ContentReviewedCriteria ac)
    throws PersistenceException
  {
    Element critElement = XmlUtil.buildChildElement(doc, criteriaListElement, "CONTENT_REVIEWED_CRITERIA", null);
    persistId(ac, critElement);
    Element cntIdElement = XmlUtil.buildChildElement(doc, critElement, "REVIEWED_CONTENT_ID", null);
    // The reviewed content id is written as a mapped id and replaced with the result.
    ac.setReviewedContentId(persistMappedId(ac.getReviewedContentId(), cntIdElement, "value"));
  }

  private void persistDateRangeCriteria(Document doc, Element criteriaListElement, DateRangeCriteria ac)
    throws PersistenceException
  {
    Element critElement = XmlUtil.buildChildElement(doc, criteriaListElement, "DATE_RANGE_CRITERIA", null);
    persistId(ac, critElement);
    // Dates are written through XmlUtil.formatDate, the counterpart of the loader's parseDate.
    XmlUtil.buildChildValueElement(doc, critElement, "START_DATE", XmlUtil.formatDate(ac.getStartDate()));
    XmlUtil.buildChildValueElement(doc, critElement, "END_DATE", XmlUtil.formatDate(ac.getEndDate()));
  }

  private void persistGradeCompletedCriteria(Document doc, Element criteriaListElement, GradeCompletedCriteria ac)
    throws PersistenceException
  {
    Element critElement = XmlUtil.buildChildElement(doc, criteriaListElement, "GRADE_COMPLETED_CRITERIA", null);
    persistId(ac, critElement);
    Element odIdElement = XmlUtil.buildChildElement(doc, critElement, "OUTCOME_DEFINITION_ID", null);
    // The outcome definition id is written as a mapped id and replaced with the result.
    ac.setOutcomeDefinitionId(persistMappedId(ac.getOutcomeDefinitionId(), odIdElement, "value"));
  }

  private void persistGradeRangeCriteria(Document doc, Element criteriaListElement, GradeRangeCriteria ac)
    throws PersistenceException
  {
    Element critElement = XmlUtil.buildChildElement(doc, criteriaListElement, "GRADE_RANGE_CRITERIA", null);
    persistId(ac, critElement);
    Element odIdElement = XmlUtil.buildChildElement(doc, critElement, "OUTCOME_DEFINITION_ID", null);
    ac.setOutcomeDefinitionId(persistMappedId(ac.getOutcomeDefinitionId(), odIdElement, "value"));

    // Each score is written only when present, e.g. 85.5f as "85.5"; an absent element is read
    // back as an unset score.
    if (ac.getMaxScore() != null) {
      XmlUtil.buildChildValueElement(doc, critElement, "MAX_SCORE", Float.toString(ac.getMaxScore().floatValue()));
    }
    if (ac.getMinScore() != null)
      XmlUtil.buildChildValueElement(doc, critElement, "MIN_SCORE", Float.toString(ac.getMinScore().floatValue()));
  }
}
