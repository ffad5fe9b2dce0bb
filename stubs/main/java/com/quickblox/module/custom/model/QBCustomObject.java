package com.quickblox.module.custom.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the QuickBlox 1.x SDK's custom object: a record of a class, with an id and dates
 * given by the server and a map of fields (values: strings, numbers, booleans or lists of them).
 */
public class QBCustomObject {

    private String className;
    private String customObjectId;
    private Date createdAt;
    private Date updatedAt;
    private HashMap<String, Object> fields = new HashMap<String, Object>();

    public QBCustomObject() {
    }

    public QBCustomObject(String className) {
        this.className = className;
    }

    public QBCustomObject(String className, String customObjectId) {
        this.className = className;
        this.customObjectId = customObjectId;
    }

    /**
     * A copy whose field map and list values are its own, so changing one leaves the other as it is.
     */
    public QBCustomObject(QBCustomObject other) {
        this(other.className, other.customObjectId);
        createdAt = other.createdAt;
        updatedAt = other.updatedAt;
        putAll(other.fields);
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getCustomObjectId() {
        return customObjectId;
    }

    public void setCustomObjectId(String customObjectId) {
        this.customObjectId = customObjectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public HashMap<String, Object> getFields() {
        return fields;
    }

    public void put(String field, Object value) {
        fields.put(field, value instanceof Collection ? new ArrayList<Object>((Collection<?>) value) : value);
    }

    public void putAll(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public String toString() {
        return "QBCustomObject " + className + " " + customObjectId + " " + fields;
    }
}
