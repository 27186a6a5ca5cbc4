/*
 * Replacement backend, profile area.
 */
package backend;

class Profile {

    static void register(Backend b) {
    }
}
