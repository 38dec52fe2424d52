/*
 * Serializes rubric associations into a DOM tree. persist creates a COURSERUBRICASSOCIATIONS root,
 * attaches it to the given document and adds one ASSOCIATION element per composite through
 * persistAssociation. Each ASSOCIATION holds the rubric id, the association id and three display
 * flags. It also holds the gradebook column id, the QTI item id and the percent of grade when each
 * is present.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.RubricAssociation;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.rubric.CourseRubricAssociationXmlDef;
import blackboard.persist.rubric.CourseRubricAssociationXmlPersister;
import blackboard.platform.rubric.common.RubricAssociationComposite;
import blackboard.xml.XmlUtil;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CourseRubricAssociationXmlPersisterImpl extends BaseXmlPersister implements
    CourseRubricAssociationXmlPersister, CourseRubricAssociationXmlDef
{
  @Override
  public Element persist(List<RubricAssociationComposite> lstAssocations, Document doc)
      throws ValidationException, PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "COURSERUBRICASSOCIATIONS", null);
    // The root is appended directly to the document, so doc must not already have a document
    // element, because DOM rejects a second root.
    doc.appendChild(rootElement);
    for (RubricAssociationComposite cac : lstAssocations)
    {
      // The cast assumes every composite carries an AssociationEntity; any other type fails with
      // ClassCastException before an ASSOCIATION element is written for that composite.
      AssociationEntity ae = (AssociationEntity) cac.getAssociationEntity();
      persistAssociation(cac, ae, rootElement, doc);
    }

    return rootElement;
  }

  private void persistAssociation(RubricAssociationComposite cac, AssociationEntity ae, Element rootElement, Document doc) throws PersistenceException
  {
    Element assoElement = XmlUtil.buildChildElement(doc, rootElement, "ASSOCIATION", null);
    XmlUtil.buildChildValueElement(doc, assoElement, "LEARNRUBRICID", cac.getRubricId().toExternalString());
    // The gradebook, QTI and percent elements are written only when their value is non-null, so
    // readers must treat each of them as optional.
    if(null != ae.getGradebookMainId())
    {
      XmlUtil.buildChildValueElement(doc, assoElement, "GRADEBOOKCOLID", ae.getGradebookMainId().toExternalString());
    }
    if(null != ae.getQtiAsiDataId())
    {
      XmlUtil.buildChildValueElement(doc, assoElement, "QTIASIDATAID", ae.getQtiAsiDataId().toExternalString());
    }
    RubricAssociation ra = (RubricAssociation)cac.getRubricAssociation();
    XmlUtil.buildChildValueElement(doc, assoElement, "ASSOCIATION_ID", ra.getId().toExternalString());
    XmlUtil.buildChildValueElement(doc, assoElement, "DISPLAYBEFOREGRADING", String.valueOf(ra.getDisplayBeforeGrading()));
    XmlUtil.buildChildValueElement(doc, assoElement, "DISPLAYAFTERGRADING", String.valueOf(ra.getDisplayAfterGrading()));
    XmlUtil.buildChildValueElement(doc, assoElement, "DISPLAYGRADEDRUBRIC", String.valueOf(ra.getDisplayGradedRubric()));
    if(null != ra.getPercentOfGrade())
    {
      XmlUtil.buildChildValueElement(doc, assoElement, "DISPLAYPERCENTOFGRADE", ra.getPercentOfGrade().toString());
    }
  }
}
