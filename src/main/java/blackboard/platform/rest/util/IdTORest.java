package blackboard.platform.rest.util;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.rest.documentation.BaseSelfDocumentingType;
import blackboard.util.StringUtil;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * A class that represents the textual representation of an Id (both internal and external formats) 
 */
@JsonSerialize(using=IdTORest.RestIdSerialization.class)
@JsonDeserialize(using=IdTORest.RestIdDeSerialization.class)
public class IdTORest extends BaseSelfDocumentingType implements Comparable<IdTORest>
{
   /**
    * The literal "NULL" is treated as no id: the string constructor leaves both the text and the
    * raw string null.
    */
   public static final String NULL = "NULL";
   
   /**
    * An interface that needs to be implemented to translate a string keyword to an id.
    */
   public interface IdKeywordTranslator 
   {
      Id translatedKeywordToId(String keyword);
   }
   
   public IdTORest()
   {
      // Sample value shown in documentation; _rawString stays null.
      _idString = "_123_1";  // Something so we can have a sane looking description
   }
   
   public IdTORest(String id)
   {
      // For every input except "NULL", the raw text is kept. _idString survives only for a
      // non-empty, non-keyword input whose Id.stringToString result equals the input.
      if (!NULL.equals(id))
      {
         _rawString = id;
      
         // Keywords are letters only, such as "me", or letters, a colon, then non-slash
         // characters, such as "externalId:abc". "_123_1" does not match.
         if (!StringUtil.isEmpty(id) && !KEYWORD_PATTERN.matcher(id).matches())
         {
            _idString = Id.stringToString(id);
            if (StringUtil.isEmpty(_idString))
            {
               _idString = null;
            }
            else if (!_idString.equals(id))
            {
               // Input that Id.stringToString would change is rejected, not normalised.
               _idString = null;
            }
         }
         else // This is a keyword
         {
            // Empty input or a keyword leaves only _rawString, which a translator can resolve
            // later.
            _idString = null;
         }
      }
   }
   
   /**
    * Stores the text without checks. trustMe makes isValid and safeGetTextId accept it whatever it
    * holds.
    */
   public IdTORest(String id, boolean trustMe)
   {
      _idString = id;
      _trustMeIAmDocumenting = trustMe;   
   }
   
   public IdTORest(Id id)
   {
      // An Id failing Id.isValid leaves both strings null.
      if (Id.isValid(id))
         _idString = id.toExternalString();
   }

   /**
    * Returns the external text (always String) representation of the Id
    * 
    * @return The text Id.
    */
   @JsonIgnore
   public String getTextId()
   {
      return _idString;
   }

   /**
    * Returns the external text (always String) representation of the Id
    * @return The text Id.
    */
   public static String safeGetTextId(IdTORest idTORest) 
   {
      if (idTORest != null)
      {
         // Trusted instances return their text without validation.
         if (idTORest._trustMeIAmDocumenting || isValid(idTORest))
            return idTORest.getTextId();
      }
      return null;
   }
   
   /**
    * Returns the internal Id representation
    * @return The internal Id
    */
   @JsonIgnore
   public Id getId(DataType dt)
   {
      return getId(dt, (IdKeywordTranslator)null);
   }

   /**
    * Returns the internal Id representation, applying an translator, if needed, for a keyword
    * @return The internal Id 
    */
   @JsonIgnore
   public Id getId(DataType type, final IdKeywordTranslator translator) {
      Id  result = null; 
      // The translator is consulted only when no valid id text exists, so a real id is never
      // translated.
      if (_idString == null && (translator != null))
      {
         result = translator.translatedKeywordToId(_rawString);
      }
      else
      {
         result = Id.toId(type, _idString);
      }
      return result;
   }

   /**
    * Only the "full" representation returns this instance as its sample; any other type has no sample.
    */
   @Override
   public IdTORest getSampleObject(String textualRepresentationType,Integer version)
   {
      if("full".equals(textualRepresentationType)) return this;                                 
      return null;
   }

   /**
    * Returns what was passed in at construction of this IdTORest
    * 
    * @return The raw input String
    */
   @JsonIgnore
   String getRawString()
   {
      return _rawString;
   }

   /**
    * Utility method that returns true if the IdTORest is not null and the internal
    * Id is represents is valid.
    * @param id
    * @return
    */
   @JsonIgnore
   public static boolean isValid(IdTORest id)
   {
      // The null data type makes this a type-independent validity check.
      return (id != null && (id._trustMeIAmDocumenting || Id.isValid(id.getId(DataType.NULL_DATA_TYPE))));
   }

   /**
    * Utility method that returns true if the IdTORest is null or resolves to an empty string.
    * @param id
    * @return
    */
   @JsonIgnore
   public static boolean isEmpty(IdTORest id)
   {
      // Checks only the validated text, so a keyword such as "me" counts as empty even though a
      // translator might resolve it.
      return (id == null || StringUtil.isEmpty(id.getTextId()));
   }

   /**
    * Returns the internal Id given a data type and id TO or throws
    * an IllegalArgumentException if the id is considered invalid.
    * @param dt Data type from which the Id is derived.  This is used for determining Id affinity 
    *           to a particular persistence context.  The Id will be a new Id for the data type 
    *           provided if it is not valid for the target textual entity (i.e is null, empty string, etc.)
    * @param id
    * @param invalidErrorFieldName the field name used in the error message if the id is not considered valid.
    * @return
    */
   public static Id safeGetId(DataType dt, IdTORest id, String invalidErrorFieldName)
   {
      Id safe = safeGetId(dt, id);
      if(null == safe)
         throw new IllegalArgumentException(invalidErrorFieldName + " is invalid for an id.");
      return safe;
   }

