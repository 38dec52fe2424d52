package blackboard.util;

import java.io.UnsupportedEncodingException;

/**
 * HTML, Javascript, URN and URI encoding and decoding.
 */
public class Escape {
    /**
     * Only static members; no instances are created.
     */
    private Escape() {}

    /**
     * Escape table.  null means don't escape the character.  A non-null
     * value means escape the character and use the returned value as the
     * hex equivalent( good for html escaping).
     */
    private static final String[] escapedURNChar={
        "00","01","02","03","04","05","06","07","08","09","0A","0B","0C","0D","0E","0F",
            "10","11","12","13","14","15","16","17","18","19","1A","1B","1C","1D","1E","1F",
            null,null,"22","23",null,"25","26","27",null,null,
            null,"2B",null,null,null,"2F",
            null,null,null,null,null,null,null,null,null,null,
            null,null,"3C",null,"3E","3F",
            null,null,null,null,null,null,null,null,null,null,
            null,null,null,null,null,null,null,null,null,null,
            null,null,null,null,null,null,null,"5B","5C","5D","5E",
            null,null,null,null,null,
            null,null,null,null,null,
            null,null,null,null,null,
            null,null,null,null,null,
            null,null,null,null,null,
            null,null,null,
            "7B","7C","7D"
    };

    /**
     * Indexed like the URN table: index is the character code from 0 to 125, and a non-null entry
     * gives the two hex digits after "%". Differences from it: space is escaped here as "%20",
     * where the URN table leaves it to become '+', and '/' is kept here but escaped by the URN
     * table.
     */
    private static final String[] escapedURIChar={
        "00","01","02","03","04","05","06","07","08","09","0A","0B","0C","0D","0E","0F",
            "10","11","12","13","14","15","16","17","18","19","1A","1B","1C","1D","1E","1F",
            "20",null,"22","23",null,"25","26","27",null,null,
            null,"2B",null,null,null,null,
            null,null,null,null,null,null,null,null,null,null,
            null,null,"3C",null,"3E","3F",
            null,null,null,null,null,null,null,null,null,null,
            null,null,null,null,null,null,null,null,null,null,
            null,null,null,null,null,null,null,"5B","5C","5D","5E",
            null,null,null,null,null,
            null,null,null,null,null,
            null,null,null,null,null,
            null,null,null,null,null,
            null,null,null,null,null,
            null,null,null,
            "7B","7C","7D"
    };
    
    /**
     * 128 entries, one per ASCII code; lookups are guarded by currChar < 128. A non-null entry
     * replaces the character with that entity.
     */
    private static final String[] escapedHtmlChar =
    {
        /* 00*/  null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,
        /* 10*/  null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,
        /* 20*/  null,null,
        /* 22*/  "&quot;",
        /* 23*/  null,null,
        /* 25*/  "&#37;",
        /* 26*/  "&amp;",
        /* 27*/  "&#39;", 
        /* 28*/  null,null,null,null,null,null,null,null,
        /* 30*/  null,null,null,null,null,null,null,null,null,null,null,null,
        /* 3C*/  "&lt;",
        /* 3D*/  "&#61;",
        /* 3E*/  "&gt;",
        /* 3F*/  "&#63;",
        /* 40*/  null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,
        /* 50*/  null,null,null,null,null,null,null,null,null,null,null,null,
        /* 5C*/  "&#92;", 
        /* 5D*/  null,null,null,
        /* 60*/  null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,
        /* 70*/  null,null,null,null,null,null,null,null,null,null,null,null,null,null,
        /* 7E*/ "&#126;",
        /* 7F*/  "&#127;"
    };
    
    /**
     * 126 entries, codes 0 to 125; the guard currChar < '~' keeps the index in range, and '~' and
     * above pass through unchanged.
     */
    private static final String[] escapedJSChar =
    {
        /* 00*/  "\\x00","\\x01","\\x02","\\x03","\\x04","\\x05","\\x06","\\x07",
            "\\x08","\\x09","\\x0A","\\x0B","\\x0C","\\x0D","\\x0E","\\x0F",
            "\\x10","\\x11","\\x12","\\x13","\\x14","\\x15","\\x16","\\x17",
            "\\x18","\\x19","\\x1A","\\x1B","\\x1C","\\x1D","\\x1E","\\x1F",
            /* 20*/ null,
            /* 21*/ null,
            /* 22*/ "\\x22",
            /* 23*/ null,
            /* 24*/ null,
            /* 25*/ "\\x25",
            /* 26*/ null,
            /* 27*/ "\\x27",
            /* 28*/ null,
            /* 29*/ null,
            /* 2A*/  null,
            /* 2B*/  null,
            /* 2C*/  null,
            /* 2D*/  null,
            /* 2E*/  null,
            /* 2F*/  null,
            /* 30*/  null,null,null,null,null,null,null,null,null,null,
            /* 3A*/  null,
            /* 3B*/  null,
            /* 3C*/  null,
            /* 3D*/  null,
            /* 3E*/  null,
            /* 3F*/  null,
            /* 40*/  null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,
            /* 50*/  null,null,null,null,null,null,null,null,null,null,null,null,
            /* 5C*/  "\\x5C", 
            /* 5D*/  null,null,null,
            /* 60*/  null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,
            /* 70*/  null,null,null,null,null,null,null,null,null,null,null,null,null,null
    };
    
