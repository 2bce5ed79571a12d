package com.seltetor.now.android.repositories.godzillarepo;

import com.seltetor.now.android.repositories.godzillarepo.model.GodzillaStatus;

import kotlin.d0.d_2;

public interface GodzillaStatusSource {
    /**
     * The return type is Object, so the status type appears only in the continuation parameter's
     * bound.
     */
    Object fetchGodzillaStatus(d_2<? super GodzillaStatus> continuation);
}