   /**
    * Returns the internal Id given a data type and id TO, or null
    * if the id is considered invalid.
    * @param dt Data type from which the Id is derived.  This is used for determining Id affinity 
    *           to a particular persistence context.  The Id will be a new Id for the data type 
    *           provided if it is not valid for the target textual entity (i.e is null, empty string, etc.)
    * @param id
    * @return null if the id is not considered valid.
    */
   public static Id safeGetId(DataType dt, IdTORest id)
   {
      return safeGetIdWithKeyword(dt, id, null);
   }

   /**
    * Returns the internal Id given a data type and id TO or throws
    * an IllegalArgumentException if the id is considered invalid.
    * @param dt Data type from which the Id is derived.  This is used for determining Id affinity 
    *           to a particular persistence context.  The Id will be a new Id for the data type 
    *           provided if it is not valid for the target textual entity (i.e is null, empty string, etc.)
    * @param id
    * @param translator the translator we will be using to translate a keyword, if the id is not already a valid Id.
    * @param invalidErrorFieldName the field name used in the error message if the id is not considered valid.
    * @return
    */
   public static Id safeGetIdWithKeyword(DataType dt, IdTORest id, final IdKeywordTranslator translator, String invalidErrorFieldName)
   {
      Id safe = safeGetIdWithKeyword(dt, id, translator);
      if(null == safe)
         throw new IllegalArgumentException(invalidErrorFieldName + " is either not valid for an id or not a valid keyword to be translated by the provided keyword translator.");
      return safe;
   }

   /**
    * Returns the internal Id given a data type and id TO, 
    * or null if the id is considered invalid.
    * @param dt Data type from which the Id is derived.  This is used for determining Id affinity 
    *           to a particular persistence context.  The Id will be a new Id for the data type 
    *           provided if it is not valid for the target textual entity (i.e is null, empty string, etc.)
    * @param id
    * @param translator the translator we will be using to translate a keyword, if the id is not already a valid Id.
    * @return
    */
   public static Id safeGetIdWithKeyword(DataType dt, IdTORest id, final IdKeywordTranslator translator)
   {
      Id result = null;
      // A translator lets otherwise invalid input reach getId so keywords can resolve. The result
      // is still null if the translator returns null.
      if (isValid(id) || ((id != null) && (translator != null)))
      {
         result = id.getId(dt, translator);
      }
      return result;
   }

   @Override
   public int compareTo(IdTORest o)
   {
     // A null argument is treated like a null id. Null ids sort before non-null ones.
     Id thisId = getId(DataType.NULL_DATA_TYPE);
     Id otherId = o == null ? null : o.getId(DataType.NULL_DATA_TYPE);
     
     if(thisId == null && otherId == null)
     {
        return 0;
     }
     else if(otherId == null)
     {
        return 1;
     }
     else if(thisId == null)
     {
        return -1;
     }
     return thisId.compareTo(otherId);
   }


   public static class RestIdSerialization extends JsonSerializer<IdTORest> 
   {
      @Override
      public void serialize(IdTORest value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException
      {
         // Writes only the validated text, so a keyword-only instance loses its raw keyword.
         jgen.writeString(value.getTextId());
      }
      
      @Override
      public boolean isEmpty(SerializerProvider provider, IdTORest value)
      {
         // Lets NON_EMPTY inclusion drop ids whose text is null, including keywords and "NULL".
         return value == null || value._idString == null;
      }
   }

   public static class RestIdDeSerialization extends JsonDeserializer<IdTORest>
   {
      @Override
      public IdTORest deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException
      {
         // Goes through the validating constructor, so "NULL", keywords and malformed ids arrive
         // with null text.
         IdTORest ret = new IdTORest(jp.getText());
         return ret;
      }
   }
   
   public static class RestIdKeySerialization extends JsonSerializer<IdTORest> 
   {
      @Override
      public void serialize(IdTORest value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException
      {
         // As a map key, the validated text becomes the field name.
         jgen.writeFieldName(value.getTextId());
      }
   }
   
   @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Hashes only _idString, matching equals.
        result = prime * result + ((_idString == null) ? 0 : _idString.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        // Only _idString is compared, so the keywords "me" and "you" are equal, both having null
        // text.
        IdTORest other = (IdTORest)obj;
        if (_idString == null)
        {
            if (other._idString != null)
            {
                return false;
            }
        }
        else if (!_idString.equals(other._idString))
        {
            return false;
        }
        
        return true;
    }

   @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        // Prefers the validated text, then the raw input, and otherwise returns an empty string.
        if(_idString!=null){
            builder.append(_idString);
        } else if(_rawString!=null){
            builder.append(_rawString);
        }
        
        return builder.toString();
    }
   
   private String _idString; // Textual representation of the internal Id.  Will be null if invalid Id.
   private String _rawString; // The original raw string used to construct this object 
   private boolean _trustMeIAmDocumenting = false; // This is used only when we are documenting the object via the API
   
   public static class MeIdKeywordTranslator implements IdKeywordTranslator 
   {
     @Override
     public Id translatedKeywordToId(String keyword) 
     {
        // Only the exact keyword "me" resolves, to the current context's user id. Anything else
        // gives null.
        if("me".equals(keyword))
           return ContextManagerFactory.getInstance().getContext().getUserId();
        else
           return null; 
     }
   }
   
   // Whenever this pattern matches then we realized we are just dealing with a keyword.  All
   // other types of Ids will have underscores and slashes contained in them.
   private static final Pattern KEYWORD_PATTERN = Pattern.compile("([a-zA-Z]+|[a-zA-Z]+:[^/]+)");
}