    /**
     * Upper-case digits for bytes above 125, which lie outside the escape tables.
     */
    private static final String hex_chars="0123456789ABCDEF";
    
    /** Escape mask values */
    public static final int ESC_HTML_WHITESP    =1;     //html whitespace
    /**
     * Each flag is a distinct bit, so modes are combined with |.
     */
    public static final int ESC_SINGLELN        =1<<1;  //single line  (strip newlines)
    public static final int ESC_HTML            =1<<2;  //html
    public static final int ESC_JS              =1<<3;  //javascript
    public static final int ESC_URN             =1<<4;  //unique resource number UTF8 based
    public static final int ESC_WML_WHITESP     =1<<5;  //wml whitespace (also encodes spaces to &nbsp;)
    public static final int ESC_UNICODE         =1<<6;  //encode using unicode escapes (js)
    public static final int ESC_XML             =1<<7;  //xml escaping
    public static final int ESC_URI             =1<<8;  //uri escaping

    /**
     * Escape the string according to the given mode.
     * @param szArgInput The input string
     * @param szEncoding Encoding used for URN and URI escaping
     * @param mode Any combination of the ESC_ constants
     * @return The escaped string
     */
    public static String escape(String szArgInput, String szEncoding, int mode )
    {
        return escape(szArgInput, szEncoding, mode, null);
    }
    
