// Stand-in for the Nanigans SDK's event parameter: a name and its value.
package com.nanigans.android.sdk;

public class NanigansEventParameter {
    private final String name;
    private final Object value;

    public NanigansEventParameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
