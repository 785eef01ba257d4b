// Stand-in for Cloud Firestore: no backend, documents are kept in memory per collection, each under a
// new random id.
package com.google.firebase.firestore;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final FirebaseApp app = FirebaseApp.getInstance();
    /** Package-visible so a test in this package can read what was stored. */
    final Map<String, CollectionReference> collections = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        // Re-initialising FirebaseApp gives a fresh instance here, and with it empty collections.
        if (instance == null || instance.app != FirebaseApp.getInstance()) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String name) {
        return collections.computeIfAbsent(name, CollectionReference::new);
    }

    public static class CollectionReference {
        private final String name;
        final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();

        CollectionReference(String name) { this.name = name; }

        public Task<DocumentReference> add(Map<String, Object> data) {
            // Ids here are 32 hex digits, unlike Firestore's 20-character auto ids.
            String id = UUID.randomUUID().toString().replace("-", "");
            documents.put(id, new TreeMap<>(data));
            Log.d("Firestore", "add " + name + "/" + id + " " + documents.get(id));
            return Tasks.forResult(new DocumentReference(id));
        }
    }

    public static class DocumentReference {
        private final String id;

        DocumentReference(String id) { this.id = id; }

        public String getId() { return id; }
    }
}