    /**
     * Escape the string according to the given mode.
     * @param szArgInput The input string
     * @param szEncoding Encoding used for URN and URI escaping
     * @param mode Any combination of the ESC_ constants
     * @param ignoreIndex an array of booleans corresponding to the index of the szArgInput string.  If
     * the boolean is true, then the char at the index in the szArgInput string will not be escaped.
     * @return The escaped string
     */
    public static String escape(String szArgInput, 
                                String szEncoding, 
                                int mode,
                                boolean[] ignoreIndex )
    {
        // null in, null out, whatever the mode.
        if ( szArgInput==null )
            return null;
  
        String szInput=szArgInput;
  
        // URN and URI encoding run on the whole string before the per-character pass, so later
        // modes and ignoreIndex see the percent-encoded text. An unknown encoding name falls back
        // to the platform default charset.
        if( ( mode & ESC_URN ) !=0 )
        {
            byte[] bytes=null;

            try{
                bytes=szInput.getBytes(szEncoding);
            } catch( UnsupportedEncodingException e ) {
                bytes=szInput.getBytes();
            }
            // All produced bytes are below 126, since larger ones are percent-encoded.
            szInput=new String(encodeUTF8( escapedURNChar, bytes ));
            
            // The early return happens only for exactly ESC_URN; combined modes continue with the
            // encoded text.
            if( mode==ESC_URN )
                return szInput; //short circuit
        }

        if( ( mode & ESC_URI ) !=0 )
        {
            byte[] bytes=null;

            try{
                bytes=szInput.getBytes(szEncoding);
            } catch( UnsupportedEncodingException e ) {
                bytes=szInput.getBytes();
            }
            szInput=new String(encodeUTF8( escapedURIChar, bytes ));
            
            if( mode==ESC_URI )
                return szInput; //short circuit
        }

        StringBuffer sbNew=new StringBuffer( 16 + szInput.length() );   //add some padding
  
        for( int i=0; i<szInput.length(); i++)
        {
            // ignoreIndex is indexed by position in the possibly encoded string and must be at
            // least that long, or the lookup throws ArrayIndexOutOfBoundsException.
            if( ignoreIndex != null && ignoreIndex[i] )
            {
                sbNew.append( szInput.charAt(i) );
            }
            else
            {
            
                char currChar=szInput.charAt(i);
            
                if( ( mode & ESC_SINGLELN ) !=0 )
                    if( currChar=='\n' || currChar=='\r' )
                        continue;    //skip newline characters
            
                // The else-if chain binds to the inner if, so it runs only when a whitespace mode
                // is set: CR is dropped, LF becomes a break tag, and every other character at or
                // below space, tab and space included, becomes &nbsp;.
                if( ( mode & ESC_HTML_WHITESP ) !=0 || (mode & ESC_WML_WHITESP) !=0)
                    if( currChar=='\r' )
                        continue;   // skip carriage return
                    else if (currChar=='\n')
                    {
                        sbNew.append( (mode & ESC_WML_WHITESP) !=0 ? "<br/>" : "<br>");
                        continue;      // newline becomes <br>
                    }
                    else if( currChar<=' ')
                    {
                        sbNew.append("&nbsp;");
                        continue;
                    }
            
            
                // With ESC_HTML, a character with an entity gets only the entity even when ESC_JS
                // is set, e.g. '"' becomes &quot; rather than \x22. Without ESC_JS every other
                // character is copied and the unicode and XML steps never run.
                if( ( mode & ESC_HTML ) !=0 )
                {
                    //HTML escaping
                    if( currChar<128 && null!=escapedHtmlChar[currChar] )
                    {
                        sbNew.append(escapedHtmlChar[currChar] );
                        continue;
                    }
                    else
                    {
                        //default to javascript encoding with html escaping
                        if( ( mode & ESC_JS ) == 0 )
                        {
                            sbNew.append(currChar);
                            continue;
                        }
                    }
                }
                // The else branch below is reached only when neither ESC_HTML nor ESC_JS is set.
                if ((mode & ESC_JS) != 0)
                {
                   if (currChar < '~' && null != escapedJSChar[currChar]) {
                      sbNew.append(escapedJSChar[currChar]);                       
                   } else {
                      sbNew.append(currChar);
                   }
                }
                else
                {
                    //apply unicode escapes (if not already applied)
                    if ((mode & ESC_UNICODE) != 0)
                    {
                        // Example: 'é' (0xE9) becomes "%u00e9"; toHexString gives lower-case
                        // digits, padded here to four.
                        if (currChar < 128)
                        {
                            sbNew.append(currChar);     //ascii ok
                        }
                        else
                        {
                            //encode as unicode
                            sbNew.append("%u");
                            String hex=Integer.toHexString(currChar);
                            for (int zeros=hex.length();zeros<4;zeros++)
                                sbNew.append("0");
                            sbNew.append(hex);
                        }
                    }
                    // Apply XML escaping
                    else if ((mode & ESC_XML) != 0)
                    {
                        // Control characters below 32 become "0x" plus unpadded hex, e.g. tab
                        // gives "0x9"; surrogate code units D800 to DFFF are written the same way,
                        // e.g. "0xd800". All other characters are kept.
                        if (currChar < 32)
                        {
                            sbNew.append("0x");
                            sbNew.append(Integer.toHexString(currChar));
                        }
                        else if (currChar <= '\uD7FF')
                        {
                            sbNew.append(currChar);
                        }
                        else if (currChar < '\uE000')
                        {
                            sbNew.append("0x");
                            sbNew.append(Integer.toHexString(currChar));
                        }
                        else
                        {
                            sbNew.append(currChar);
                        }
                    }
                    else
                    {
                        sbNew.append(currChar);
                    }
                }
            } // <-- end else
        } // <-- end for
  
        return sbNew.toString();
    }
     
  public static String escape( String szInput, 
                               int mode )
  {
      // Defaults the URN/URI byte encoding to UTF-8.
      return escape( szInput, "UTF-8", mode );
  }
  
