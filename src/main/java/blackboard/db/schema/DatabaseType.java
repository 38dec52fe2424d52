/*
 * Turns text or an XML element's availability attribute into the database types it lists.
 */
package blackboard.db.schema;

import org.w3c.dom.Element;

public enum DatabaseType {
  Oracle, SqlServer;

  public static final DatabaseType[] fromString(String value) {
    String[] strTypes = value.split(",");
    DatabaseType[] types = new DatabaseType[strTypes.length];

    for (int i = 0; i < strTypes.length; i++) {
      // Names are trimmed but case-sensitive, and valueOf throws IllegalArgumentException on an
      // unknown name; "Oracle, SqlServer" yields both types.
      types[i] = DatabaseType.valueOf(strTypes[i].trim());
    }

    return types;
  }

  protected static DatabaseType[] parse(Element element) {
    if (element.hasAttribute(XML_AVAILABILITY)) {
      String availability = element.getAttribute(XML_AVAILABILITY);
      return fromString(availability);
    } else {
      // With no availability attribute, every type applies.
      return DatabaseType.values();
    }
  }

  private static final String XML_AVAILABILITY = "availability";
}
