/*
 * Parses a COURSERUBRICASSOCIATIONS XML stream into RubricAssociationComposite objects, one per
 * ASSOCIATION element under the root. Each composite pairs three objects: a Rubric carrying only
 * its id, an AssociationEntity carrying a gradebook column id and/or a QTI id, and a
 * RubricAssociation carrying its id and display settings. The public load parses the stream and
 * checks the root, then hands each element to the private load.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricAssociation;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.XmlId;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.rubric.CourseRubricAssociationXmlDef;
import blackboard.persist.rubric.CourseRubricAssociationXmlLoader;
import blackboard.platform.rubric.common.RubricAssociationComposite;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Specification of XML -
 * <pre>
 * &lt;COURSERUBRICASSOCIATIONS&gt;
 * &lt;ASSOCIATION&gt;
 *   &lt;LEARNRUBRICID&gt;RB_17f2675d08oidjGcGC1Hclh_Iic1&lt;/LEARNRUBRICID&gt;         *required*
 *   &lt;ASSOCIATION_ID&gt;RA_19f2676e05smkjGcgC1Hco_Iig3&lt;/ASSOCIATION_ID&gt;     *required*
 *   &lt;GRADEBOOKCOLID&gt;1_1&lt;/GRADEBOOKCOLID&gt;
 *   &lt;QTIASIDATAID&gt;&lt;/QTIASIDATAID&gt;
 *   &lt;DISPLAYBEFOREGRADING&gt;true/false&lt;/DISPLAYBEFOREGRADING&gt;
 *   &lt;DISPLAYAFTERGRADING&gt;true/false&lt;/DISPLAYAFTERGRADING&gt;
 *   &lt;DISPLAYGRADEDRUBRIC&gt;true/false&lt;/DISPLAYGRADEDRUBRIC&gt;
 *   &lt;DISPLAYPERCENTOFGRADE&gt;0&lt;/DISPLAYPERCENTOFGRADE&gt;
 * &lt;/ASSOCIATION&gt;
 * &lt;ASSOCIATION&gt;
 *   &lt;LEARNRUBRICID&gt;RB_17f2675d08oidjGcGC1Hclh_Iic1&lt;/LEARNRUBRICID&gt;         *required*
 *   &lt;ASSOCIATION_ID&gt;RA_19f2676e05smkjGcgC1Hco_Iig3&lt;/ASSOCIATION_ID&gt;     *required*
 *   &lt;GRADEBOOKCOLID&gt;1_33&lt;/GRADEBOOKCOLID&gt;
 *   &lt;QTIASIDATAID&gt;&lt;/QTIASIDATAID&gt;
 *   &lt;DISPLAYBEFOREGRADING&gt;true/false&lt;/DISPLAYBEFOREGRADING&gt;
 *   &lt;DISPLAYAFTERGRADING&gt;true/false&lt;/DISPLAYAFTERGRADING&gt;
 *   &lt;DISPLAYGRADEDRUBRIC&gt;true/false&lt;/DISPLAYGRADEDRUBRIC&gt;
 *   &lt;DISPLAYPERCENTOFGRADE&gt;0&lt;/DISPLAYPERCENTOFGRADE&gt;
 * &lt;/ASSOCIATION&gt;
 * &lt;/COURSERUBRICASSOCIATIONS&gt;
 * </pre>
 */
public class CourseRubricAssociationXmlLoaderImpl extends BaseXmlLoader implements CourseRubricAssociationXmlLoader, CourseRubricAssociationXmlDef{

