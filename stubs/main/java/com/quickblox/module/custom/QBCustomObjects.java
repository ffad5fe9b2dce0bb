/*
 * Each call passes its callback the LocalServer's answer through LocalServer.reply; getObjects is
 * the only one that forwards a caller context, and the rest pass null.
 */
package com.quickblox.module.custom;

import com.quickblox.core.QBCallback;
import com.quickblox.internal.core.LocalServer;
import com.quickblox.internal.core.helper.StringifyArrayList;
import com.quickblox.internal.module.custom.request.QBCustomObjectRequestBuilder;
import com.quickblox.module.custom.model.QBCustomObject;

/**
 * Stand-in for the QuickBlox 1.x SDK's custom objects API, answered by the in-memory LocalServer.
 * Results carry copies, so an object changes on the server only through updateObject.
 */
public class QBCustomObjects {

    public static void createObject(QBCustomObject customObject, QBCallback callback) {
        LocalServer.reply(callback, null, LocalServer.createObject(customObject));
    }

    public static void updateObject(QBCustomObject customObject, QBCallback callback) {
        LocalServer.reply(callback, null, LocalServer.updateObject(customObject));
    }

    public static void getObject(String className, String customObjectId, QBCallback callback) {
        LocalServer.reply(callback, null, LocalServer.getObject(className, customObjectId));
    }

    public static void getObjects(String className, QBCustomObjectRequestBuilder builder, QBCallback callback, Object context) {
        LocalServer.reply(callback, context, LocalServer.getObjects(className, builder));
    }

    public static void deleteObject(QBCustomObject customObject, QBCallback callback) {
        LocalServer.reply(callback, null, LocalServer.deleteObject(customObject.getClassName(), customObject.getCustomObjectId()));
    }

    public static void deleteObjects(String className, StringifyArrayList<String> customObjectIds, QBCallback callback) {
        LocalServer.reply(callback, null, LocalServer.deleteObjects(className, customObjectIds));
    }
}
