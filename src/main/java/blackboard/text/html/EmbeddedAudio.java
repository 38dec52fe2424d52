package blackboard.text.html;

import blackboard.text.Renderer;

/**
 * Inserts HTML including an <EMBED> tag to render an audio file.
 */
public class EmbeddedAudio extends EmbeddedObject implements Renderer
{   
   
    /**
     * Builds the EMBED attributes for the audio player.
     */
    public void init()
    {        
        String controls = "true";
        // The caller can pass "none" or "false"; any other value, including null, leaves the
        // controller shown.
        if ("none".equals(_isShowControls) || "false".equals(_isShowControls))
        {
            controls = "false";  
        }  
        
        _emb.put("TYPE", "audio/x-wav");
        _emb.put("NAME", "AOIAudioEmbed");
        _emb.put("WIDTH", _width);
        _emb.put("HEIGHT", _height);
        _emb.put("SRC", _src);
        _emb.put("CONTROLLER", controls);        
        _emb.put("LOOP", _isLoop);
        _emb.put("AUTOPLAY", _isAutoStart);
        _emb.put("alt", _alt );
        // Marks the maps as filled so that getHtml does not call init again and duplicate the
        // attributes.
        isInit = true;        
    }  
}
