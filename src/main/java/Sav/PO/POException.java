/*
 * Unchecked exception for bad marks, object names and unnamed classes.
 */
package Sav.PO;

class POException extends RuntimeException {
  POException () {
  }

  POException (String message) {
    super (message);
  }
}
