/*
 * Replacement backend, competitions area.
 */
package backend;

class Competitions {

    static void register(Backend b) {
    }
}
