package adsdk.internal.core;

import com.velmenix.pulse.j_2;
import com.velmenix.pulse.l_2;
import com.velmenix.pulse.o;

public class SessionResponseHandler implements l_2.d_2 {

    public final DistributorSession owner;
    public final com.velmenix.pulse.d_2.b_2 callback;
    public final boolean enableExtension;

    public SessionResponseHandler(DistributorSession owner, com.velmenix.pulse.d_2.b_2 callback, boolean enableExtension) {
        super();
        this.owner = owner;
        this.callback = callback;
        this.enableExtension = enableExtension;
    }

    @Override
    public void a(j_2 error) {
        callback.a(error);
    }

    /**
     * On a parse failure the error goes to both the owner's dispatcher and the callback, and no
     * chain is created.
     */
    @Override
    public void b(String body) {
        VastAdParser parser = new VastAdParser();
        AdResponse session = null;
        try {
            session = parser.parseSession(body);
        } catch (SessionException e) {
            owner.b.a(new o(o.b_2.SESSION, ((o.a) null).INVALID_RESPONSE, e.error));
            callback.a(e.error);
            return;
        }

        // From here on, owner.a() forwards errors to this chain instead of its superclass.
        owner.session = new WrapperChain(session, callback, owner.b, enableExtension);
    }

}
