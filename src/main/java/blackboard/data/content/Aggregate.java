package blackboard.data.content;

/**
 * A folder that aggregates content items.
 */
public interface Aggregate extends Folder
{
    /**
     * Indicates if this aggregate will store content of data type type 
     * @param type The data type of the content to check if the aggregate can store or not.
     * @return true if the aggregate accept the type of content, false if not.
     * @see blackboard.data.Data#getDataType()
     */
    public boolean acceptsType(String type);
    
    /**
     * Remove a content item from this aggregate.
     * @param content The content item to remove
     */
    public void remove(Content content);
    
    /**
     * The contents inside of this aggregate
     * @return the sequence of contents.
     */
    public Sequence getSequence();
}
