/*
 * Replacement backend, courses area.
 */
package backend;

class Courses {

    static void register(Backend b) {
    }
}
