/*
 * Wraps a Calendar for REST, reading ISO 8601 strings with any offset and writing UTC strings with
 * milliseconds. Jackson uses the nested serializer and deserializer, which go through toString and
 * the String constructor.
 */
package blackboard.platform.rest.util;

import blackboard.platform.rest.documentation.BaseSelfDocumentingType;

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
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A point in time as REST sends it: an ISO 8601 string such as "2015-03-20T14:30:00.000Z".
 * Strings with any offset are read; they are written in UTC.
 */
@JsonSerialize(using=ISODate.ISODateSerialization.class)
@JsonDeserialize(using=ISODate.ISODateDeSerialization.class)
public class ISODate extends BaseSelfDocumentingType
{
   /**
    * X prints "Z" for a zero offset, and SSS always gives three millisecond digits.
    */
   private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX");

   private Calendar _calendar;

   /**
    * Holds the current time.
    */
   public ISODate()
   {
      // Sample value shown in documentation.
      _calendar = Calendar.getInstance();
   }

   public ISODate(Calendar calendar)
   {
      _calendar = calendar;
   }

   /**
    * @throws java.time.format.DateTimeParseException when the text is no ISO 8601 date-time
    */
   public ISODate(String isoDate)
   {
      // OffsetDateTime.parse needs an offset in the text, so "2015-03-20T14:30:00+02:00" parses
      // but a string with no offset throws. The calendar keeps the +02:00 zone.
      _calendar = GregorianCalendar.from(OffsetDateTime.parse(isoDate).toZonedDateTime());
   }

   public Calendar getCalendar()
   {
      return _calendar;
   }

   @Override
   public String toString()
   {
      if (_calendar == null)
      {
         return null;
      }
      // Converts to UTC, so 14:30 at +02:00 is written as "2015-03-20T12:30:00.000Z".
      return FORMAT.format(_calendar.toInstant().atOffset(ZoneOffset.UTC));
   }

   public static class ISODateSerialization extends JsonSerializer<ISODate>
   {
      @Override
      public void serialize(ISODate value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException
      {
         jgen.writeString(value.toString());
      }
   }

   public static class ISODateDeSerialization extends JsonDeserializer<ISODate>
   {
      @Override
      public ISODate deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException
      {
         String text = jp.getText();
         // An empty string becomes null rather than a parse failure.
         return text == null || text.length() == 0 ? null : new ISODate(text);
      }
   }
}
