/*
 * Communication whose URL is the fixed string given to the constructor; setMethod just passes
 * through to the base class.
 */
package com.peldelix.sdk.communication;

public class BasicCommunication extends Communication {
    private String url;

    public BasicCommunication(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public void setMethod(Method method) {
        super.setMethod(method);
    }
}
