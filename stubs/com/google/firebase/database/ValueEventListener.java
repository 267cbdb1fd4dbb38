// Stand-in for the Firebase realtime database client and its server, which no registry here
// serves: a small in-memory database (see FirebaseDatabase).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError error);
}
