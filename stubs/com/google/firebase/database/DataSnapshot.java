/*
 * Stand-in for a Firebase Realtime Database snapshot (the server is not here): a copy of one node
 * of the in-memory tree.
 */
package com.google.firebase.database;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final JsonElement value;

    DataSnapshot(String key, JsonElement value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value != null && value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> child : value.getAsJsonObject().entrySet()) {
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    public boolean hasChildren() {
        return getChildren().iterator().hasNext();
    }

    public <T> T getValue(Class<T> valueType) {
        // Gson rebuilds the value from fields, unlike Firebase, which maps bean getters, setters
        // and public fields.
        return value == null ? null : DatabaseReference.gson.fromJson(value, valueType);
    }
}
