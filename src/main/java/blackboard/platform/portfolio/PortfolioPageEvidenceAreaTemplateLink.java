package blackboard.platform.portfolio;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerExFactory;
import blackboard.platform.portfolio.service.impl.PortfolioPageEvidenceAreaTemplateDbMap;

/**
 * Links a page template to an evidence area template and loads that template on first use of the
 * artifact getters.
 */
public class PortfolioPageEvidenceAreaTemplateLink implements PortfolioPageContentTemplateLink
{
   /**
    * Identifies this class to the persistence layer.
    */
   public static final DataType DATA_TYPE = new DataType(PortfolioPageEvidenceAreaTemplateLink.class);
   
   /**
    * Used as Unique Identifier for storing the object to the database
    */
   private Id _id = Id.UNSET_ID;
   
   /**
    * The ID of the page object this links to
    */
   private Id _portfolioPageTemplateId = Id.UNSET_ID;
   
   /**
    * The ID of the link to the EvidenceAreaTemplate
    */
   private Id _evidenceAreaTemplateId = Id.UNSET_ID;
   
   /**
    * The order, in addition to portfolio page id this portfolio evidence area
    * is displayed in within the page
    */
   private int _displayOrder = 0;
   
   /**
    * Defaults to "Y". Any string is accepted unchecked.
    */
   private String _editable_ind = "Y";

   /**
    * A lazy cache of the loaded template. It stays null until an artifact getter first needs it.
    */
   private EvidenceAreaTemplate _eat;
   
   public PortfolioPageEvidenceAreaTemplateLink(){}
   
   /* (non-Javadoc)
    * 
    * @see blackboard.data.Identifiable#getDataType() 
    */
   public DataType getDataType()
   {
      return DATA_TYPE;
   }
   
   public int getDisplayOrder()
   {
      return _displayOrder;
   }
   
   public Id getId()
   {
      return _id;
   }
   
   public void setId(Id id)
   {
      _id = id;
   }
   
   public Id getPortfolioPageTemplateId()
   {
      return _portfolioPageTemplateId;
   }
   
   public void setDisplayOrder(int displayOrder)
   {
      _displayOrder = displayOrder;
   }
   
   public void setPortfolioPageTemplateId(Id portfolioPageId)
   {
      _portfolioPageTemplateId = portfolioPageId;
   }
   
   public String getEditableInd()
   {
      return _editable_ind;
   }
   
   public void setEditableInd(String editable_ind)
   {
      _editable_ind = editable_ind;
   }
   
   public DbObjectMap getPortfolioPageContentTemplateMapping()
   {
      // Always returns the shared evidence area template mapping.
      return PortfolioPageEvidenceAreaTemplateDbMap.MAP;
   }
   
   public Id getEvidenceAreaTemplateId(){
       return _evidenceAreaTemplateId;
   }
   
    /**
    * Returns the artifacttemplatename so that folks viewing the screen know what to look for as they fill out an artifact
    * @return
    */
   public String getArtifactTemplateName(){
        // Loads the template on first use. Later calls reuse the cached object, even if the
        // template Id has changed since then.
        if (_eat == null) initLinkedToArtifactTemplate();
        return _eat.getName();
   }
   
   /**
    * Returns the artifacttemplatedescription so that folks viewing the screen know what to look for as they fill out an artifact
    * @return
    */
   public String getArtifactTemplateDescription(){
        // Shares the lazy load with the name and instructions getters.
        if (_eat == null) initLinkedToArtifactTemplate();
        return _eat.getDescription();
   }
   
   /**
    * Returns the artifacttemplateinstruction so that folks viewing the screen know what to look for as they fill out an artifact
    * @return
    */
   public String getArtifactTemplateInstructions(){
        // Shares the lazy load with the name and description getters.
        if (_eat == null) initLinkedToArtifactTemplate();
        return _eat.getInstructions();
   }
   
   /**
    * Any failure, checked or not, is wrapped in a RuntimeException so that the getters need no
    * throws clause.
    */
   private void initLinkedToArtifactTemplate(){
        try {
            // Uses the Id held at call time; an Id of UNSET_ID is passed through as it stands.
            _eat = EvidenceAreaTemplateManagerExFactory.getInstance().loadById(_evidenceAreaTemplateId);
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }
   
    public void setEvidenceAreaTemplateId(Id areaTemplateId){
        // Does not clear the cached template, so the artifact getters may still describe the
        // template that was loaded before.
        _evidenceAreaTemplateId = areaTemplateId;
    }
}
