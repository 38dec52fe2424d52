package blackboard.platform.rest.util;

import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.rest.documentation.BaseSelfDocumentingType;
import blackboard.platform.security.EscapeUtility;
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

/**
 * A class that maintains the string as-is from the REST
 */
@JsonSerialize(using=RawText.RawTextSerialization.class)
@JsonDeserialize(using=RawText.RawTextDeSerialization.class)
public class RawText extends BaseSelfDocumentingType implements Comparable<RawText>
{
   public RawText()
   {
      // Sample value shown in documentation.
      _text = "Raw Text";  // Something so we can have a sane looking description
   }
   
   public RawText(String rawText)
   {
      this(rawText, false);
   }
   
   public RawText(String rawText, boolean doEscaping)
   {
      // Unescaping happens only when requested and the text is non-empty. null and "" are stored
      // as given.
      if (doEscaping && rawText != null && !rawText.equals(""))
      {
         //At this point, the rawtext may have been html or security script escaped, so we must undo that security escaping.
         this._text = EscapeUtility.unescape(rawText, false, false);
      }
      else
      {
         this._text = rawText;
      }
   }
   
   /**
    * Returns the text as-is, no processing done 
    * @return The raw text String
    */
   @JsonIgnore
   public String getRawText()
   {
      return _text;
   }
   
   /**
    * Returns the raw text String
    * @return The raw text String
    */
   public static String safeGetRawText(RawText rt) 
   {
      return safeGetRawText(rt, null);
   }
   
   /**
    * Returns the raw text String
    * @param defaultText default value to use if RawText is null
    * @return The raw text String
    */
   public static String safeGetRawText(RawText rt, String defaultText) 
   {
      String result = defaultText;
      if(null != rt)
         result = rt.getRawText();
      return result;
   }
   
   /** 
    * Returns the raw text with HTML special characters escaped out -- i.e. "<" will be 
    * escaped to the string "&lt;" so it won't be interpretted as a tag
    * @return
    */
   @JsonIgnore
   public String getHtmlEscapedText()
   {
      // Escapes on every read; the stored text stays unescaped.
      return EscapeUtility.escapeForHTML(_text);
   }

   /**
    * Only the "full" representation returns this instance as its sample; any other type has no sample.
    */
   @Override
   public RawText getSampleObject(String textualRepresentationType,Integer version)
   {
      if("full".equals(textualRepresentationType)) return this;                                 
      return null;
   }

   public static boolean notEmpty(RawText rt)
   {
      return (rt != null) && StringUtil.notEmpty(rt.getRawText());
   }
   
   public static boolean isEmpty(RawText rt)
   {
      return (rt == null) || StringUtil.isEmpty(rt.getRawText());
   }
   
   public static class RawTextSerialization extends JsonSerializer<RawText> 
   {
      @Override
      public void serialize(RawText value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException
      {
         jgen.writeString(value.getRawText());
      }
      
      @Override
      public boolean isEmpty(SerializerProvider provider, RawText value) 
      {
         // Lets NON_EMPTY inclusion omit null and empty text.
         return RawText.isEmpty(value);
      }
   }

   public static class RawTextDeSerialization extends JsonDeserializer<RawText>
   {
      @Override
      public RawText deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException
      {
         // Received text is stored exactly as parsed, with no unescaping.
         return new RawText(jp.getText(), false);
      }
   }
   
   public RawText trim()
   {
      String trimmedText = _text == null ? null: _text.trim();
      // Returns a new instance built without unescaping. Null text stays null.
      return new RawText(trimmedText);
   }
   
   public int compareTo(RawText o)
   {
      String other = o == null ? null : o.getRawText();
      
      if(other == null && _text == null)
      {
         return 0;
      }
      else if(other == null)
      {
         // Null text sorts before any non-null text, and a null argument counts as null text.
         return 1;
      }
      else if(_text == null)
      {
         return -1;
      }
      
      // Ordering ignores case, but equals and hashCode do not: "Abc" and "abc" compare as 0 yet
      // are not equal.
      return LocalizationUtil.compareStringsIgnoreCase(_text,other,null);
   }
   
   @Override
   public String toString() {
   	// Returns null when the text is null.
   	return _text;
   }
   
   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      // Hashes the text alone, consistent with equals.
      result = prime * result + ((_text == null) ? 0 : _text.hashCode());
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
      RawText other = (RawText)obj;
      if (_text == null)
      {
         if (other._text != null)
         {
            return false;
         }
      }
      else if (!_text.equals(other._text))
      {
         return false;
      }
      
      return true;
   }

   private String _text; // The text represented 
}
