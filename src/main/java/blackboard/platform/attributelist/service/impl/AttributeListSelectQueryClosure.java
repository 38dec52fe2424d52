/*
 * Declares an empty package-private class with no members or behavior.
 */
package blackboard.platform.attributelist.service.impl;

class AttributeListSelectQueryClosure
{
}
