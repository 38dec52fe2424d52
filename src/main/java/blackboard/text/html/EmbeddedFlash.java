/*
 * Describes a Flash movie as an OBJECT tag with PARAM children wrapping an EMBED tag. Base-class
 * setters and setQuality store the settings in fields; init then copies them into the three
 * attribute maps, which the base class's getHtml writes out in that nesting.
 */
package blackboard.text.html;

import blackboard.text.Renderer;

/**
 * Inserts HTML including <OBJECT> and <EMBED> tags to render a Flash Object
 */
public class EmbeddedFlash extends EmbeddedObject implements Renderer
{      
    public static final String QUALITY_0 = "low";
    public static final String QUALITY_1 = "medium";
    public static final String QUALITY_2 = "high";
    public static final String QUALITY_3 = "best";
    
    protected String _quality = null;  
  
    public EmbeddedFlash(){}
   
    
    public void setQuality(String quality)
    {
        _quality = quality;
    }
   
    
    
    /**
     * insert the HTML to participate in the render method
     * must override the method from EmbeddedObject
     */
    public void init()
    {            
        // the Flash menu is always shown
        _isShowControls = "true";
        _obj.put( "ID", "FlashPlayer");
        _obj.put(  "CLASSID", "clsid:D27CDB6E-AE6D-11cf-96B8-444553540000");
        _obj.put(  "CODEBASE", "http://download.macromedia.com/pub/shockwave/cabs/flash/swflash.cab#version=6,0,40,0");
        _obj.put(  "WIDTH", _width);
        _obj.put(  "HEIGHT", _height);


        _param.put(  "movie",_src);
        // PARAM values take 1 or 0 from tfToIntString, which gives 1 only for an exact "true"; the
        // EMBED tag below gets the raw strings, so a loop setting of "true" yields loop=1 here but
        // LOOP="true" there.
        _param.put(  "loop", tfToIntString(_isLoop));
        _param.put(  "quality", _quality);
        _param.put(  "wmode", "transparent");
        _param.put(  "play", tfToIntString(_isAutoStart));
        // Always 1, since init forced the controls value to "true" above, whatever
        // setIsShowControls was given.
        _param.put(  "menu", tfToIntString(_isShowControls));

        _emb.put(  "TYPE", "application/x-shockwave-flash");
        _emb.put(  "SRC",_src);
        _emb.put(  "WIDTH",_width);
        _emb.put(  "HEIGHT",_height);
        _emb.put(  "LOOP", _isLoop);
        _emb.put(  "PLAY", _isAutoStart);
        _emb.put(  "QUALITY",_quality);
        _emb.put(  "wmode", "transparent");
        _emb.put(  "MENU", _isShowControls);
        _emb.put(  "PLUGINSPAGE", "http://www.macromedia.com/shockwave/download/index.cgi?P1_Prod_Version=ShockwaveFlash");
        _emb.put("alt", _alt );
        isInit = true;        
       
    }
}
