package com.peldelix.sdk.UI;

/**
 * Layer options set by the game before the layer is added to an activity. Both are read when a
 * layer is created, so a later change applies from the next activity on.
 */
public class Configuration
{
    private static Configuration singleton;

    private volatile boolean useHitMask;
    private volatile boolean usePopupWindowLayer;

    public static synchronized Configuration getInstance()
    {
        if(singleton == null)
            singleton = new Configuration();

        return singleton;
    }

    private Configuration()
    {
    }

    public void setUseHitMask(boolean useHitMask)
    {
        this.useHitMask = useHitMask;
    }

    public boolean isUseHitMask()
    {
        return useHitMask;
    }

    public void setUsePopupWindowLayer(boolean usePopupWindowLayer)
    {
        this.usePopupWindowLayer = usePopupWindowLayer;
    }

    public boolean isUsePopupWindowLayer()
    {
        return usePopupWindowLayer;
    }
}