  /* (non-Javadoc)
   * @see blackboard.persist.rubric.CourseRubricAssociationXmlLoader#load(java.io.InputStream)
   */
  @Override
  public List<RubricAssociationComposite> load(InputStream is) throws IllegalArgumentException, PersistenceException {
    Element rootElement;
    try {
      // Any parse failure is wrapped in PersistenceException. A document that parses but has a
      // different root name gets an IllegalArgumentException with no message instead.
      rootElement = XmlUtil.createDocFromInputStream(is).getDocumentElement();
    } catch (Exception e) {
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }
    if(!rootElement.getNodeName().equals("COURSERUBRICASSOCIATIONS")){
      throw new IllegalArgumentException();
    }

    List<RubricAssociationComposite> lstCRAssociation = new ArrayList<RubricAssociationComposite>();
    // getElementsByTagName searches all descendants in document order, not only direct children. A
    // root with no ASSOCIATION elements yields an empty list.
    NodeList associationElements = rootElement.getElementsByTagName("ASSOCIATION");

    for(int i = 0; i < associationElements.getLength(); i++){
      // Despite its name, this variable holds a whole ASSOCIATION element.
      Element gradebookColIdElement = (Element) associationElements.item(i);
      lstCRAssociation.add(load(gradebookColIdElement));
    }
    
    return lstCRAssociation;
  }

  /**
   * Load an RubricAssociation XML Element.
   * 
   * @param element RubricAssociation XML Element for an RubricAssociation
   * @return A RubricAssociationComposite with RubricAssociation and Rubric filled in.
   * @throws IllegalArgumentException
   */
  private RubricAssociationComposite load(Element element) throws IllegalArgumentException, PersistenceException {
    // Always passes when reached from load(InputStream), since those elements were selected by
    // this same tag name.
    if(!element.getNodeName().equals("ASSOCIATION")){
      throw new IllegalArgumentException();
    }
    
    // The rubric id string becomes an XmlId with the Rubric data type. The Rubric built here holds
    // nothing else.
    Id rubricId = XmlId.generateId(Rubric.DATA_TYPE,XmlUtil.getValueElementValue(element, "LEARNRUBRICID"));
    
    Rubric rubric = new Rubric();
    rubric.setId(rubricId);
    
    AssociationEntity associationEntity = new AssociationEntity();
    /* get the course specific gradebook column id */
    String strEntityId = null;
    // strEntityId is reused for both optional ids. Each id is set only when its element yields a
    // non-null value, so the entity may carry a gradebook id, a QTI id, both or neither.
    if(null != (strEntityId = XmlUtil.getValueElementValue(element, "GRADEBOOKCOLID"))){
      associationEntity.setGradebookMainId(XmlId.generateId(AssociationEntity.Type.GRADEBOOK_MAIN.getDataType(),
          strEntityId));
    }
    
    /* get the course specific qti asi data id */
    if(null != (strEntityId = XmlUtil.getValueElementValue(element, "QTIASIDATAID"))){
      associationEntity.setQtiAsiDataId(XmlId.generateId(AssociationEntity.Type.QTI_ASI_DATA.getDataType(), strEntityId));
    }
    
    RubricAssociation rubricAssociation = new RubricAssociation();
    rubricAssociation.setId(XmlId.generateId(RubricAssociation.DATA_TYPE,XmlUtil.getValueElementValue(element,"ASSOCIATION_ID")));
    // false is passed as the fallback value for each of the three display flags.
    rubricAssociation.setDisplayBeforeGrading(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(element,"DISPLAYBEFOREGRADING"),false));
    rubricAssociation.setDisplayAfterGrading(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(element,"DISPLAYAFTERGRADING"),false));
    rubricAssociation.setDisplayGradedRubric(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(element, "DISPLAYGRADEDRUBRIC"),false));
    // Visibility and version are fixed at true and 1 whatever the XML contains.
    rubricAssociation.setRubricVisible(true);
    rubricAssociation.setVersion(1);
    // Percent of grade is read from DISPLAYPERCENTOFGRADE, with 0 as the fallback value.
    rubricAssociation.setPercentOfGrade(XmlUtil.parseInteger(XmlUtil.getValueElementValue(element, "DISPLAYPERCENTOFGRADE"), 0));
    
    // Argument order is entity, association, rubric.
    RubricAssociationComposite rac = new RubricAssociationComposite(associationEntity, rubricAssociation, rubric);
    return rac;
  }
}
