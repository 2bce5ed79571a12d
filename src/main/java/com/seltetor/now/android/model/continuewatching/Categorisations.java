/*
 * Jackson target for a video's category: its id, name and subcategory name, each a string that
 * stays null when its key is missing, with unknown keys ignored.
 */
package com.seltetor.now.android.model.continuewatching;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A category and subcategory of a video.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Categorisations {
    @JsonProperty("categoryId")
    private String categoryId;
    @JsonProperty("categoryName")
    private String categoryName;
    @JsonProperty("subCategoryName")
    private String subCategoryName;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }
}
