/*
 * Package-private subclass of DefaultExtension adding no members of its own.
 */
package RenvaLin;

class BaseExtension extends DefaultExtension {}
