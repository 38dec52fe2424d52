package blackboard.util;

import blackboard.base.FormattedText;
import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.resolver.Resolver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
   Utility class providing text formatting methods.
    
 */
public class TextFormat
{
    /**
     * Format method parameter type
     * this very plain text
     */
    public static final int PLAIN_TEXT = 0;
    
    /**
     * Format method parameter type
     * for HTML that is rendered
     */
    public static final int HTML = 1;
    
    /**
     * Format method parameter type
     * for support of HTML tags like anchor
     * and carriage return
     */
    public static final int SMART_TEXT = 2;
    
    /**
     * Format method parameter type
     * for javascript parameter escaping
     */
    public static final int JAVASCRIPT_PARAM_TEXT = 3;
    
    /**
     * Format method parameter type
     * for escaping in property bundles
     * for literal output in Blackboard
     * with a simple non-ascii output
     */
    public static final int PROPERTY_BUNDLE_TEXT = 4;
    
    /**
     * Format method parameter type
     * for escaping VTL
     */
    public static final int PLAIN_TEXT_VM = 5;
    
    /**
     * Format method parameter type
     * escape dashes in HTML code comments
     */
    public static final int HTML_COMMENT = 6;
    
    public static final String CRLF = "\r\n";

    private static final int HEX_RADIX = 16;

    /**
     * Group 1 keeps whatever came before the URL: the line start, a CRLF or whitespace. Group 2 is
     * the scheme (http, https, ftp or ftps) and group 4 is the rest of the address. Group 3 only
     * exists inside the scheme alternation and is never read.
     */
    private static final String URL_MATCHER = "(^|\\r\\n|\\s+)((ht|f)tps?)://([\\w./~\\#:&@=%\\-+?_]+)";
    private static final Pattern URL_PATTERN = Pattern.compile(URL_MATCHER, Pattern.MULTILINE);

    /**
     * Matches an "&" that does not begin a numeric character reference such as "&#65;" or
     * "&#x41;", so those stay as they are. Named entities like "&lt;" are still escaped, to
     * "&amp;lt;".
     */
    private static final String NON_UNICODE_MATCHER = "&(?!#\\d+;|#x[\\da-fA-F]+;)";
    private static final Pattern NON_UNICODE_PATTERN = Pattern.compile(NON_UNICODE_MATCHER);


    /**
       Replace regular expression.
       @param strSource source string.
       @param strSearch regular expression string to search for.
       @param strReplace the replacement string.
       @return replaced string.
    */      
    public static final String replace(String strSource, 
    								   String strSearch, 
                                       String strReplace)
    {
        // A null source comes back as null. A search pattern that does not compile is logged, and
        // the source is returned unchanged.
        if (strSource == null) return strSource;
       
        try{        	
        	// The pattern is compiled on every call. strReplace follows Matcher.replaceAll rules,
        	// so "$" and "\" in it act as group references and escapes.
        	Matcher m = Pattern.compile(strSearch).matcher(strSource);
            strSource = m.replaceAll(strReplace);
        }        	
        catch(PatternSyntaxException pse){
        	//For now, just log the exception but do not crash the application
        	LogServiceFactory.getInstance().logWarning("Replace failure",pse);
        }                         
        return strSource;
    }

    /**
       Replace string.
       @param strSource source string.
       @param strSearch string to search for.
       @param strReplace the replacement string.
       @return replaced string.
       @deprecated Use {@link StringUtil#replace(String, String, String)} instead. 
    */      
    @Deprecated
	public static final String noRegExReplace(String strSource,
                                              String strSearch,
                                              String strReplace)
    {
        return StringUtil.replace(strSource, strSearch, strReplace);	
    }
    
    /**
       Trim string to less than maxLength chars.
       @param src String to trim.
       @param max Max number to trim to.
       @return trimmed String.
    */      
    public static final String trimString(String src, int max)
    {
        if (src != null)
            src = src.trim();
        // A max of -1 turns off truncation, and length is measured after trimming. For example, "
        // abcdef " with max 3 gives "abc". Any other negative max reaches substring, which then
        // throws.
        if ((src != null) && (src.length() > max) && (max != -1))
            return src.substring(0, max);
        else
            return src;
    }

    /**
       Strip HTML tags.
       @param htmlText text to strip.
       @return stripped string.
    */      
    public static final String stripTags(String htmlText)
    {    
        // The reluctant ".*?" removes each tag up to its first ">". Because "." does not match
        // line terminators, a tag that spans lines is kept.
        return replace(htmlText, "<.*?>", "");
    }

