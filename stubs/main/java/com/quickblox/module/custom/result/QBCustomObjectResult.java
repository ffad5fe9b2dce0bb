package com.quickblox.module.custom.result;

import com.quickblox.core.result.Result;
import com.quickblox.module.custom.model.QBCustomObject;

/**
 * Stand-in for the QuickBlox 1.x SDK's result of a request about one custom object.
 */
public class QBCustomObjectResult extends Result {

    private QBCustomObject customObject;

    public QBCustomObjectResult(QBCustomObject customObject) {
        this.customObject = customObject;
    }

    public QBCustomObject getCustomObject() {
        return customObject;
    }
}
