/*
 * Lists the attribute keys Cartridge stores its values under. Cartridge passes string literals
 * rather than these constants, so each constant has to equal the literal used there.
 */
package blackboard.data.course;

import blackboard.data.BbObjectDef;

public interface CartridgeDef extends BbObjectDef
{
    public static final String IDENTIFIER = "Identifier";
    public static final String PUBLISHER_NAME  = "PublisherName";
    public static final String TITLE= "Title";
    public static final String DESCRIPTION = "Description";
    public static final String TYPE = "Type";
    public static final String LICENSE_TEXT= "LicenseText";
    public static final String INSTID     = "InstId";
    public static final String ORGID      = "OrgId";
    public static final String REQUESTURL = "RequestUrl";
    public static final String SECRET = "Secret";
    public static final String SERIALNO = "SerialNo";
}
