/*
 * Stand-in for a Firebase Realtime Database query (the server is not here): the children of a
 * path, optionally only those whose field equals a value. Listeners are answered at once.
 */
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class Query {

    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final String equalTo;

    Query(FirebaseDatabase database, String path, String orderBy, String equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    /**
     * Only the field is recorded, and children are never sorted by it, unlike Firebase.
     */
    public Query orderByChild(String field) {
        return new Query(database, path, field, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        JsonElement value;
        synchronized (database) {
            value = Find();
            if (value != null) {
                value = value.deepCopy();
            }
        }
        if (equalTo != null && value != null && value.isJsonObject()) {
            JsonObject selected = new JsonObject();
            for (Map.Entry<String, JsonElement> child : value.getAsJsonObject().entrySet()) {
                JsonElement field = child.getValue().isJsonObject() ? child.getValue().getAsJsonObject().get(orderBy) : null;
                // Numbers and booleans compared as text match here, unlike Firebase, where equalTo
                // with a string matches only string values.
                if (field != null && field.isJsonPrimitive() && equalTo.equals(field.getAsString())) {
                    selected.add(child.getKey(), child.getValue());
                }
            }
            value = selected;
        }
        // onCancelled is never called here, while Firebase calls it when a read is refused.
        listener.onDataChange(new DataSnapshot(Key(), value));
    }

    String Key() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    JsonElement Find() {
        JsonElement node = database.root;
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (node == null || !node.isJsonObject()) {
                return null;
            }
            node = node.getAsJsonObject().get(part);
        }
        return node;
    }
}
