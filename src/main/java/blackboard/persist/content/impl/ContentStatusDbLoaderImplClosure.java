/*
 * Declares an empty package-private class with no members.
 */
package blackboard.persist.content.impl;

class ContentStatusDbLoaderImplClosure {}