  /**
   * Escape with string based mode.  The string can contain the valid following
   * characters
   * <ul>
   * <li><strong>J</strong> for JSEncoding</li>
   * <li><strong>H</strong> for HTML Encoding</li>
   * <li><strong>L</strong> singleline content</li>
   * <li><strong>U</strong> URN</li>
   * <li><strong>S</strong> whitespace to html &nbsp;</li>
   * <li><strong>W</strong> whitespace to wml &nbsp;</li>
   * <li><strong>I</strong> URI</li>
   * </ul>
   * @param szInput The input string
   * @param szMode The valid mode
   * @param szEncoding The encoding to use
   * @return The escaped string
   */
  public static String escape( String szInput, 
                               String szMode,
                               String szEncoding )
  {
      // Letters may appear in any order or repeat; unknown letters are ignored, and no letter
      // selects ESC_UNICODE or ESC_XML. A null szMode throws NullPointerException.
      int mode=0;
      
      if( szMode.indexOf('J')!=-1 )
          mode|=ESC_JS;
      
      if( szMode.indexOf('H')!=-1 )
          mode|=ESC_HTML;

      if( szMode.indexOf('L')!=-1 )
          mode|=ESC_SINGLELN;

      if( szMode.indexOf('U')!=-1 )
          mode|=ESC_URN;
      
      if( szMode.indexOf('S')!=-1 )
          mode|=ESC_HTML_WHITESP;

      if( szMode.indexOf('W')!=-1 )
          mode|=ESC_WML_WHITESP;
      if( szMode.indexOf('I')!=-1 )
          mode|=ESC_URI;

      return escape( szInput, szEncoding, mode );
  }


    /**
     * Percent-encode the bytes based on the input table.  If a character is null in the escapedChar
     * parameter it is not encoded; bytes above 125 are always encoded and spaces become '+'.
     * @param escapedChar Array of non null characters replace those indexes in the byte array with the
     *                   output hex text
     * @param bytes The bytes to escape
     * @return The escaped bytes
     */
    private static byte[] encodeUTF8( String[] escapedChar, byte[] bytes )
    {
        //UTF8 escape the string
        byte[] escapedBytes=null;
        // The first pass computes the exact output length so the second can fill a fixed array:
        // escaped bytes take 3, others 1. Example with the URN table: "a b/" gives "a+b%2F", 6
        // bytes.
        int size=0;
        for( int i=0; i<bytes.length; i++ )
        {
            // Maps the signed byte to 0..255, so bytes of multi-byte characters land above 125 and
            // get encoded.
            int j=bytes[i]<0 ? bytes[i]+256 : (int)bytes[i];
            
            if( j > 125 )   //outside the table
                size+=3;
            else if( escapedChar[(int)j]!=null )
                size+=3;
            else
                size++;
        }
        
        escapedBytes=new byte[size];
        
        int pos=0;
        for( int i=0; i< bytes.length; i++ )
        {
            int j=bytes[i]<0 ? bytes[i]+256 : (int)bytes[i];
            
            if( j <= 125 && escapedChar[j] == null )
            {
                // Space becomes '+' only when the table leaves it unescaped; the URI table turns
                // it into "%20" instead.
                if( bytes[i]==32 )
                    escapedBytes[pos++]=(byte)'+';
                else
                    escapedBytes[pos++]=bytes[i];
                continue;
            }
            
            if( j > 125 )
            {
                escapedBytes[pos++]=(byte)'%';
                // e.g. byte 0xC3 gives "%C3"; bytes 126 and 127 are encoded this way too.
                escapedBytes[pos++]=(byte)hex_chars.charAt((j&0xF0)>>4);
                escapedBytes[pos++]=(byte)hex_chars.charAt(j&0xF);
            }
            else
            {
                escapedBytes[pos++]=(byte)'%';
                escapedBytes[pos++]=(byte)escapedChar[j].charAt(0);
                escapedBytes[pos++]=(byte)escapedChar[j].charAt(1);
            }
        }
        
        return escapedBytes;
    }
    
    /**
     * Decode %u unicode escapes in the string; only ESC_UNICODE mode decodes anything.
     * @param szInput Input string
     * @param mode Decode mode
     * @return The decoded string
     */      
    public static String unescape(String szInput, int mode)
    {
        // Decoding happens only for mode exactly ESC_UNICODE; any combination of flags, even one
        // including it, returns the input unchanged.
        if (szInput == null)
            return szInput;
        
        // no encoding
        if (mode != ESC_UNICODE)
            return szInput;
        
        int last_i = 0;
        StringBuffer sb = new StringBuffer();

        int i;
        while ((i = szInput.indexOf("%u", last_i)) != -1) {
            sb.append(szInput.substring(last_i, i));
            
            // A candidate needs four characters after "%u". "%u00e9" becomes 'é'; "%u0041" and
            // "%uZZZZ" stay literal, since ASCII is not decoded and the digits must parse as hex.
            if (i+6 <= szInput.length()) {
                //This could be a encoded character... lets find out
                String ac = szInput.substring(i+2, i+6);
                try {
                    //try and decode the character
                    int charInt = Integer.parseInt(ac, 16);
                    char c = (char)charInt;
                    if (c < 128) {
                        //do not support decoding ascii characters
                        sb.append("%u");
                        // Advancing past "%u" only lets the following text be scanned again as
                        // ordinary input.
                        last_i = i + 2;
                    } else {
                        //append the 16 bit character
                        sb.append(c);
                        last_i = i + 6;
                    }
                } catch (NumberFormatException e) {
                    //nope not valid
                    sb.append("%u");
                    last_i = i + 2;
                }
            } else {
                //nope not valid
                last_i = i + 2;
                sb.append("%u");
            }
        }
        
        // map the ending of the string
        sb.append(szInput.substring(last_i));
        String res = new String(sb);
        return res;
    }

