package blackboard.text.html;

import blackboard.base.BbEnum;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.text.Renderer;
import blackboard.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is a base class for all the embed tags. 
 */

public abstract class EmbeddedObject implements Renderer
{
    /**
     * Static variables
     */
    public final static class Type extends BbEnum
	{
		private Type(String enumFieldName)
		{
			super(enumFieldName);
		}
        
		public static final Type FILE = new Type("FILE");
		public static final Type MPEG = new Type("MPEG");
		public static final Type AUDIO = new Type("AUDIO");
		public static final Type QT = new Type("QT");
		public static final Type SWF = new Type("SWF");
		public static final Type REAL = new Type("REAL");
		public static final Type IMAGE = new Type("IMAGE");
		
		/**
		 * FILE is the default when a Type is not specified.
		 */
		public static final Type DEFAULT = (Type) BbEnum.defineDefault(Type.FILE);
	}
    
    /**
     * Dimensions are kept as strings because they are written straight into HTML attributes.
     */
    public static final String  DIM   = "100";

    public static final String  DIM_WIDTH  = "320";

    public static final String  DIM_HEIGHT = "240";
    
	/**
	 * Instance variables
	 */
	protected boolean isInit = false;
    
	protected String _alt;
	
	protected String _id;
	
	protected String _classId;
	protected String _codeBase;
	
	/**
	 * This is the name of the object or applet.
	 */
	protected String _name;
    
	/**
	 * Mime Type
	 */
	protected String _type;
    
	/**
	 * URL of the media to open
	 */
	protected String _src;
    
	
	protected String _isAutoStart;	
		
	protected String _isLoop;
	
	protected String _isShowControls = null;

	protected String _width;

	protected String _height;
	
    protected StringBuffer _sb = null;
    
    /**
     * Nothing is ever assigned here, so it stays null.
     */
    protected  Map<String, String> _attributes =  null;
    
    
    protected  Map<String, String> _obj =  null;
    
    
    protected  Map<String, String> _emb =  null;
    
    
    protected  Map<String, String> _param =  null;
    
    
    /**
     * resource bundle for embedded objects.
     */
    protected BbResourceBundle _bundle = null;
    
    
    /**
     * Default Constructor
     *  
     */
    public EmbeddedObject()
    {
    	
        // implemented to initialize all the common variables.
        _sb = new StringBuffer();
        // Looks up the "tags" bundle once per instance; subclasses read localized strings such as
        // the player standby text from it.
        _bundle = BundleManagerFactory.getInstance().getBundle("tags");
		_obj = new HashMap<String, String>();
		_emb = new HashMap<String, String>();
		_param = new HashMap<String, String>();
    }    
     
	/**
	 * Set the ALT text
	 * 
	 * @param alt
	 */
	public void setAlt(String alt)
	{
		// Empty values are ignored, so an earlier value, or the default, is kept.
		if(StringUtil.notEmpty(alt))
		{
			_alt = alt;
		}
	}	
	
	/** 
	 * Set the source
	 * 
	 * @param src
	 */
	public void setSource(String src)
	{
		if(StringUtil.notEmpty(src) )
		{
			_src = src;
		}
	}
	
	/**
	 * Sets the set Auto start flag
	 * 
	 * @param isAutoStart
	 */
	public void setAutoStart(String isAutoStart )
	{	
		// Any value other than a case-insensitive "true", including null, is stored as "false".
		if("true".equalsIgnoreCase(isAutoStart))
		{
			_isAutoStart = "true";
		}
		else
		{
			_isAutoStart = "false";
		}	
	}
	
	
	/**
	 * Sets the loop
	 * 
	 * @param isLoop
	 */
	public void setIsLoop(String isLoop )
	{
		if("true".equalsIgnoreCase(isLoop))
		{
			_isLoop = "true";
		}
		else
		{
			_isLoop = "false";
		}
	}
	
    /**
      * Sets the show controls value; empty values become "false".
      * @param isShowControls
      */
    public void setIsShowControls(String isShowControls)
    {
        // A null or empty value turns the controls off. Any other value is kept exactly, so
        // subclasses can tell values such as "none" or "mini" apart.
        if(StringUtil.isEmpty(isShowControls))
        {
            _isShowControls = "false";    
        }
        else
        {
            _isShowControls = isShowControls;  
        }        
    }    
    
	/**
	 * Sets the height
	 * 
	 * @param height
	 */
	public void setHeight(String height )
	{
		if(StringUtil.notEmpty(height) )
		{
			_height = height;
		}
	}
	
	/**
	 * Sets the width
	 * 
	 * @param width
	 */
	public void setWidth(String width )
	{
		if(StringUtil.notEmpty(width) )
		{
			_width = width;	
		}

	}
	
	
	
    
   /**
    * add an attribute to the render string
    * 
    * @param key
    * @param value
    */
	protected void add(String key, String value)
	{           
        add(key, value, _sb);
	}
	
