package blackboard.util;

import blackboard.base.FormattedText;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;

import java.io.UnsupportedEncodingException;
import java.text.Normalizer;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * This class provides some string utility methods.
 */
public class StringUtil
{
  public static final String ELLIPSIS = "...";

  //------------------------------------------------------------ Public Methods

  /**
   * A case insensitive version of indexOf() with a char.
   *
   * @param source     The string to search within.
   * @param targetChar The char to search for.
   * @param fromIndex  The starting index of the string.
   *
   * @return -1 if not found
   */
  public static final int indexOfIgnoreCase(String source, int targetChar, int fromIndex)
  {
    // Both sides are lowercased with the default locale. A null source throws
    // NullPointerException.
    return source.toLowerCase().indexOf(Character.toLowerCase((char)targetChar), fromIndex);
  }

  /**
   * A case insensitive version of indexOf() with a char.
   *
   * @param source     The string to search within.
   * @param targetChar The char to search for.
   */
  public static final int indexOfIgnoreCase(String source, int targetChar)
  {
    return indexOfIgnoreCase(source, targetChar, 0);
  }


  /**
   * Compare two strings to determine if they are equal,
   * allowing for null values.
   *
   * @param source the first string to check.
   * @param target the second string to check.
   *
   * @return true if the two strings are equal or both null, false if they are not equal.
   */
  public static final boolean isEqual(String source, String target)
  {
    // Two nulls are equal, and a null is never equal to a non-null.
    if ( source == null )
    {
      if ( target == null )
        return true;
      return false;
    }
    if ( target == null )
      return false;

    return source.equals(target);
  }