    /**
       dump a byte array to a string representing one byte per two characters.
       no space character added.
       @param bytes the byte array to dump as a hex representation.
       @return hex string representation of the byte array.
    */      
    public static final String getHexString(byte[] bytes)
    {
        // Each byte becomes two lowercase hex digits, high nibble first. The masks drop sign
        // extension, so byte 0xAB (-85) gives "ab".
        char chars[] = new char[bytes.length*2];

        for (int i = 0; i < bytes.length; i++)
        {
            chars[i*2 + 1] = getChar(bytes[i] & 0x0f);
            chars[i*2]     = getChar((bytes[i] & 0xf0) >> 4);
        }

        return new String(chars);        
    }

    private static final char getChar(int intTest)
    {
        return Character.forDigit(intTest, HEX_RADIX);
    }

    /**
       Format a string by replacing 
       special characters with entities and \n with
       to &ltBR&gt tag, interspaces with &nbsp.
       @param strSource source string to format.
       @param strEmpty default string, if source string is <CODE>null</CODE> or is empty.
       @param intType format output type allowed values PLAIN_TEXT, SMART_TEXT* or HTML
       @return formatted string.
       @deprecated Use {@link #format(String, String, int, boolean)} instead. 
    */  
    @Deprecated
	public static final String format(String strSource, 
    								  String strEmpty, 
                                      int    intType)
    {
    	// This overload always runs the resolver.
    	return format (strSource, strEmpty, intType, true);
    }
    
    /**
       Format a string by replacing 
       special characters with entities and \n with
       to &ltBR&gt tag, interspaces with &nbsp.
       @param strSource source string to format.
       @param strEmpty default string, if source string is <CODE>null</CODE> or is empty.
       @param intType format output type allowed values PLAIN_TEXT, SMART_TEXT* or HTML
       @param isResolve if "true" the resolving will be invoked, otherwise it is skipped
       @return formatted string.
       @deprecated Use {@link #format(String, int)} instead. 
    */      
    @Deprecated
	public static final String format(String strSource, 
                                      String strEmpty, 
                                      int    intType,
                                      boolean isResolve)
    {       
        // A null or empty source returns strEmpty as given. It is neither escaped nor resolved.
        if (StringUtil.isEmpty(strSource))
        {
            return strEmpty;
        }
       
        StringBuilder result = new StringBuilder(strSource);
 
        // A type outside the constants matches no case: the text passes through unchanged, but
        // resolving still applies.
        switch (intType)
        {
        	case PLAIN_TEXT:
        	{
        		Matcher m = null;
        		// "&" is escaped first. Otherwise the entities inserted below would have their own
        		// "&" escaped again.
        		m = NON_UNICODE_PATTERN.matcher(strSource);
        		result = new StringBuilder(m.replaceAll("&amp;"));
                StringUtil.replace(result, "\"", "&quot;");
                StringUtil.replace(result, "\'", "&#39;");
                StringUtil.replace(result, "<", "&lt;");
                StringUtil.replace(result, ">", "&gt;");

                // CRLF is replaced before lone CR and LF, so a CRLF pair becomes one "<br>" rather
                // than two.
                StringUtil.replace(result, CRLF, "<br>"); // \r\n
                StringUtil.replace(result, "\r", "<br>");
                StringUtil.replace(result, "\n", "<br>");
                break;
        	}
            // This is the same escaping as PLAIN_TEXT, except that line breaks are left as they
            // are.
            case PLAIN_TEXT_VM:
            {
                Matcher m = null;
                m = NON_UNICODE_PATTERN.matcher(strSource);
                result = new StringBuilder(m.replaceAll("&amp;"));
                StringUtil.replace(result, "\"", "&quot;");
                StringUtil.replace(result, "\'", "&#39;");
                StringUtil.replace(result, "<", "&lt;");
                StringUtil.replace(result, ">", "&gt;");
                break;
            }

            case HTML:
            {
            	//For HTML format, the only formatting should be to escape &amp; to &. The HTML 
            	//should be rendered AS IS with these exceptions.
                StringUtil.replace(result, "&amp;", "&");
                break;        
            }
            
            case SMART_TEXT:
            {
                // SMART_TEXT does no entity escaping, so markup already in the source passes
                // through.
                try{
                    //Search in the text for URL. 
                	//The URL pattern is precompiled
                    Matcher m = URL_PATTERN.matcher(result.toString());
                    String link,url;
                    while (m.find())
                    {                    
                        // The matcher scans a snapshot of the text, so editing result does not
                        // disturb the search. Group 1 puts the separator back in front of the
                        // anchor.
                        url = m.group(0);
                        link =  m.group(1) + "<a href=\"" +       //m.group(1) is the space character before qualified URL...                            
                                 m.group(2) + "://" + 
                                 m.group(4) + "\">" + 
                                 m.group(2) + "://" + m.group(4) +                      
                                "</a>";                    
                        StringUtil.replace(result, url, link);
                    }          
                }
                catch(PatternSyntaxException pse){
                	//For now, just log the exception but do not crash the application
                	LogServiceFactory.getInstance().logInfo("Format failure" ,pse);
                }                         
                
                //Replace carriage return character with the HTML line separator
                StringUtil.replace(result, CRLF, "<br>"); // \r\n
                StringUtil.replace(result, "\r", "<br>");
                StringUtil.replace(result, "\n", "<br>");
   
                break;
            }
            
            case JAVASCRIPT_PARAM_TEXT:
            {
        		Matcher m = null;
        		m = NON_UNICODE_PATTERN.matcher(strSource);
        		result = new StringBuilder(m.replaceAll("&amp;"));
                StringUtil.replace(result, "\"", "&quot;");
                // Unlike PLAIN_TEXT, the single quote is escaped with a backslash rather than with
                // the "&#39;" entity.
                StringUtil.replace(result, "\'", "\\'");
                StringUtil.replace(result, "<", "&lt;");
                StringUtil.replace(result, ">", "&gt;");

                //Newlines are still escaped here to &lt;BR&gt; in the case where the 
                //enclosing string is used for onclick=alert([my string]) javascripts.
                StringUtil.replace(result, CRLF, "<br>"); // \r\n
                StringUtil.replace(result, "\r", "<br>");
                StringUtil.replace(result, "\n", "<br>");
                break;
            }

            case PROPERTY_BUNDLE_TEXT:
            {
                //The only conversion is to convert special characters to their
                //property bundle representation
                StringUtil.replace(result, "\u00A0", "\\u00A0");
                break;
            }
            case HTML_COMMENT: {
                // Every "-" becomes "&#45;", so the output can never contain "--".
                StringUtil.replace(result, "-", "&#45;");
                break;
            }
        }

        //if isResolve is true, calls the resolver transformer - Remove %%tags%%
        if (isResolve)
        {
            // Resolving runs on the escaped text. Whatever the resolver inserts is not escaped
            // here.
            return Resolver.defaultResolving(result.toString());
        }
        else
        	return result.toString();
    }

