/*
 * Adds no members to ContentSource; it only gives attachment sources their own type.
 */
package RenvaLin;

public interface AttachmentSource extends ContentSource {

}
