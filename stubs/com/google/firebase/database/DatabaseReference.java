/*
 * Stand-in for a Firebase Realtime Database reference (the server is not here): a path in the
 * in-memory tree of FirebaseDatabase. Writes complete at once.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

public class DatabaseReference extends Query {

    static final Gson gson = new Gson();
    private static long lastPushTime;
    private static int pushCount;

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path.replaceAll("^/+|/+$", ""), null, null);
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path.isEmpty() ? name : path + "/" + name);
    }

    //a new child key, in order of creation and unique
    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            long now = System.currentTimeMillis();
            pushCount = now == lastPushTime ? pushCount + 1 : 0;
            lastPushTime = now;
            String key = String.format("-%013d%04d%s", now, pushCount, UUID.randomUUID().toString().substring(0, 8));
            return child(key);
        }
    }

    public String getKey() {
        return Key();
    }

    public Task<Void> setValue(Object value) {
        synchronized (database) {
            if (value == null) {
                Remove();
            } else {
                JsonObject parent = database.root;
                String[] parts = path.split("/");
                for (int i = 0; i < parts.length - 1; i++) {
                    JsonElement next = parent.get(parts[i]);
                    if (next == null || !next.isJsonObject()) {
                        next = new JsonObject();
                        parent.add(parts[i], next);
                    }
                    parent = next.getAsJsonObject();
                }
                parent.add(parts[parts.length - 1], gson.toJsonTree(value));
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        synchronized (database) {
            Remove();
        }
        return Tasks.forResult(null);
    }

    private void Remove() {
        int slash = path.lastIndexOf('/');
        JsonElement parent = slash < 0 ? database.root : new DatabaseReference(database, path.substring(0, slash)).Find();
        if (parent != null && parent.isJsonObject()) {
            parent.getAsJsonObject().remove(path.substring(slash + 1));
        }
    }
}
