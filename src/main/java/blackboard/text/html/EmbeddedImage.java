package blackboard.text.html;

import blackboard.text.Renderer;
import blackboard.util.StringUtil;

import java.util.Iterator;

/**
 * Inserts HTML to render an image.
 * Accepts a src, alt tag, width, height and border.
 */


public class EmbeddedImage extends EmbeddedObject implements Renderer
{
    
    
	private String _border = "0";
	  
	
	  public void setBorder(String border)
	  {
		 // Empty values are ignored so that the border stays at the default of "0".
		 if(StringUtil.notEmpty(border)){ _border = border; }
	  }
      /**
       * Set to the default object and emded properties
       * 
       */
      public void init()
      {    
          // These keys are lowercase so they come out as valid img attributes; unset values are
          // dropped by add, except alt.
          _obj.put(  "src", _src);
          _obj.put( "alt",_alt );
          _obj.put(  "title", _alt );
          _obj.put(  "height", _height );
          _obj.put( "width", _width );
          _obj.put( "border", _border);
      }  
      
      
      /**
       * Renders the image as an <img> tag.
       */
      public StringBuffer getHtml()
      {
    	  
          // Each call appends to the shared buffer without clearing it, so a second call emits the
          // tag again. The stored attributes are overwritten, not duplicated.
          init();
          _sb.append("<img ");
          Iterator<String> iObj = _obj.keySet().iterator();
          while (iObj.hasNext())
          {                            
              String key = iObj.next();
              String value = _obj.get(key);
              add(key,value);
          }
            
          _sb.append(">");
          return _sb;
      }	  	  
}
