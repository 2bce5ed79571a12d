package com.seltetor.now.android.model.continuewatching;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Answer to removing a continue-watching entry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeleteContinueWatchingItem {
}
