/*
 * Replacement backend, bank area.
 */
package backend;

class Bank {

    static void register(Backend b) {
    }
}