    /**
       Format a string by replacing 
       special characters with entities and \n with
       to &ltBR&gt tag, interspaces with &nbsp.
       @param strSource source string to format.
       @param type format output type allowed values PLAIN_TEXT, SMART_TEXT* or HTML
       @return formatted string.
    */      
    public static final String format(String strSource, 
            int    type)
    {        
    	// A null or empty source yields "&nbsp;". The resolver runs because the deprecated
    	// overload passes true.
    	return format(strSource, "&nbsp;", type);    	
    }
    
    /**
       Format a string without Resolving it and replacing 
       special characters with entities.
       @param strSource source string to format.
       @return formatted string.
    */      
    public static final String escape(String strSource)
    {        
    	// Same as PLAIN_TEXT formatting without resolving. A null or empty source yields "&nbsp;".
    	return format(strSource, "&nbsp;", PLAIN_TEXT, false);
    }

    /**
       Format a string without Resolving it and replacing 
       special characters with entities; an empty source yields an empty string.
       @param strSource source string to format.
       @return formatted string.
    */     
    public static final String escapeEx(String strSource)
    {
        
        // The only difference from escape is that a null or empty source yields "".
        return format(strSource, "", PLAIN_TEXT, false);
    }
    
    /**
       Unformat the script text replacing 
       html entities to characters.       
       @param strSource source string to unformat.
       @return formatted string.
    */  
    public static final String unescape(String strSource)
    {
        // "&amp;" is undone last, so "&amp;lt;" ends as "&lt;" and not "<".
        strSource = StringUtil.replace(strSource,"&quot;","\"");
        strSource = StringUtil.replace(strSource,"&#39;", "'");
        strSource = StringUtil.replace(strSource,"&lt;", "<");
        strSource = StringUtil.replace(strSource,"&gt;", ">");
        strSource = StringUtil.replace(strSource,"<BR>", "\n");
        strSource = StringUtil.replace(strSource,"&amp;", "&");
        return strSource;
    }

