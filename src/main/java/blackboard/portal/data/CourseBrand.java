/*
 * Annotation-mapped row of the course_brands table that holds image settings. There are six
 * images: main, second and navigation under the course_ prefix, and the same three under the org_
 * prefix. Each image has three columns (source, link and name), which gives eighteen String fields
 * with plain getters and setters. Unlike the BbObject classes in this package, the values are held
 * in ordinary fields tied to columns by @Column rather than in an attribute map. Every field
 * starts as an empty string, so a new object returns "" from each getter until a setter runs.
 */
package blackboard.portal.data;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

import java.io.Serializable;

@Table(value = "course_brands")
public class CourseBrand extends AbstractIdentifiable implements Serializable {

    /**
     * The data type that represents this data.
     */
    public static final DataType DATA_TYPE = new DataType(CourseBrand.class);
    
    /**
     * Columns for the course's main image. The same src, link and name triple repeats for image 2
     * and for the nav image.
     */
    @Column(value = "course_image_main_src", multiByte = true)
    private String courseImageMainSrc = "";
    
    @Column(value = "course_image_main_link", multiByte = true)
    private String courseImageMainLink = "";
    
    @Column(value = "course_image_main_name", multiByte = true)
    private String courseImageMainName = "";
    
    /**
     * Second course image, following the same triple pattern.
     */
    @Column(value = "course_image_2_src", multiByte = true)
    private String courseImage2Src = "";

    @Column(value = "course_image_2_link", multiByte = true)
    private String courseImage2Link = "";
    
    @Column(value = "course_image_2_name", multiByte = true)
    private String courseImage2Name = "";
    
    /**
     * The course nav triple is also carried by CourseBranding, but there it lives in attributes
     * rather than mapped fields.
     */
    @Column(value = "course_image_nav_src", multiByte = true)
    private String courseImageNavSrc = "";

    @Column(value = "course_image_nav_link", multiByte = true)
    private String courseImageNavLink = "";
    
    @Column(value = "course_image_nav_name", multiByte = true)
    private String courseImageNavName = "";
    
    /**
     * The org_ columns repeat the course_ layout with the same three images and the same three
     * parts.
     */
    @Column(value = "org_image_main_src", multiByte = true)
    private String orgImageMainSrc = "";
    
    @Column(value = "org_image_main_link", multiByte = true)
    private String orgImageMainLink = "";
    
    @Column(value = "org_image_main_name", multiByte = true)
    private String orgImageMainName = "";
    
    @Column(value = "org_image_2_src", multiByte = true)
    private String orgImage2Src = "";

    @Column(value = "org_image_2_link", multiByte = true)
    private String orgImage2Link = "";
    
    @Column(value = "org_image_2_name", multiByte = true)
    private String orgImage2Name = "";
    
    @Column(value = "org_image_nav_src", multiByte = true)
    private String orgImageNavSrc = "";

    @Column(value = "org_image_nav_link", multiByte = true)
    private String orgImageNavLink = "";
    
    @Column(value = "org_image_nav_name", multiByte = true)
    private String orgImageNavName = ""; 

    /**
     * Getters return the stored value unchanged, and setters store whatever they are given. A null
     * set here replaces the "" default.
     */
    public String getCourseImageMainSrc() {
        return courseImageMainSrc;
    }

    public void setCourseImageMainSrc(String courseImageMainSrc) {
        this.courseImageMainSrc = courseImageMainSrc;
    }

    public String getCourseImageMainLink() {
        return courseImageMainLink;
    }

    public void setCourseImageMainLink(String courseImageMainLink) {
        this.courseImageMainLink = courseImageMainLink;
    }

    public String getCourseImageMainName() {
        return courseImageMainName;
    }

    public void setCourseImageMainName(String courseImageMainName) {
        this.courseImageMainName = courseImageMainName;
    }

    public String getCourseImage2Src() {
        return courseImage2Src;
    }

    public void setCourseImage2Src(String courseImage2Src) {
        this.courseImage2Src = courseImage2Src;
    }

    public String getCourseImage2Link() {
        return courseImage2Link;
    }

    public void setCourseImage2Link(String courseImage2Link) {
        this.courseImage2Link = courseImage2Link;
    }

    public String getCourseImage2Name() {
        return courseImage2Name;
    }

    public void setCourseImage2Name(String courseImage2Name) {
        this.courseImage2Name = courseImage2Name;
    }

    public String getCourseImageNavSrc() {
        return courseImageNavSrc;
    }

    public void setCourseImageNavSrc(String courseImageNavSrc) {
        this.courseImageNavSrc = courseImageNavSrc;
    }

    public String getCourseImageNavLink() {
        return courseImageNavLink;
    }

    public void setCourseImageNavLink(String courseImageNavLink) {
        this.courseImageNavLink = courseImageNavLink;
    }

    public String getCourseImageNavName() {
        return courseImageNavName;
    }

    public void setCourseImageNavName(String courseImageNavName) {
        this.courseImageNavName = courseImageNavName;
    }

    /**
     * Accessors for the org_ fields mirror the course_ ones one for one.
     */
    public String getOrgImageMainSrc() {
        return orgImageMainSrc;
    }

    public void setOrgImageMainSrc(String orgImageMainSrc) {
        this.orgImageMainSrc = orgImageMainSrc;
    }

    public String getOrgImageMainLink() {
        return orgImageMainLink;
    }

    public void setOrgImageMainLink(String orgImageMainLink) {
        this.orgImageMainLink = orgImageMainLink;
    }

    public String getOrgImageMainName() {
        return orgImageMainName;
    }

    public void setOrgImageMainName(String orgImageMainName) {
        this.orgImageMainName = orgImageMainName;
    }

    public String getOrgImage2Src() {
        return orgImage2Src;
    }

    public void setOrgImage2Src(String orgImage2Src) {
        this.orgImage2Src = orgImage2Src;
    }

    public String getOrgImage2Link() {
        return orgImage2Link;
    }

    public void setOrgImage2Link(String orgImage2Link) {
        this.orgImage2Link = orgImage2Link;
    }

    public String getOrgImage2Name() {
        return orgImage2Name;
    }

    public void setOrgImage2Name(String orgImage2Name) {
        this.orgImage2Name = orgImage2Name;
    }

    public String getOrgImageNavSrc() {
        return orgImageNavSrc;
    }

    public void setOrgImageNavSrc(String orgImageNavSrc) {
        this.orgImageNavSrc = orgImageNavSrc;
    }

    public String getOrgImageNavLink() {
        return orgImageNavLink;
    }

    public void setOrgImageNavLink(String orgImageNavLink) {
        this.orgImageNavLink = orgImageNavLink;
    }

    public String getOrgImageNavName() {
        return orgImageNavName;
    }

    public void setOrgImageNavName(String orgImageNavName) {
        this.orgImageNavName = orgImageNavName;
    }

    /**
     * Static accessor for the DATA_TYPE constant. It returns the same object no matter which
     * instance calls it.
     */
    public static DataType getDATA_TYPE() {
        return DATA_TYPE;
    }
    
}
