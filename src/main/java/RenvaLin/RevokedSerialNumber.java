package RenvaLin;

/**
 * The serial number (INTEGER) of a revoked certificate entry.
 */
class RevokedSerialNumber extends IntCodec {
}