	public static void add(String key, String value, StringBuffer stringBuffer)
    {
        // if the key or stringbuffer is null then there is nothing to write to.        
        
        if (null != stringBuffer && !StringUtil.isEmpty(key))
        {
            // if the attribute is alt then that is always valid with an empty string.
            // all the other attributes require a a valid value for it to be valid
            if (StringUtil.isEmpty(value))
            {
                if ("alt".equals(key))
                {
                    stringBuffer.append(" " + key + "=\"\" ");
                }
            }
            else
            {
                // The value is escaped so that a quote or angle bracket cannot close the attribute
                // or the tag. The key itself is not escaped.
                stringBuffer.append(" " + key + "=\"" + encodeAttribute(value) + "\" ");
            }
        }
    }

    /**
     * Encodes a value for use inside a double-quoted HTML attribute.
     *
     * @param value the attribute value
     * @return the encoded value
     */
    private static String encodeAttribute(String value)
    {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
	
    protected void addParam(String name, String value)
    {
        addParam(name, value, _sb);
    }
	/**
	 * Create the param tag
	 * 
	 * @param name
	 * @param value
	 */
    public static void addParam(String name, String value, StringBuffer stringBuffer)
	{       
		// Parameters with an empty name or value are skipped entirely, not written as empty.
		if(stringBuffer != null && StringUtil.notEmpty(value) && StringUtil.notEmpty(name))
		{
            stringBuffer.append("<PARAM name=\"" + encodeAttribute(name) + "\" value=\""
                    + encodeAttribute(value) + "\">");
		}
	}
	
    

	/**
	 * Init method is used to fill the <OBJECT>, <PARAM> and <EMBED> attributes of the HTML string
	 * 
	 * 
	 */
	public abstract void init();
    
    /**
     * Returns the start opening tag that defines the object. 
     * 
     * @return
     */
    public StringBuffer getStartHtml() 
    {
    	// LinkedFile and EmbeddedImage build their own markup, so they are sent to their own
    	// getHtml. A plain virtual call would reach the same overrides.
    	if( this instanceof LinkedFile)
    	{
    		return ((LinkedFile)this).getHtml();
    	}
    	else if(this instanceof EmbeddedImage )
    	{
    		return((EmbeddedImage)this).getHtml();
    	}
    	else
    	{
    		return getHtml();
    	}
    }
    
    
    /**
     * This method byepasses start and getting the full html
     * @return
     */
	 public StringBuffer getHtml() 
     {			
         if(!isInit)
         {
             init();
         }
         
         boolean isObject = false;
         
         // A subclass that fills only _emb gets a bare EMBED tag; when _obj is also filled, the
         // EMBED is nested inside OBJECT as a fallback.
         if(_obj.size() > 0 )
         {
             isObject = true;
         }
         
         boolean isEmbed = false;
         
         if(_emb.size() > 0 )
         {
             isEmbed = true;
         }
         
        if(isObject) 
        {
            _sb.append( "<OBJECT ");            
          
            // HashMap order is unspecified, so the order of attributes and parameters in the
            // output can vary.
            Iterator<String> iObj = _obj.keySet().iterator();
            while (iObj.hasNext())
            {   
                String key = iObj.next();
                String value = _obj.get(key);
                add(key,value);
            }        
              
            _sb.append(">");
    
          
            Iterator<String> iParam = _param.keySet().iterator();
            while (iParam.hasNext())
            {
                String key = iParam.next();
                String value = _param.get(key);
                addParam(key,value);
            }  
        }
          
          
        
        if(isEmbed) 
        {
            _sb.append( "<EMBED ");            
          
            Iterator<String> iEmb = _emb.keySet().iterator();
            while (iEmb.hasNext())
            {   
                String key = iEmb.next();
                String value = _emb.get(key);
                add(key,value);
                
            } 
            // The closing tags are emitted here, so getEndHtml has nothing left to return.
            _sb.append("></EMBED>");    
        }  
          
        if(isObject) 
        {    
          _sb.append("</OBJECT>");
        }
        // The same buffer is returned and reused, so calling this again appends a second copy of
        // the markup.
        return _sb;
     }
	     
	/**
     * Returns the end closing tag that defines the object. 
     * @return always null
     */
    public StringBuffer getEndHtml() 
    {
    	return null;
    }

    /**
     * @param strBool "true" or "false"
     * @return "1" if strBool == true, otherwise "0"
     */
    protected String tfToIntString(String strBool) {
        // The match is case-sensitive: "TRUE" gives "0", although the setters already normalize
        // their values to lowercase.
        if ("true".equals(strBool)) {
            return "1";
        }
        return "0";
    }
}
