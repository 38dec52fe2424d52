package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.service.EvidenceAreaManagerExFactory;

import java.sql.Connection;

/**
 * Links to the EvidenceArea tables for portfolios. Implements Identifiable to allow
 * it to be stored in the DB.
 * <p>Methods added to simulate an EvidenceArea object in portfolios.</p>
 */
public class PortfolioEvidenceArea implements Identifiable, PortfolioPageContentLink
{
   /**
    * Identifies this class to the persistence layer; getDataType always returns this one shared
    * instance.
    */
   public static final DataType DATA_TYPE = new DataType(PortfolioEvidenceArea.class);
   
   /**
    * Used as Unique Identifier for storing the object to the database
    */
   private Id _id = Id.UNSET_ID;
   
   /**
    * The ID of the page object this links to
    */
   private Id _portfolioPageId = Id.UNSET_ID;
   
   /**
    * The ID of the link to the EvidenceArea
    */
   private Id _evidenceAreaId = Id.UNSET_ID;
   
   /**
    * The order, in addition to portfolio page id this portfolio evidence area
    * is displayed in within the page
    */
   private int _displayOrder = 0;
   
   /**
    * If this entity can be removed
    */
   private boolean _deletable = true;
   
   /**
    * The EvidenceArea this portfolio area links to
    */
   private EvidenceArea _evidenceArea;

   /**
    * Every field starts unset: both Ids are Id.UNSET_ID, display order is 0, the link is
    * deletable, and no EvidenceArea is held.
    */
   public PortfolioEvidenceArea()
   {
      
   }
   
   /* (non-Javadoc)
    * 
    * @see blackboard.data.Identifiable#getDataType() 
    */
   public DataType getDataType()
   {
      return DATA_TYPE;
   }
   
   /* (non-Javadoc)
    * 
    * @see blackboard.data.Identifiable#getId() 
    */
   public Id getId()
   {
     return _id;
   }
   
   /* (non-Javadoc)
    * 
    * @see blackboard.data.Identifiable#setId(blackboard.persist.Id) 
    */
   public void setId( Id id )
   {
      _id = id;
   }
   
   /**
    * @return The order this evidence area is displayed in within the page
    */
   public int getDisplayOrder()
   {
      return _displayOrder;
   }
   
   /**
    * @param displayOrder
    *           The order this evidence area is displayed in within the page
    */
   public void setDisplayOrder( int displayOrder )
   {
      _displayOrder = displayOrder;
   }
   
   /**
    * @return If this is deletable
    */
   public boolean getDeletable()
   {
      return _deletable;
   }
   
   /**
    * @param deletable
    *           If this is deletable
    */
   public void setDeletable( boolean deletable)
   {
      _deletable = deletable;
   }
   
   /**
    * @return The unique ID of the evidence area this portfolio links to
    */
   public Id getEvidenceAreaId()
   {
      return _evidenceAreaId;
   }
   
   /**
    * @param evidenceAreaId
    *            The unique ID of the evidence area this portfolio links to
    */
   public void setEvidenceAreaId( Id evidenceAreaId)
   {
      _evidenceAreaId = evidenceAreaId;
   }
   
   /**
    * @return The unique ID of the portfolio page object this is linked to
    */
   public Id getPortfolioPageId()
   {
      return _portfolioPageId;
   }
   
   /**
    * @param portfolioPageId
    *             The unique ID of the portfolio page object this is linked to
    */
   public void setPortfolioPageId( Id portfolioPageId)
   {
      _portfolioPageId = portfolioPageId;
   }
   
   /**
    * @return The linked to EvidenceArea object
    */
   public EvidenceArea getEvidenceArea()
   {
      return _evidenceArea;
   }
   
   /**
    * Sets the linked to EvidenceArea
    * @param evidenceArea
    *           The linked to EvidenceArea
    */
   public void setEvidenceArea(EvidenceArea evidenceArea)
   {
      // The object is stored even if it is null, so later calls to getPortfolioPageContent and
      // isLive depend on what is passed here.
      _evidenceArea = evidenceArea;
      
      // A null area clears the object but keeps any evidence area Id set before.
      if (_evidenceArea != null)
      {
         Id eaId = _evidenceArea.getId();
      
         // The stored Id is replaced only when the area already has a set Id. An area that has not
         // been saved yet keeps the earlier Id.
         if (eaId != null && eaId.isSet())
         {
            setEvidenceAreaId(eaId);
         }
      }
   }

   /**
    * Required to implement {@link blackboard.platform.portfolio.PortfolioPageContentLink}
    */
   public Id getPortfolioPageContentId()
   {
      // The content Id is the evidence area Id, so it stays UNSET_ID until setEvidenceAreaId or
      // setEvidenceArea supplies a set Id.
      return _evidenceAreaId;
   }
   
   /**
    * @return The linked to <code>PortfolioPageContent</code>
    */
   public PortfolioPageContent getPortfolioPageContent()
   {
      // Only the Id may be known, because the EvidenceArea object is never loaded here. Without a
      // prior setEvidenceArea call this throws.
      if (_evidenceArea == null)
      {
         throw new IllegalStateException();
      }
     
      // The EvidenceArea itself is returned as the page content, so no copy is made here.
      return _evidenceArea;
   }

   /**
    * Creates a copy of the linked to <code>PortfolioPageContent</code>.
    * <p><strong>Parameter con is not used.</strong></p>
    * @param con
    *          Not Used.
    */
   public PortfolioPageContent copy(Connection con)
   {
      // The copy is delegated to the evidence area manager and passes the held object as it
      // stands; con plays no part.
      PortfolioPageContent copy = 
         EvidenceAreaManagerExFactory.getInstance().copy(_evidenceArea);
      return copy;
   }
   
   /**
    * Liveness comes from the linked EvidenceArea, so this throws IllegalStateException until
    * setEvidenceArea has supplied one.
    */
   public boolean isLive()
   {
      if (_evidenceArea == null)
      {
         throw new IllegalStateException();
      }
      return _evidenceArea.isLive();
   }
}
