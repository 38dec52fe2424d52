package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.DbObjectMap;

/**
 * Ties a page template to a content slot that pages built from the template will contain.
 */
public interface PortfolioPageContentTemplateLink extends Identifiable
{
   /* (non-Javadoc)
    * 
    * @see blackboard.data.Identifiable#getId() 
    */
   public Id getId();
   
   /**
    * @return The unique ID for the page this is linked to
    */
   public Id getPortfolioPageTemplateId();
   
   /**
    * @param portfolioPageTemplateId
    *           The unique ID for the page to link to
    */
   public void setPortfolioPageTemplateId(Id portfolioPageTemplateId);
   
   /**
    * @return The order, in addition to the <code>PortfolioPageTemplateId</code> this (potential)
    * content is displayed within the page
    */
   public int getDisplayOrder();
   
   /**
    * @param displayOrder
    *           The order, in addition to the <code>PortfolioPageTemplateId</code> this (potential)
    *           content is displayed within the page
    */
   public void setDisplayOrder(int displayOrder);
   
   /**
    * @return The db map for the specific <code>PortfolioPageContentTemplateLink</code>
    */
   public DbObjectMap getPortfolioPageContentTemplateMapping();
   
   /**
    * The Id of the evidence area template this slot is based on.
    */
   public Id getEvidenceAreaTemplateId();
   
   public void setEvidenceAreaTemplateId(Id evidenceAreaTemplateId);
   
   /**
    * A string indicator rather than a boolean; the shown implementation defaults it to "Y".
    */
   public String getEditableInd();
   
   public void setEditableInd(String editableInd);
   
   
   /**
    * Returns the artifacttemplatename so that folks viewing the screen know what to look for as they fill out an artifact
    * @return
    */
   public String getArtifactTemplateName();
   
   /**
    * Returns the artifacttemplatedescription so that folks viewing the screen know what to look for as they fill out an artifact
    * @return
    */
   public String getArtifactTemplateDescription();
   
   /**
    * Returns the artifacttemplateinstruction so that folks viewing the screen know what to look for as they fill out an artifact
    * @return
    */
   public String getArtifactTemplateInstructions();
}
