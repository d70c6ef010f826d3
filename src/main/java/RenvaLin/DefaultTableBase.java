/*
 * Declares a package-private subclass of SubjectPublicKeyInfo with no added members.
 */
package RenvaLin;

class DefaultTableBase extends SubjectPublicKeyInfo {
}
