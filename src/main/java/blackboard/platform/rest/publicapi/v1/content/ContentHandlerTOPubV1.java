package blackboard.platform.rest.publicapi.v1.content;

import blackboard.platform.rest.content.ContentDetail;
import blackboard.platform.rest.publicapi.v1.common.CoreAbstractTOPubV1;
import blackboard.platform.rest.publicapi.v1.common.InnerTOPubV1;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

/**
 * Class for Public Content Handler TOs and their respective content handlers.
 */
@JsonTypeInfo(
   use = JsonTypeInfo.Id.CUSTOM,
   include = JsonTypeInfo.As.EXISTING_PROPERTY,
   property = "id")
@JsonTypeIdResolver(ContentHandlerTypeIdResolverPubV1.class)
public abstract class ContentHandlerTOPubV1 extends InnerTOPubV1 {
   
   /**
    * This value is the Jackson type id, read from the existing "id" property to pick the subclass.
    */
   private final String _id;

   private ContentDetail _detail;

   /**
    * Constructs a new, public Content Handler TO.
    * @param detail the content detail of the content to wrap
    */
   public ContentHandlerTOPubV1(ContentDetail detail) {
      super();
      // detail must not be null, because the handler id is taken from it.
      this._id = detail.getContentHandler();
      this._detail = detail;
   }
   
   /**
    * Gets the unique identifier of the content type.
    * @return the unique identifier of the content type
    */
   public String getId() {
      return _id;
   }

   /**
    * Leaves the detail null; attach one later with setContentDetail.
    */
   public ContentHandlerTOPubV1(String id) {
      this._id = id;
      _detail = null;
   }

   /**
    * Does nothing here; subclasses override it to validate and prepare on create.
    */
   public void validateAndPrepareContentForCreate(String fieldPrefix, ContentHandlerPreparationDataPubV1 preparingData) {
   }

   /**
    * Prepares for update from the provided content.
    */
   public <T extends CoreAbstractTOPubV1> void validateAndPrepareContentForUpdate(String fieldPrefix, T original, ContentHandlerPreparationDataPubV1 preparingData) {
   }
   
   @JsonIgnore
   public ContentDetail getContentDetail() {
      return _detail;
   }
   
   @JsonIgnore
   public ContentHandlerTOPubV1 setContentDetail(ContentDetail cd) {
      this._detail = cd;
      return this;
   }

   public boolean supportsFileAttachments() {
      return false;
   }
   
   /**
    * Always throws here, so a handler type that permits attempt operations must override it.
    */
   public void verifyAllowsAttemptOperations() throws IllegalArgumentException {
      throw new IllegalArgumentException("Attempt operations not allowed for content of type " + getId());
   }

}
