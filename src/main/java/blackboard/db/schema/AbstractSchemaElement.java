/*
 * Base for schema elements: stores a comment, set directly or parsed from an XML element, and
 * subclasses name their XML element.
 */
package blackboard.db.schema;

import org.w3c.dom.Element;

public abstract class AbstractSchemaElement
{
    protected String _comment;

    public String getComment()
    {
        return _comment;
    }

    public void setComment(String comment)
    {
        _comment = comment;
    }

    public void setComment(Element element)
    {
        // Routes through the String overload, so a subclass override of that overload also
        // receives parsed comments.
        setComment(SchemaCommentParser.getInstance().parse(element));
    }

    public abstract String getElementName();
}
