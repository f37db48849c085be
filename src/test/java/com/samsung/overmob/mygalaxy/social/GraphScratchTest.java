package com.samsung.overmob.mygalaxy.social;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.samsung.overmob.mygalaxy.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SocialLoginTest.ShadowGraphRequest.class, instrumentedPackages = "com.facebook")
public class GraphScratchTest {
    @Test
    public void me() throws Exception {
        TestSupport.startStubs();
        AccessToken t = new AccessToken("EAAx", "000000000000000", "1", null, null, null, null, null, null);
        GraphResponse r = GraphRequest.newMeRequest(t, null).executeAndWait();
        System.out.println("RESP " + r);
        if (r.getError() != null && r.getError().getException() != null) r.getError().getException().printStackTrace(System.out);
    }
}