  /**
   * Compare two strings to determine if they are equal, ignoring case, 
   * and allowing for null values.
   *
   * @param source the first string to check.
   * @param target the second string to check.
   *
   * @return true if the two string are equal (ignoring case) or are the same string, false if they are not equal.
   */
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "ES_COMPARING_PARAMETER_STRING_WITH_EQ", justification = "Direct comparison is reasonable in this context")
  public static final boolean isEqualIgnoreCase(String source, String target)
  {
    // If they're the exact same instance, just return true.
    if (source == target)
    {
      // The identity check also makes two nulls equal.
      return true;
    }

    // If one is null, they can't be the same.
    if ( source == null || target == null )
    {
      return false;
    }

    return source.equalsIgnoreCase(target);
  }

  /**
   * A case insensitive version of indexOf() with strings.
   *
   * @param source The string to search within.
   * @param targetStr The string to search for.
   * @param fromIndex The starting index of the string.
   *
   * @return -1 if not found
   */
  public static final int indexOfIgnoreCase(String source, String targetStr, int fromIndex)
  {
    // The index is taken in the lowercased copy, so it matches the original only where lowercasing
    // keeps the length. A null source or target throws NullPointerException.
    return source.toLowerCase().indexOf(targetStr.toLowerCase(), fromIndex);
  }

  /**
   * A case insensitive version of indexOf() with strings.
   *
   * @param source The string to search within.
   * @param targetStr The string to search for.
   */
  public static final int indexOfIgnoreCase(String source, String targetStr)
  {
    return indexOfIgnoreCase(source, targetStr, 0);
  }

  /**
   * A null safe method checking for a StringBuilder being empty. A null StringBuilder
   * or an StringBuilder containing only whitespace is considered empty.
   *
   * @param sb The StringBuilder to be checked.
   *
   * @return True if the given character sequence is empty, false if it is not null or empty.
   */
  public static final boolean isEmpty(StringBuilder sb)
  {
    return (null == sb) || isEmpty(sb.toString());
  }

  /**
   * A null safe method checking for a string being empty. A null string or a
   * string containing only whitespace is considered empty.
   *
   * @param string The string to be checked.
   *
   * @return True if the given string is empty, false if it is not null or empty.
   * @see StringUtil#notEmpty(String)
   */
  public static final boolean isEmpty(String string)
  {
    // trim removes only chars up to U+0020, so text made of other whitespace, such as a
    // non-breaking space, is not empty.
    return (null == string) || (0 == string.trim().length());
  }
  
  /**
   * A null safe method checking for a character sequence being empty. A null character 
   * sequence or any other character sequence containing only whitespace is considered empty.
   *
   * @param string The character sequence to be checked.
   *
   * @return True if the given character sequence is empty, false if it is not null or empty.
   * @see StringUtil#notEmpty(String)
   */
  public static final boolean isEmpty(CharSequence string)
  {
    // Goes through toString, so whitespace-only content counts as empty, as in the String
    // overload.
    return (null == string) || isEmpty(string.toString());
  }

  /**
   * Trims white space from both ends of the string; null stays null.
   */
  public static final String trim(String string)
  {
    return string == null ? null : string.trim();
  }

  /**
   * A null safe method checking for a string being not empty. A null string or a
   * string containing only whitespace is considered empty.
   *
   * @param string The string to be checked.
   *
   * @return True if the given string is not empty, false if it is null or empty.
   * @see StringUtil#isEmpty(String)
   */
  public static final boolean notEmpty(String string)
  {
    return (null != string) && (0 != string.trim().length());
  }

  /**
   * A null safe method checking for a character sequence being not empty. A null character
   * sequence or any other character sequence containing only whitespace is considered empty.
   *
   * @param string The character sequence to be checked.
   *
   * @return True if the given character sequence is not empty, false if it is null or empty.
   * @see StringUtil#isEmpty(CharSequence)
   */
  public static final boolean notEmpty(CharSequence string)
  {
    return (null != string) && notEmpty(string.toString());
  }

  /**
   * A null safe method checking for a formatted text being empty. A null formatted text,
   * a formatted text with null or empty text, or one containing only whitespace is considered empty.
   *
   * @param formattedText The formatted text to be checked.
   *
   * @return True if the given formatted text is empty, false if it is not null or empty.
   * @see StringUtil#notEmpty(FormattedText)
   */
  public static final boolean isEmpty(FormattedText formattedText)
  {
    // A null getText counts as empty.
    return (null == formattedText) || isEmpty(formattedText.getText());
  }

  /**
   * A null safe method checking for a formatted text being not empty. A null formatted text
   * or one containing only whitespace is considered empty.
   *
   * @param formattedText The formatted text text to be checked.
   *
   * @return True if the given formatted text is not empty, false if it is null or empty.
   * @see StringUtil#isEmpty(FormattedText)
   */
  public static final boolean notEmpty(FormattedText formattedText)
  {
    return (null != formattedText) && notEmpty(formattedText.getText());
  }

  /**
   * A method for generating a substring by a given length.  
   * This method will truncate the string only at spaces, and will not truncate in the middle of a word. 
   * This method will return an ellipses (...) if the string length is greater than the max length specified.
   * If the passed in text is null or its length is less than or equal the  max length specified, this  
   * method will return the passed in text unchanged. The ellipses will not be i18n.
   *
   * @param text the string to be formatted.
   * @param maxLength the max length of the string.
   *
   * @return formatted substring. 
   */
  public static final String getSubString(String text, int maxLength)
  {
    // The text is cut at maxLength, then back to the last space after index 0, and "..." is added
    // afterwards, so the result can be up to 3 chars longer than maxLength. For example, "hello
    // big world" with 9 becomes "hello big" and then "hello...". With no usable space, the word is
    // cut mid-way. A negative maxLength throws.
    if (text != null && text.length() > maxLength){
      text = text.substring(0, maxLength);
      int lastSpaceIndex = text.lastIndexOf(" ");
      if (lastSpaceIndex > 0)
          { text = text.substring(0, lastSpaceIndex); }
      text+="...";
    }
    return text;
  }

  /**
   * Simple null-safe string value of an object with a safe default
   * and null-safe toString() call.
   *
   * @param value The object to convert to a string.
   * @param defaultIfNullOrEmpty The default to return if the value is null or empty string.
   * @return The string value.
   */
  public static final String valueOf(Object value, String defaultIfNullOrEmpty)
  {
    if (value == null)
      return defaultIfNullOrEmpty;

    String txtValue = String.valueOf(value);
    // Only a zero-length string falls back to the default. Whitespace is returned unchanged,
    // unlike isEmpty.
    if (txtValue.length() == 0)
      return defaultIfNullOrEmpty;
    return txtValue;
  }

   /**
    * A String is made up of an array of bytes. When we first create a String (for example, by reading data from a file)
    * we have to specify the originating encoding and then the target encoding. We can use this method to convert a
    * String (such as q = Ã©) from one encoding into another. When we define a String from the context of a browser
    * session, for example, we use UTF-8 as the default, which allows West European accented characters, etc., and also
    * foreign alphabet characters, including Latin, Greek,  etc.
    *
    * @param src The String we are converting.
    * @param origCharSet The originating character set encoding.
    * @param tgtCharSet The target character set encoding.
    * @return The converted String.
    */
   public static final String convert( String src, String origCharSet, String tgtCharSet)
   {
      try
      {
         // Reinterprets the bytes of src in origCharSet as tgtCharSet text. For example, "é"
         // written as two UTF-8 bytes and read as ISO-8859-1 yields two chars.
         src = new String(  src.getBytes(origCharSet), tgtCharSet);
      }
      catch (Exception exc)
      {
         // Any failure, including an unknown charset or a null src, is only logged at debug level,
         // and src comes back unchanged.
         LogServiceFactory.getInstance().logDebug( "convertTo", exc);
      }

      return src;
   }

   /** 
    * <p>Cut the string to a given length, including a localized ellipsis.</p>
    * <p>If the string is not longer than the given length, the output value will be the same as original,
    *  otherwise, the rest will be replaced by ellipsis ...</p>
    * 
    * @param value 
    * @param length
    * @return the truncated string
    */
   public static final String truncate(String value, int length) {
     return truncate(value, length, true);
   }

   /**
    * <p>Cut the string of FormattedText type to a given length.</p>
    * @param ft
    * @param length
    * @return truncated string
    */
   public static final String truncate(FormattedText ft, int length) {
      String text = null;
      if (ft != null) {
         text = ft.getText();
         if (text != null) {
           // Plain text goes through TextFormat.format, and other types have their tags stripped,
           // so only the resulting text counts toward the length.
           if(FormattedText.Type.PLAIN_TEXT.equals(ft.getType()))
           {
               text = TextFormat.format(text, 5);
           }else{
             text = TextFormat.stripTags(text); 
           }
         }
      }
      return truncate(text, length);
   }

   /** 
    * <p>Cut the string to a given length</p>
    *
    * @param value
    * @param length
    * @param includeEllipsis
    * @return truncated string
    */
   public static final String truncate(String value, int length, boolean includeEllipsis) {
     // Null or short-enough values come back unchanged.
     if (value != null && value.length() > length) {
       if (!includeEllipsis) {
         // A negative length throws here.
         value = value.substring(0, length);
       } else {
         BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
         String ellipsis = bundle.getString("common.ellipsis");
         // The bundle entry is a pattern filled with the value, and its length less 3 is the room
         // the cut leaves. For example, a 6-char pattern gives 3, so with length 10 the value is
         // cut to 7 chars before formatting.
         int ellipsisLength = ellipsis.length() - 3;
         if (ellipsisLength < length) {
          value = value.substring(0, length - ellipsisLength);
          value = bundle.getString("common.ellipsis", value);
         } else {
           // When the pattern leaves no room, a plain cut is used with no ellipsis.
           value = value.substring(0, length);
         } 
       }
     }
     return value;
   } 
   
   /**
    * Truncate a string by a max limit and append another string.
    * 
    * @param maxChars maximum chars allowed for both strings.
    * @param value initial string to be truncated.
    * @param strToAppendToValue second string to be appended.
    * @return truncated string
    */
   public static final String truncateAndAppend(int maxChars, String value, String strToAppendToValue) {

     // && binds tighter than ||, so this returns "" when maxChars is not positive or when both
     // strings are empty.
     if (maxChars <= 0 || isEmpty(value) && isEmpty(strToAppendToValue)) {
       return "";
     }

     // A null suffix leaves value as it is. If value is empty, or the suffix alone fills maxChars,
     // the suffix takes value's place and becomes the part that gets cut.
     if (null == strToAppendToValue) {
       strToAppendToValue = "";
     } else if (isEmpty(value) || strToAppendToValue.length() >= maxChars) {
       value = strToAppendToValue;
       strToAppendToValue = "";
     }

     int totalLength = value.length() + strToAppendToValue.length();
     // if the max chars is not reached return the original string appended
     // if the max chars has been exceeded truncate the initial string so that
     // both strings together fit within the max length,
     // return the string and append the second string
     if (totalLength > maxChars) {
       // For example, maxChars 10 with value "abcdefgh" and suffix " (copy)" gives 15, which is 5
       // over, so value is cut to 3 and the result is "abc (copy)".
       int lengthOver = totalLength - maxChars;
       int maxLengthIndexNonInclusive = value.length() - lengthOver;
       value = StringUtil.truncate(value, maxLengthIndexNonInclusive, false);
     }
     return (value + strToAppendToValue);
   }
   
  /**
   * Check if the value is a multibyte encoded String.
   * 
   * @param value string value.
   * @return true if string has mutibyte characters.
   * @throws UnsupportedEncodingException
   */
  public static final boolean hasMultibyteCharacters(String value) throws UnsupportedEncodingException {

    boolean hasMultibyteChars = false;

    // Null or whitespace-only input returns false without scanning.
    if (!isEmpty(value)) {
      char[] charArray = value.toCharArray();
      // Each char is encoded to UTF-8 on its own, and the scan stops at the first one that needs
      // more than one byte.
      for (char character : charArray) {
        String charString = String.valueOf(character);
        byte[] byteArray = charString.getBytes("UTF-8");
        if (Character.isSurrogate(character) || 1 < byteArray.length) {
          hasMultibyteChars = true;
          break;
        }
      }
    }

    return hasMultibyteChars;
  }

  private static void replace(StringBuilder buf, String toReplace, String replacement, boolean firstOnly){
      // Any null argument makes this a no-op.
      if(buf == null || toReplace == null || replacement == null) {
          return;
      }
        
      int index = buf.indexOf(toReplace);
      if(index == -1) {
          return;
      }
      
      final int len = toReplace.length();
      final int replacementLen = replacement.length();
      if(firstOnly){
          buf.replace(index, index + len, replacement);                    
      }else{
          while (index != -1) {
              buf.replace(index, index + len, replacement);
              // The search resumes after the inserted text, so matches inside the replacement are
              // never replaced again. Replacing "a" with "aa" in "aa" gives "aaaa".
              final int newStartIndex = index + replacementLen;
              index = buf.indexOf(toReplace, newStartIndex);
          }    
      }      
  }
  
  /**
   * Replaces all occurrences of toReplace in the given string, using a StringBuilder.
   * 
   * @param buf The string to do the replace in.
   * @param toReplace The string to replace.
   * @param replacement The string to use as replacement.
   * @return The string with the replacements applied, or an empty string if buf is null. 
   */  
  public static String replace(String buf, String toReplace, String replacement){
      // Null input gives "" rather than null.
      if(buf == null) {
          return "";
      }
      
      StringBuilder buff = new StringBuilder(buf);
      replace(buff, toReplace, replacement);            
      return buff.toString();
  }
  
  /**
   * Replaces all occurrences of toReplace in the given buffer, in place.
   * 
   * @param buff The buffer to do the replace in.
   * @param toReplace The string to replace.
   * @param replacement The string to use as replacement.
   */
  public static void replace(StringBuilder buff, String toReplace, String replacement){
      replace(buff, toReplace, replacement, false);
  }
  
  
  /**
   * Replaces the first instance of toReplace with replacement.
   * 
   * @param input - The string to find the substring in.
   * @param toReplace - The substring for which the first instance is sought.
   * @param replacement - The string to insert in place of toReplace.
   * @return The new string with the first instance of toReplace replaced.
   */
  public static String replaceFirst(String input, String toReplace, String replacement){
      
    // Input must not be null, because StringBuilder throws NullPointerException for a null string.
    StringBuilder buff = new StringBuilder(input);
    replaceFirst(buff, toReplace, replacement);
    return buff.toString();
  }
  
  /**
   * This function replaces the first instance of <code>toReplace</code> with <code>replacement</code>
   * using the <code>replace</code> method without creating a brand new string.
   * 
   * @param buf - The string to find the substring in.
   * @param toReplace - The substring for which the first instance is sought.
   * @param replacement - The string to insert in place of toReplace.
   */
  public static void replaceFirst(StringBuilder buf, String toReplace, String replacement){
      replace(buf, toReplace, replacement, true);
  }
    
  /**
   * Returns a title case version of the string. This method will force the
   * first character of the string to be upper case while forcing the rest of the
   * string to be lower case.
   * 
   * @param text
   *          The string to be title cased
   * @return The title cased string.
   */

  public static String toTitleCase(String text)
  {    
      if(StringUtil.notEmpty(text)) {                 
          // Only the first char of the whole string is upper-cased, using default-locale case
          // rules, so "hELLO wORLD" becomes "Hello world". A leading space stays first, so " abc"
          // is unchanged.
          String uppercaseText = text.toUpperCase();
          String lowercaseText = text.toLowerCase();
          char uppercaseFirstLetter = uppercaseText.charAt(0);
          char[] textCharArr = lowercaseText.toCharArray();
          textCharArr[0] = uppercaseFirstLetter;          
          text = String.valueOf(textCharArr);           
      }
      
      return text;
  }
 
  /**
   * Capitalizes first letter of string.
   * 
   * @param text The string to be capitalized
   * @return The capitalized string.
   */
  public static String capitalize(String text)
  {    
      // Only the first char changes, so "hELLO" becomes "HELLO".
      if(StringUtil.notEmpty(text)) {                            
          char[] textCharArr = text.toCharArray();
          textCharArr[0] = Character.toUpperCase(textCharArr[0]);         
          text = String.valueOf(textCharArr);           
      }      
      return text;
  }

  /**
   * Removes the enclosing quotes from a string if present. 
   * 
   * @param text The text to remove quotes from.
   * @return The cleaned up text.
   */
  public static String stripEnclosingQuotes(String text)
  {
    String results = text;

    if (null == text || (text.length() < 1))
      return text;

    // Each end is stripped independently, so a quote followed by abc gives "abc", and a lone quote
    // gives "".
    if ('\"' == results.charAt(0))
      results = results.substring(1);

    if (results.length() > 0 && '\"' == results.charAt(results.length() - 1))
      results = results.substring(0, results.length() - 1);

    return results;
  }

  /**
   * Fixes JSON strings received from Struts beans. Although Struts will correctly encode
   * quotes and other such things it will not encode carriage returns or new lines. It does however
   * encode \r and \n correctly as two chars.

   * However when the text is then passed through JavaScript the \r and \n are decoded as carriage
   * returns and new lines which breaks the JSON syntax. This function replaces the \r and \n
   * characters with spaces so that the JSON is valid.
   *
   * @param string The string to check.
   * @return The string with carriage returns and new lines replaced by spaces
   */
  public static final String filterJson(String string)
  {
    if (string == null)
      return string;

    int i = 0;
    int iMax = string.length();
    char[] cs = string.toCharArray();
    
    // The first pass finds the first raw CR or LF, or a backslash followed by r or n. If there is
    // none, the same instance is returned without copying.
    while ((i < iMax))
    {
      if (cs[i] == '\r' || cs[i] == '\n')
        break;

      if (cs[i] == '\\' && i + 1 < iMax && (cs[i + 1] == 'r' || cs[i + 1] == 'n'))
        break;
      
      i++;
    }

    // Nothing to fix.
    if ((i == iMax))
      return string;

    char[] ns = new char[iMax];
    // Copying the whole array puts the unchanged prefix before i in place, so the second pass can
    // start writing at i.
    System.arraycopy(cs, 0, ns, 0, iMax);

    int j = i;
    while ((i < iMax))
    {
      if ((cs[i] == '\n' || cs[i] == '\r'))
      {
        ns[j++] = ' ';
      }
      else if ((cs[i] == '\\' && i + 1 < iMax && (cs[i + 1] == 'r' || cs[i + 1] == 'n')))
      {
        // A two-char escape becomes one space, so j can fall behind i and the result shrinks. The
        // four chars a, backslash, n, b give "a b".
        ns[j++] = ' ';
        // skip the next char also.
        i++;
      }
      else
      {
        ns[j++] = cs[i];
      }
      i++;
    }

    return new String(ns, 0, j);
  }

  /**
   * Truncates a string at an exact size and appends ...
   * If the text size is equal to or less than the given size then this function 
   * does nothing. 
   * 
   * @param value The value to shorten.
   * @param size	The required size.
   * @return The truncated string, i.e. (value.substring(0, size) + "...")
   */
  public static String truncateString(String value, int size)
  {
  	return (truncateString(value, size, "..."));
  }
  
  /**
   * Truncates a string at an exact size and appends an arbitrary string
   * If the text size is equal to or less than the given size then this function 
   * does nothing. 
   * 
   * @param value The value to shorten.
   * @param size	The required size.
   * @param concatString The string to append to the truncated string.
   * @return The truncated string, i.e. (value.substring(0, size).concat(concatString))
   */
  public static String truncateString(String value, int size, String concatString)
  {
  	if (isEmpty(value))
  	{
  		return (value);
  	}

  	String returnValue = value;

  	if (returnValue.length() > size)
  	{
  		// The result length is size plus the suffix length, so "abcdefgh" with size 5 gives
  		// "abcde...". Null or whitespace-only values are returned unchanged.
  		returnValue = value.substring(0, size) + concatString;
  	}
  	
  	return (returnValue);
  }

  /**
   * Truncates a string at an exact size and appends ...
   * If the text size is equal to or less than the given size then this function 
   * does nothing. The maximum length of the resulting string is guaranteed to be
   * <=size. 
   * 
   * @param value The value to shorten.
   * @param size	The required size.
   * @return The truncated string, i.e. (value.substring(0, size - "...".length()) + "...")
   */
  public static String truncateStringReplaceEnd(String value, int size)
  {
  	return (truncateStringReplaceEnd(value, size, "..."));
  }
  
  /**
   * Truncates a string at an exact size and appends an arbitrary string. The resulting 
   * length of the returned string is guaranteed to be <= size.
   * 
   * If the text size is equal to or less than the given size then this function 
   * does nothing. 
   * 
   * @param value The value to shorten.
   * @param size	The required size.
   * @param concatString The string to append to the truncated string.
   * @return The truncated string, i.e. (value.substring(0, size - concatString.length()).concat(concatString))
   */
  public static String truncateStringReplaceEnd(String value, int size, String concatString)
  {
  	if (isEmpty(value))
  	{
  		return (value);
  	}

  	String returnValue = value;

  	if (returnValue.length() > size)
  	{
  		// A suffix that does not fit below size is dropped in favour of a plain cut. With "...",
  		// size 8 keeps 5 chars plus "...", while size 3 keeps 3 chars.
  		if (concatString.length() >= size)
  		{
  			returnValue = value.substring(0, size);
  		}
  		else
  		{
  			returnValue = value.substring(0, size - concatString.length()) + concatString;
  		}
  	}
  	
  	return (returnValue);
  }
  
  /**
   * Creates a string from an object array.
   * 
   * @param strArray
   * @param delimiter
   * @return
   */
  public static String join(Object[] strArray, String delimiter) {
	if (strArray == null) {
		return "";
	}
	StringBuilder sb = new StringBuilder();
	// Null elements are appended as "null". The delimiter goes only between elements, so a single
	// element gets no delimiter.
	for (int i = 0; i < strArray.length; i++) {
		sb.append(strArray[i]);
		if (i < strArray.length - 1) {
			sb.append(delimiter);
		}
	}
	return sb.toString();
  }

  /**
   * Creates a string from an object list.
   * 
   * @param strList
   * @param delimiter
   * @return
   */
  public static String join(Collection<?> strList, String delimiter) {
      if (strList == null) {
          return "";
      }
      return join(strList.toArray(), delimiter);
  }
  
  /**
   * This function removes the first occurrence of a substring from the given string.
   * 
   * If caseSensitive equals true, then we are only
   * removing the case sensitive strings that exactly match the substring.
   * 
   * @param source   - The string to remove the substring from.
   * @param substring   - The substring to be removed.
   * @param caseSensitive   - true if we are removing the exact matches, false otherwise.
   * @return  the new string with the substring removed.
   */
  
   public static String removeSubstring(String source, String substring, boolean caseSensitive)
  {
	if( null == substring || null == source)
	  return source;

	int i;

	if (caseSensitive)
	  i = source.indexOf(substring);
	else
	  i = source.toLowerCase().indexOf(substring.toLowerCase());

	// A miss gives -1 and an empty substring gives i equal to j, and in both cases cutString
	// returns source unchanged.
	return cutString(source, i, i + substring.length());
  }

  /**
   * This function removes the substring between i and j from the source string.
   * 
   * @param str   - The string to remove the substring from
   * @param i   - The index of the beginning of the substring
   * @param j   - The index of the end of the substring
   * @return - The new string with the substring removed
   */
  
  protected static String cutString(String str, int i, int j)
  {
  // Spans that are not found, out of range or empty return str unchanged.
  if (i < 0 || j > str.length() || i >= j)
  return str;

  return str.substring(0, i) + str.substring(j);
  }
  
  
  /**
   * This function takes a list of objects and a field definition and prints out a comma delimited list 
   * of the values of that field in each object.
   * 
   * This function can also take a list of strings to print out a comma delimited list.
   * 
   * @param fieldDef the field definition.  This is ignored for strings.
   * @param objectList the list of objects or strings to prepare for the comma delimited list.
   * @return a comma delimited list of the values of that field in each object or a comma delimited list of the strings.
   */
  
  public static String getCommaDelimitedList(String fieldDef, List<? extends Object> objectList) {
      if (CollectionUtils.isEmpty(objectList)) {
          return "";
      }

      try {
          Object firstObject = objectList.get(0);
          String commaDelimitedList;

          // Each element is checked on its own. Strings are used as they are, and anything else
          // must have a String property named fieldDef, or the cast fails.
          if (firstObject instanceof String) {
              commaDelimitedList = (String) firstObject;
          } else {
              commaDelimitedList = (String) PropertyUtils.getProperty(firstObject, fieldDef);
          }

          if (objectList.size() == 1) {
              return commaDelimitedList;
          }

          for (Object o : objectList.subList(1, objectList.size())) {
              String objectString;
              
              if (o instanceof String) {
                  objectString = (String) o;
              } else {
                  objectString = (String) PropertyUtils.getProperty(o, fieldDef);
              }
              
              // The separator and word order come from the localized message, applied pairwise to
              // the running list and the next item.
              commaDelimitedList =
                      BundleUtil.getFormattedMessage("common", "common.list.separator.comma", commaDelimitedList,
                              objectString);
          }

          return commaDelimitedList;
      }

      catch (Exception e) {
          // Any failure, including a missing property or a failed cast, is rethrown unchecked.
          throw new RuntimeException(e);
      }

  }     
     
  public static String[] getStrArray(String[] s, String separator) {
	// Only s[0] is split, and a non-null empty array throws. StringTokenizer treats each char of
	// separator as a delimiter and skips empty tokens, so "a,,b" with "," gives two items.
	if (null != s && ! StringUtil.isEmpty(s[0])) {
	  StringTokenizer st = new StringTokenizer(s[0], separator);
	  int count = st.countTokens();
      String[] strArray = new String[count];
      for (int i=0; i<count; i++) {
    	strArray[i] = st.nextToken();    	  
      }
	  return strArray;
	} else {
	  return new String[0];
	}
  }
  
  /**
   * This method takes out diacritics from UTF-8 characters, leaving just the latin equivalent character.
   * 
   * @param input a character to remove the diacritics
   * @return the input character without diacritics or the same char if something goes wrong
   */
  public static char removeDiacritics(char input)
  {
    // NFD splits a char such as "é" into a base letter and combining marks, which the regex then
    // removes. Chars with nothing to remove come back unchanged.
    String normalized = Normalizer.normalize(String.valueOf(input), Normalizer.Form.NFD);
    String withoutDiacritics = normalized.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    // The result is empty only when the input is itself a combining mark, and the input is then
    // returned unchanged.
    if (withoutDiacritics.length() == 0) { 
      LogServiceFactory.getInstance().logDebug("Couldn't remove diacritics from " + input);
      return input;
    }
    else {
      // If the base form is longer than one char, only the first char is kept.
      return withoutDiacritics.charAt(0);
    }
    
  }
  
  /**
   * Converts HEX Values prefixed with the provided token into the standard ASCII string representation.
   * Ex: String: "Test_x0027s Value" with prefix "_x00" will be converted to "Test's Value".
   * 
   * @param prefix prefix for the ascii format, for example: \\u00
   * @param content String to be modified
   * @return ASCII encoded String content replaced
   */
  public static String decodeASCIIContent(String prefix, String content) {
    // The prefix is quoted, so it is matched literally. Requiring the first hex digit to be 0-7
    // keeps the value at most 0x7F, so it fits in a signed byte.
    Pattern pattern = Pattern.compile(Pattern.quote(prefix) + "[0-7][0-9a-fA-F]");
    Matcher matcher = pattern.matcher(content);

    StringBuilder result = new StringBuilder(content);
    byte b;
    // Matching runs over the original content, while each token found is replaced everywhere in
    // result. A repeated token therefore finds nothing left to replace.
    while (matcher.find()) {
      String token = matcher.group(0);
      b = Byte.valueOf(token.replace(prefix, ""), 16);
      StringUtil.replace(result, token, String.valueOf((char) b));
    }
    return result.toString();
  }

}
