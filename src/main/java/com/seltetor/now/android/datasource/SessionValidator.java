/*
 * Last step of the ticket-session chain. It rejects a session that fails isValidDrmSession with
 * VodAuthorisationException. Otherwise it saves the session as the ticket session under the
 * refresh token read when VodAuthorisationMapper started, and emits it.
 */
package com.seltetor.now.android.datasource;

import com.seltetor.now.android.repository.common.VodAuthorisationException;
import com.seltetor.now.android.repository.remote.json.session.DrmSessionDto;

import rx.exceptions.Exceptions;
import rx.functions.Func1;

/*package*/ class SessionValidator implements Func1 {
    final VodAuthorisationMapper mapper;
    final String refreshToken;

    SessionValidator(VodAuthorisationMapper mapper, String refreshToken) {
        this.mapper = mapper;
        this.refreshToken = refreshToken;
    }

    /**
     * Raw Func1, so the argument is cast, and anything other than a DrmSessionDto throws
     * ClassCastException.
     */
    @Override
    public DrmSessionDto call(Object sessionDto) {
        return validateSession((DrmSessionDto) sessionDto);
    }

    public DrmSessionDto validateSession(DrmSessionDto vodSession) {
        if (!vodSession.isValidDrmSession())
            throw Exceptions.propagate(new VodAuthorisationException());

        mapper.fetcher.repository.drmSessionCache.saveTicketSession(vodSession, refreshToken);
        return vodSession;
    }
}
