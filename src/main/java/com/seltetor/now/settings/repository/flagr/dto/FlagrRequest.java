/*
 * Request body for the flag configs call, carrying an entity id and an entity context. Fields
 * never set stay null and are left out of the JSON because of NON_NULL.
 */
package com.seltetor.now.settings.repository.flagr.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FlagrRequest {

    @JsonProperty("entityContext")
    private EntityContext entityContext;

    @JsonProperty("entityID")
    private String entityID;

    public void setEntityContext(EntityContext entityContext) {
        this.entityContext = entityContext;
    }

    /**
     * The JSON key stays "entityID", fixed by the field's annotation, despite this setter's name.
     */
    public void setEntityId(String entityId) {
        this.entityID = entityId;
    }
}