    /**
       Format a string by replacing 
       special characters with entities and \n with
       to &ltBR&gt tag, interspaces with &nbsp and 
       remove %%something%% tags by html.
       @param ftxt 
       @return formatted string.
    */      
    public static final String format(FormattedText ftxt)
    {
    	return format(ftxt, true);
    }
    
    /**
     Format a string by replacing
     special characters with entities and \n with
     to &ltBR&gt tag, interspaces with &nbsp and
     remove %%something%% tags by html.   
     @param ftxt 
     @param isResolve if "true" the resolving will be invoked, otherwise it is skipped
     @return formatted string.
    */      
    public static final String format(FormattedText ftxt, boolean isResolve)
    {    
        // Only HTML, PLAIN_TEXT and SMART_TEXT are accepted, and any other type throws. Empty text
        // yields "".
        int intType;
        
        // Translate from FormattedText types to those supported by this class
        if ( ftxt.getType() == FormattedText.Type.HTML )
        {
            intType = HTML;
        }
        else
        if ( ftxt.getType() == FormattedText.Type.PLAIN_TEXT )
        {
            intType = PLAIN_TEXT;
        }
        else
        if ( ftxt.getType() == FormattedText.Type.SMART_TEXT )
        {
            intType = SMART_TEXT;
        }
        else
        {
            throw new RuntimeBbServiceException("Invalid type for FormattedText: " + ftxt.getType());
        }
        
        
        return format(ftxt.getText(), "", intType, isResolve);
    }    
    
    /**
       Join a array of strings using provide separator, skipping empty strings.
       @param strs to join.
       @param strJoin separator.
       @return joined string.
    */      
    public static final String join(String[] strs, String strJoin)
    {
        return join(strs, strJoin, false);
    }
    
    /**
       Join a array of strings using provide separator.
       @param strs to join.
       @param strJoin separator.
       @param bWriteEmpties write empty strings.
       @return joined string.
    */      
    public final static String join(String[] strs, 
                              String   strJoin, 
                              boolean  bWriteEmpties)
    {
        StringBuilder strBuf = new StringBuilder();

        // With bWriteEmpties, a separator precedes every element after the first, empty ones
        // included, so {"a","","b"} with "," gives "a,,b". Without it, empties are skipped and the
        // same input gives "a,b".
        for (int i = 0; i < strs.length; i++)
        {
            if (bWriteEmpties)
            {
                if (i > 0)
                    strBuf.append(strJoin);
            }
            else
            {
                if (StringUtil.isEmpty(strs[i]))
                {
                    continue;
                }
                else if (strBuf.length() > 0)
                {
                    strBuf.append(strJoin);
                }
            }
        
            strBuf.append(strs[i]);
        }

        return strBuf.toString();
    }

    /**
     * Every int other than PLAIN_TEXT and SMART_TEXT maps to HTML. That includes
     * JAVASCRIPT_PARAM_TEXT and HTML_COMMENT.
     */
    public static FormattedText.Type getFormatType(int iType)
    {
        FormattedText.Type ftType = FormattedText.Type.HTML;
        if ( iType == PLAIN_TEXT )
        {
            ftType = FormattedText.Type.PLAIN_TEXT;
        }
        else if ( iType == SMART_TEXT )
        {
            ftType = FormattedText.Type.SMART_TEXT;
        }
        return ftType;
    }

    /**
     * "P" means plain text and "H" means HTML, in either case. Null or any other code gives
     * SMART_TEXT.
     */
    public static FormattedText.Type getFormatType(String cType)
    {
        FormattedText.Type ftType = FormattedText.Type.SMART_TEXT;
        if ( cType != null )
        {
            if ( cType.equalsIgnoreCase("P") )
            {
                ftType = FormattedText.Type.PLAIN_TEXT;
            }
            else if ( cType.equalsIgnoreCase("H") )
            {
                ftType = FormattedText.Type.HTML;
            }
        }
        return ftType;
    }
    
    /**
     * This is the inverse of getFormatType(String): null or any other type gives "S".
     */
    public static String getFormatTypeAsString(FormattedText.Type ftType)
    {
        String cType = "S";
        if ( ftType != null )
        {
            if ( ftType.equals(FormattedText.Type.PLAIN_TEXT) )
            {
                cType = "P";
            }
            else if ( ftType.equals(FormattedText.Type.HTML) )
            {
                cType = "H";
            }
        }
        return cType;
    }
        
}
