// Stand-in for the phone sign-in service (not served): the result of a successful sign-in.
package com.google.firebase.auth;

public interface AuthResult {
}
