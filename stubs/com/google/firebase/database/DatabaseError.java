// Stand-in for the Firebase realtime database client and its server, which no registry here
// serves. The in-memory database never refuses a listener, so it never makes one of these.
package com.google.firebase.database;

/**
 * Empty, while the real class has getCode and getMessage.
 */
public class DatabaseError {
}
