/*
 * Rebuilds an AvailabilityRule from XML. The stream form parses a document and hands its root to
 * the element form, which requires a RULE root, reads the rule's id, title and content id, then
 * fills the criteria list. Each recognised child of CRITERIA_LIST becomes one criteria object of
 * the matching type with its own id, linked back to the rule through the rule's id; children with
 * other names are skipped. Referenced ids are resolved against the container of _pm, typed as
 * content, group, user or outcome definition.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.data.content.Content;
import blackboard.data.content.avlrule.ACLCriteria;
import blackboard.data.content.avlrule.ACLGroupPredicate;
import blackboard.data.content.avlrule.ACLUserPredicate;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.data.content.avlrule.ContentReviewedCriteria;
import blackboard.data.content.avlrule.DateRangeCriteria;
import blackboard.data.content.avlrule.GradeCompletedCriteria;
import blackboard.data.content.avlrule.GradeRangeCriteria;
import blackboard.data.course.Group;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.avlrule.AvailabilityRuleXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AvailabilityRuleXmlLoaderImpl extends BaseXmlLoader
  implements AvailabilityRuleXmlLoader, AvailabilityRuleXmlDef
{
  public AvailabilityRule load(Element rootElement)
    throws IllegalArgumentException, PersistenceException
  {
    // Any other root is refused with a message-less IllegalArgumentException; when reached through
    // the stream form it is wrapped as a PersistenceException.
    if (!rootElement.getNodeName().equals("RULE")) {
      throw new IllegalArgumentException();
    }

    AvailabilityRule obj = new AvailabilityRule();

    // The rule id is set before loadCriteria because every criteria copies ar.getId() as its rule
    // id.
    obj.setId(loadId(obj.getDataType(), rootElement));
    obj.setTitle(XmlUtil.getValueElementValue(rootElement, "TITLE"));
    String contentId = XmlUtil.getValueElementValue(rootElement, "CONTENT_ID");
    obj.setContentId(XmlUtil.parseId(_pm.getContainer(), Content.DATA_TYPE, contentId));

    loadCriteria(rootElement, obj);

    return obj;
  }

  public AvailabilityRule load(InputStream is)
    throws IllegalArgumentException, PersistenceException
  {
    try
    {
      Document doc = XmlUtil.createDocFromInputStream(is);
      return load(doc.getDocumentElement());
    } catch (Exception e) {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }

  private void loadCriteria(Element rootElement, AvailabilityRule ar)
    throws PersistenceException
  {
    // The list is replaced with a fresh empty one, so a rule without CRITERIA_LIST ends with an
    // empty list rather than none.
    ar.setAvailabilityCriteria(new ArrayList());

    Element critListElement = XmlUtil.getFirstNamedElement(rootElement, "CRITERIA_LIST", false);
    if (critListElement != null) {
      NodeList childList = critListElement.getChildNodes();

      for (int nLoop = 0; nLoop < childList.getLength(); nLoop++) {
        Node childNode = childList.item(nLoop);
        AvailabilityCriteria crit = null;

        // Text and comment nodes between elements are skipped.
        if ((childNode instanceof Element)) {
          Element critElement = (Element)childNode;

          if (childNode.getNodeName().equals("ACL_CRITERIA"))
          {
            ACLCriteria aclCrit = new ACLCriteria();
            aclCrit.setId(loadId(aclCrit.getDataType(), critElement));
            // Both predicate lists start empty, so a missing USERS or GROUPS element leaves an
            // empty list instead of none.
            aclCrit.setGroupPredicates(new ArrayList());
            aclCrit.setUserPredicates(new ArrayList());

            // USERS and GROUPS are written as siblings of the criteria element, inside the criteria list
            Element groupsElement = XmlUtil.getFirstNamedElement(critListElement, "GROUPS");
            if (groupsElement != null)
            {
              NodeList groupIdList = groupsElement.getChildNodes();

              for (int pLoop = 0; pLoop < groupIdList.getLength(); pLoop++) {
                Node predNode = groupIdList.item(pLoop);
                if ((predNode instanceof Element))
                {
                  Element predElement = (Element)predNode;

                  if (predElement.getNodeName().equals("GROUP_ID"))
                  {
                    // Each GROUP_ID's value attribute becomes a Group-typed id, and the predicate
                    // points at this criteria's id, which was loaded just above.
                    ACLGroupPredicate groupPred = new ACLGroupPredicate();
                    String groupId = predElement.getAttribute("value");
                    if (groupId == null)
                      groupId = "";
                    groupPred.setGroupId(XmlUtil.parseId(_pm.getContainer(), Group.DATA_TYPE, groupId));
                    groupPred.setCriteriaId(aclCrit.getId());
                    aclCrit.getGroupPredicates().add(groupPred);
                  }
                }
              }
            }
            Element usersElement = XmlUtil.getFirstNamedElement(critListElement, "USERS");
            if (usersElement != null)
            {
              NodeList userIdList = usersElement.getChildNodes();

              for (int pLoop = 0; pLoop < userIdList.getLength(); pLoop++) {
                Node predNode = userIdList.item(pLoop);
                if ((predNode instanceof Element))
                {
                  Element predElement = (Element)predNode;

                  if (predElement.getNodeName().equals("USER_ID"))
                  {
                    // Same steps as for groups, with each USER_ID value resolved as a User-typed
                    // id.
                    ACLUserPredicate userPred = new ACLUserPredicate();
                    String userId = predElement.getAttribute("value");
                    if (userId == null)
                      userId = "";
                    userPred.setUserId(XmlUtil.parseId(_pm.getContainer(), User.DATA_TYPE, userId));
                    userPred.setCriteriaId(aclCrit.getId());
                    aclCrit.getUserPredicates().add(userPred); } 
                }
              }
            }
            crit = aclCrit;
          } else if (childNode.getNodeName().equals("DATE_RANGE_CRITERIA"))
          {
            DateRangeCriteria drCrit = new DateRangeCriteria();
            drCrit.setId(loadId(drCrit.getDataType(), critElement));
            // Both dates go through XmlUtil.parseDate, mirroring the XmlUtil.formatDate calls on
            // the writing side.
            drCrit.setStartDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(critElement, "START_DATE"), null));
            drCrit.setEndDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(critElement, "END_DATE"), null));
            crit = drCrit;
          } else if (childNode.getNodeName().equals("CONTENT_REVIEWED_CRITERIA"))
          {
            ContentReviewedCriteria crCrit = new ContentReviewedCriteria();
            crCrit.setId(loadId(crCrit.getDataType(), critElement));
            String contentId = XmlUtil.getValueElementValue(critElement, "REVIEWED_CONTENT_ID");
            // The reviewed content id is resolved as a Content-typed id.
            crCrit.setReviewedContentId(XmlUtil.parseId(_pm.getContainer(), Content.DATA_TYPE, contentId));
            crit = crCrit;
          } else if (childNode.getNodeName().equals("GRADE_COMPLETED_CRITERIA"))
          {
            GradeCompletedCriteria gcCrit = new GradeCompletedCriteria();
            gcCrit.setId(loadId(gcCrit.getDataType(), critElement));
            String odId = XmlUtil.getValueElementValue(critElement, "OUTCOME_DEFINITION_ID");
            // The outcome definition id is resolved with the OutcomeDefinition data type.
            gcCrit.setOutcomeDefinitionId(XmlUtil.parseId(_pm.getContainer(), OutcomeDefinition.DATA_TYPE, odId));
            crit = gcCrit;
          }
          else if (childNode.getNodeName().equals("GRADE_RANGE_CRITERIA"))
          {
            GradeRangeCriteria grCrit = new GradeRangeCriteria();
            grCrit.setId(loadId(grCrit.getDataType(), critElement));
            String odId = XmlUtil.getValueElementValue(critElement, "OUTCOME_DEFINITION_ID");
            grCrit.setOutcomeDefinitionId(XmlUtil.parseId(_pm.getContainer(), OutcomeDefinition.DATA_TYPE, odId));
            String strMaxScore = XmlUtil.getValueElementValue(critElement, "MAX_SCORE");
            // Scores are optional: an empty or missing value leaves the score unset, "85.5"
            // becomes 85.5f, and text Float.parseFloat rejects, such as "abc", is dropped without
            // error.
            if (StringUtil.notEmpty(strMaxScore)) {
              try {
                float maxScore = Float.parseFloat(strMaxScore);
                grCrit.setMaxScore(new Float(maxScore));
              }
              catch (NumberFormatException e) {
              }
            }
            String strMinScore = XmlUtil.getValueElementValue(critElement, "MIN_SCORE");
            if (StringUtil.notEmpty(strMinScore)) {
              try {
                float minScore = Float.parseFloat(strMinScore);
                grCrit.setMinScore(new Float(minScore));
              } catch (NumberFormatException e) {
              }
            }
            crit = grCrit;
          }

          // Elements with other names leave crit null and add nothing; this also passes over the
          // USERS and GROUPS siblings, which the ACL branch has already read.
          if (crit != null) {
            crit.setRuleId(ar.getId());
            ar.getAvailabilityCriteria().add(crit);
          }
        }
      }
    }
  }
}
