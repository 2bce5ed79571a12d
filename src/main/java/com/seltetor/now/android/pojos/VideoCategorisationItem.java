/*
 * Serializable category of a video. Its id and name are final and set by the constructor, while
 * the subcategory id and name are set later.
 */
package com.seltetor.now.android.pojos;

import java.io.Serializable;

public class VideoCategorisationItem implements Serializable {
    private final String categoryId;
    private final String categoryName;
    /**
     * Both stay null until their setters run, so getSubCategoryName is null for an item whose
     * subcategory was never set.
     */
    private String subCategoryId;
    private String subCategoryName;

    public VideoCategorisationItem(String categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }
}
