package Sav.Z;

/**
 * A concept element of a table row, as Table declares it.
 */
class ConceptElem {
}
