/*
 * Supplies a fixed embedded-file strategy: cannotSaveToCs always returns false, and the target
 * folder is always the directory string given to the constructor, kept as passed.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.platform.contentsystem.service.SaveEmbeddedFilesStrategy;

public class ArtifactSaveEmbeddedFilesStrategy implements SaveEmbeddedFilesStrategy
{
    private String _embeddedFileDirectory;
    
    public ArtifactSaveEmbeddedFilesStrategy(String embeddedFileDirectory)
    {
        _embeddedFileDirectory = embeddedFileDirectory;
    }
    
    public boolean cannotSaveToCs()
    {
        return false;
    }
    
    public String getTargetContentSystemFolder()
    {
        return _embeddedFileDirectory;
    }
}
