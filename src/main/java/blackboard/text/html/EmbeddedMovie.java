package blackboard.text.html;

import blackboard.text.Renderer;

/**
 * Inserts HTML including <OBJECT> and <EMBED> tags to render a Windows Media movie
 */
public class EmbeddedMovie extends EmbeddedObject implements Renderer
{   
    
    /**
     * Builds the OBJECT, PARAM and EMBED attributes for the media player.
     */
    public void init()
    {            
        
        _obj.put( "ID", "MediaPlayer");
        _obj.put(  "CLASSID", "clsid:6BF52A52-394A-11d3-B153-00C04F79FAA6");
        _obj.put(  "STANDBY", _bundle.getString("media.wmp.standby"));
        _obj.put(  "TYPE", "application/x-oleobject");
        _obj.put(  "WIDTH", _width);
        _obj.put(  "HEIGHT", _height);
        _obj.put( "LOOP", _isLoop);
        

        _param.put(  "URL",_src);
        _param.put(  "AutoStart", _isAutoStart);
        _param.put(  "Loop", _isLoop);
        // Repeating a large fixed number of times stands in for an endless loop.
        if ("true".equalsIgnoreCase(_isLoop))
        {
            _param.put(  "playCount", "9999");
        }
        
        _param.put(  "stretchToFit", "true");
        _param.put(  "TransparentAtStart", "false" );
        _param.put(  "ControlType", "2"  );
        // Maps "true" to "full" and "false" to "none"; other uiMode words pass through. A null
        // value drops the parameter.
        String uiMode = "false".equals(_isShowControls) ? "none"
            : "true".equals(_isShowControls) ? "full" : _isShowControls;
        _param.put(  "uiMode", uiMode); //full|mini|invisible|none
        _param.put(  "ShowDisplay", "0"  ); //Turns off the text status!
        _param.put(  "ShowStatusBar", "1" );
        _param.put(  "AutoSize", "1" );
        _param.put(  "WIDTH", _width);
        _param.put(  "HEIGHT", _height);
        
        // The EMBED fallback takes only a true or false controller, so the uiMode words "none" and
        // "false" are mapped to "false".
        String controls = "true";
        if ("none".equals(_isShowControls) || "false".equals(_isShowControls))
        {
            controls = "false";  
        }  

        _emb.put(  "TYPE", "video/mpeg");
        _emb.put(  "WIDTH", _width);
        _emb.put( "HEIGHT", _height);
        _emb.put(  "SRC", _src);
        _emb.put(  "CONTROLLER", controls);        
        _emb.put(  "LOOP", _isLoop);
        _emb.put(  "AUTOPLAY", _isAutoStart);
        _emb.put( "alt",_alt );
        isInit = true;
    }  
}
