package com.peldelix.sdk.UI.content;

import android.content.Context;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.communication.Communication;

/**
 * A login or sign-up page. It closes itself once the session holds a user, also when that
 * happened on a page pushed above it.
 */
abstract class AuthenticationForm extends ContentView {

    /**
     * True between onResume and onPause, i.e. while this page is the one on top.
     */
    private boolean active;

    AuthenticationForm(Context context) {
        super(context);
    }

    /**
     * The server answered a login or sign-up: the page closes if it gave a user, else shows the
     * server's message. A refused login (401, 412) or sign-up (412) also ends here.
     */
    void closeOrShowError(TextView error, Communication communication) {
        if (session.has(Session.Entity.Type.USER)) {
            closeIfVerified();
        } else {
            Authenticate.showError(error, Authenticate.getServerMessage(communication));
        }
    }

    /**
     * Back on top, e.g. after the Facebook or sign-up page closed, the page leaves if a user
     * logged in meanwhile.
     */
    @Override
    public void onResume() {
        active = true;
        closeIfVerified();
    }

    @Override
    public void onPause() {
        active = false;
    }

    /**
     * Posted, so a removal that is still finishing (this page being resumed by it) is over first.
     * A page that is covered waits for its next onResume.
     */
    void closeIfVerified() {
        Peldelix.getController().post(new Runnable() {
            @Override
            public void run() {
                if (active && session.has(Session.Entity.Type.USER)) {
                    active = false;
                    previous();
                }
            }
        });
    }
}
