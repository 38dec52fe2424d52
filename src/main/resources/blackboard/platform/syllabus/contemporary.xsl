<?xml version="1.0" encoding="UTF-8"?>
<!-- Syllabus as HTML (CourseSyllabusXmlBuilder.translate and translateHeader): the main part
     (title, description, learning objectives, required materials) and the lessons. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="SYLLABUSBUILDER">
    <div class="syllabus" id="syllabus_@X@name@X@">
      <xsl:apply-templates select="MAIN"/>
      <xsl:if test="LESSON">
        <h3><xsl:value-of select="MAIN/LESSONTEXT"/></h3>
        <ol class="lessons">
          <xsl:apply-templates select="LESSON"/>
        </ol>
      </xsl:if>
    </div>
  </xsl:template>

  <xsl:template match="MAIN">
    <div class="syllabusMain">
      <h2><xsl:value-of select="TITLE"/></h2>
      <xsl:call-template name="section">
        <xsl:with-param name="heading" select="DESCTEXT"/>
        <xsl:with-param name="text" select="DESCRIPTION"/>
      </xsl:call-template>
      <xsl:call-template name="section">
        <xsl:with-param name="heading" select="LEARNTEXT"/>
        <xsl:with-param name="text" select="LEARNINGOBJECTIVES"/>
      </xsl:call-template>
      <xsl:call-template name="section">
        <xsl:with-param name="heading" select="MATERIALTEXT"/>
        <xsl:with-param name="text" select="REQUIREDMATERIALS"/>
      </xsl:call-template>
    </div>
  </xsl:template>

  <xsl:template name="section">
    <xsl:param name="heading"/>
    <xsl:param name="text"/>
    <xsl:if test="string($text)">
      <h3><xsl:value-of select="$heading"/></h3>
      <div><xsl:value-of select="$text"/></div>
    </xsl:if>
  </xsl:template>

  <xsl:template match="LESSON">
    <li>
      <h4><xsl:value-of select="LESSONTITLE"/></h4>
      <xsl:if test="string(LESSONDATE)">
        <p class="lessonDate"><xsl:value-of select="LESSONDATE"/><xsl:text> </xsl:text><xsl:value-of select="LESSONTIME"/></p>
      </xsl:if>
      <div><xsl:value-of select="DESCRIPTION"/></div>
    </li>
  </xsl:template>
</xsl:stylesheet>
