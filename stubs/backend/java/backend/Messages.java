/*
 * Replacement backend, messages area.
 */
package backend;

class Messages {

    static void register(Backend b) {
    }
}
