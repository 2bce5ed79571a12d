package com.seltetor.now.android.pojos.rest.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the catalogue: its items, where the page stands in the whole, and the
 * subsections offered beside it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogListDto {
    @JsonProperty("total")
    private Integer total;
    @JsonProperty("page")
    private Integer page;
    @JsonProperty("pageSize")
    private Integer pageSize;
    @JsonProperty("items")
    private List<CatalogItemDto> items = new ArrayList<>();
    @JsonProperty("subsections")
    private List<SubsectionDto> subsectionDtos;

    public Integer getTotal() {
        return total;
    }

    public Integer getPage() {
        return page;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public List<CatalogItemDto> getItems() {
        return items;
    }

    public List<SubsectionDto> getSubsectionDtos() {
        return subsectionDtos;
    }

    /**
     * A named group of subsections (e.g. genres) offered beside the page.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SubsectionDto {
        @JsonProperty("name")
        private String name;
        @JsonProperty("items")
        private List<SubsectionItemDto> items = new ArrayList<>();

        public String getName() {
            return name;
        }

        public List<SubsectionItemDto> getItems() {
            return items;
        }
    }

    /**
     * One subsection: its name, its catalogue endpoint and whether it is the one shown.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SubsectionItemDto {
        @JsonProperty("active")
        private Boolean active;
        @JsonProperty("endpoint")
        private String endpoint;
        @JsonProperty("name")
        private String name;

        public Boolean getActive() {
            return active;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public String getName() {
            return name;
        }
    }
}
