package com.seltetor.now.android.model.autoplaynextepisode

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Body of getEditorialsForItem for the "try this" row; nothing of it is read yet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class TryThisEditorialsModel
