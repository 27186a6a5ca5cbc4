/*
 * Replacement backend, orders area.
 */
package backend;

class Orders {

    static void register(Backend b) {
    }
}