    /**
     * Escapes '#' characters in the uri as "%23".  Returns two variants: one with every hash
     * escaped and one with all hashes escaped except the last one.  If the last hash follows
     * the extension of the final path segment, the variant keeping the last hash comes first,
     * otherwise the totally escaped variant comes first.  Without any hash, both entries are
     * the unchanged uri.
     * @param uri the uri to escape (not raw)
     * @return the two escaped variants
     */
   public static String[] escapeHashes(String uri) 
   {
      // Scanning the reversed uri visits the final segment first and stops at the first ordinary
      // character after both a hash and a dot were seen. It records whether, within the final
      // segment, a dot precedes the last hash.
      StringBuffer sb = new StringBuffer(uri);
      sb.reverse();
      
      boolean foundHash = false;
      boolean foundExtension = false;
      boolean isHashAfterExtensionAndBeforeSlash = false;
      boolean foundSlash = false;
      for(int i = 0; i < sb.length(); i++) 
      {
         if(sb.charAt(i) == '.') 
         {
            if (foundHash && !foundSlash) 
            {
               isHashAfterExtensionAndBeforeSlash = true;
            }
            foundExtension = true;
         } 
         else if (sb.charAt(i) == '/') 
         {
            foundSlash = true;
         }
         else if (sb.charAt(i) == '#') 
         {
            foundHash = true;
         } 
         else if (foundHash && foundExtension)
         {
            break;
         }
      }
      if (!foundHash) 
      {
         return new String[] {uri, uri};
      }
      String reverse = sb.toString();
      
      StringBuffer reverseResourceNameWithHashes = new StringBuffer();
      StringBuffer resourcePath = new StringBuffer();
      int startOfPath = -1;
      for (int i = 0; i < reverse.length(); i++) 
      {
         reverseResourceNameWithHashes.append(reverse.charAt(i));
         if(reverse.charAt(i) == '/') 
         {
            startOfPath = i + 1;
            break;
         }
      }
      // without a slash the whole uri is the resource name
      if (startOfPath < 0)
      {
         startOfPath = reverse.length();
      }
      // Hashes in the directory part are always escaped; only the final segment gets two variants.
      for (int i = startOfPath; i < reverse.length(); i++) 
      {
         if(reverse.charAt(i) == '#') 
         {
            resourcePath.insert(0, "%23");
         }
         else 
         {
            resourcePath.insert(0, reverse.charAt(i));
         }
      }
      String escapedPath = resourcePath.toString();
      
      StringBuffer escapedName = new StringBuffer();
      StringBuffer lastHashNotEscaped = new StringBuffer();
      boolean firstHash = true;
      // The first hash met in reverse is the last hash of the uri; it stays literal in the second
      // variant.
      for(int i = 0; i < reverseResourceNameWithHashes.length(); i++) 
      {
         if(reverseResourceNameWithHashes.charAt(i) == '#') 
         {
            if (firstHash)
            {
               escapedName.insert(0, "%23");
               lastHashNotEscaped.insert(0, '#');
            }
            else 
            {
               escapedName.insert(0, "%23");
               lastHashNotEscaped.insert(0, "%23");
            }
            firstHash = false;
         }
         else 
         {
            escapedName.insert(0, reverse.charAt(i));
            lastHashNotEscaped.insert(0, reverse.charAt(i));
         }
      }
      
      String totallyEscapedString = escapedPath + escapedName.toString();
      String allButLastEscapedString = escapedPath + lastHashNotEscaped.toString();
      
      
      // Example: "/a/b#c.txt#frag" gives "/a/b%23c.txt#frag" first and "/a/b%23c.txt%23frag"
      // second. "/a/b.txt/c#d" has no dot before the hash in its last segment, so the fully
      // escaped variant comes first.
      if (isHashAfterExtensionAndBeforeSlash) 
      {
         return new String[] {allButLastEscapedString, totallyEscapedString};
      }
                        
      return new String[] {totallyEscapedString, allButLastEscapedString};
   }

}
