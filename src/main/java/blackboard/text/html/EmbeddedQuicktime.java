/*
 * Describes a QuickTime movie as a lone EMBED tag: init fills only the EMBED map, so the base
 * getHtml writes no OBJECT wrapper.
 */
package blackboard.text.html;

import blackboard.text.Renderer;

/**
 * Inserts HTML including an <EMBED> tag to render a QuickTime movie
 */
public class EmbeddedQuicktime extends EmbeddedObject implements Renderer
{   
    
    
    /**
     * Defaults
     *
     */
    public EmbeddedQuicktime()
    {
        // Both sides default to 100 until setWidth or setHeight supplies a non-empty value.
        _width = DIM;
        _height = DIM;
    }
        
    /**
     * Init the render string
     */
    
    public void init()
    {        
        String controls = "true";
        // Only "none" or "false" hide the controller; an unset (null) value keeps it shown.
        if ("none".equals(_isShowControls) || "false".equals(_isShowControls))
        {
            controls = "false";  
        }  
        
        _emb.put(  "TYPE", "video/quicktime");
        _emb.put( "NAME", "AOIQTEmbed");
        _emb.put(  "WIDTH", _width);
        _emb.put(  "HEIGHT", _height);
        _emb.put(  "SRC", _src);
        _emb.put(  "CONTROLLER", controls);        
        _emb.put(  "LOOP", _isLoop);
        _emb.put(  "AUTOPLAY", _isAutoStart);
        _emb.put(  "alt", _alt );
        isInit = true;        
    }  
}
