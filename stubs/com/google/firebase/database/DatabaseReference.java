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

public class DatabaseReference extends Query {

    static final Gson gson = new Gson();
    private static long pushCount;

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path.isEmpty() ? name : path + "/" + name);
    }

    //a new child key, unique in the process and in order of creation
    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            // Keys here are a dash and a 16-digit process-wide counter, unlike Firebase, whose
            // push IDs are 20 characters built from the time and random characters.
            return child(String.format("-%016d", ++pushCount));
        }
    }

    public String getKey() {
        return Key();
    }

    public Task<Void> setValue(Object value) {
        synchronized (database) {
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
            // Storing null writes a JSON null under the key, unlike Firebase, where setValue(null)
            // deletes the node.
            parent.add(parts[parts.length - 1], gson.toJsonTree(value));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        synchronized (database) {
            int slash = path.lastIndexOf('/');
            JsonElement parent = slash < 0 ? database.root : new DatabaseReference(database, path.substring(0, slash)).Find();
            if (parent != null && parent.isJsonObject()) {
                parent.getAsJsonObject().remove(path.substring(slash + 1));
            }
        }
        return Tasks.forResult(null);
    }
}
