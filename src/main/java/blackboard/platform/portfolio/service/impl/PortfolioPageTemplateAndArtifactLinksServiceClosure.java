/*
 * Declares an empty package-private class with no fields or methods.
 */
package blackboard.platform.portfolio.service.impl;

class PortfolioPageTemplateAndArtifactLinksServiceClosure
{
}
