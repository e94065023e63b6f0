/*
 * Plain data holder for one class album. Its nine fields are set through the full constructor or
 * single setters and read back unchanged through matching getters. There is no validation or other
 * logic.
 */
package com.oblenix.eduapp.entity;

/**
 * - 作用　　：班级专辑
 */
public class ClassAlbum {
    private String classGuid;
    /**
     * Capitalised field names such as BookFace differ from the lowercase parameters, so these
     * assignments need no this. qualifier, while classGuid, name and prtGuid do.
     */
    private String BookFace;
    private String Content;
    private String AlbumGuid;
    /**
     * IsVisible and Limit are plain ints with no range check; any value passed in is stored as
     * given.
     */
    private int IsVisible;
    private String name;
    private String prtGuid;
    private String Title;
    private int Limit;


    /**
     * Leaves every String null and both ints 0, so callers using it must fill the fields through
     * setters.
     */
    public ClassAlbum() {
    }

    /**
     * Seven of the nine parameters are Strings, several of them adjacent, so a swapped argument
     * compiles silently. Keep the declared order.
     */
    public ClassAlbum(String classGuid, String bookFace, String content, String albumGuid, int isVisible, String name, String prtGuid, String title, int limit) {
        this.classGuid = classGuid;
        BookFace = bookFace;
        Content = content;
        AlbumGuid = albumGuid;
        IsVisible = isVisible;
        this.name = name;
        this.prtGuid = prtGuid;
        Title = title;
        Limit = limit;
    }

    public String getClassGuid() {
        return classGuid;
    }

    public void setClassGuid(String classGuid) {
        this.classGuid = classGuid;
    }

    public String getBookFace() {
        return BookFace;
    }

    public void setBookFace(String bookFace) {
        BookFace = bookFace;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getAlbumGuid() {
        return AlbumGuid;
    }

    public void setAlbumGuid(String albumGuid) {
        AlbumGuid = albumGuid;
    }

    public int getIsVisible() {
        return IsVisible;
    }

    public void setIsVisible(int isVisible) {
        IsVisible = isVisible;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrtGuid() {
        return prtGuid;
    }

    public void setPrtGuid(String prtGuid) {
        this.prtGuid = prtGuid;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getLimit() {
        return Limit;
    }

    public void setLimit(int limit) {
        Limit = limit;
    }
}
