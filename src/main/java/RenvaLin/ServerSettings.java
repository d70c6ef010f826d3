package RenvaLin;

/** The names of the settings of the MySQL-protocol server (ProtocolOptions holds their values). */
interface ServerSettings {
  /** The payload size at which a row continues in the next packet. */
  String PACKET_SIZE = "PacketSize";
  /** The largest packet a client may send (max_allowed_packet). */
  String MAX_PACKET = "MaxAllowedPacket";
  /** The most bytes of COM_STMT_SEND_LONG_DATA a parameter keeps. */
  String LONG_DATA_SIZE = "LongDataSize";
  /** The version the server reports in its handshake and as @@version. */
  String SERVER_VERSION = "ServerVersion";
  /** The length reported for text columns whose length is not known. */
  String DEFAULT_COLUMN_LENGTH = "DefaultColumnLength";
  /** The name of the database the served workbook is (by default the workbook's file name). */
  String DATABASE = "Database";
  /** What the server logs: 0 errors, 1 warnings, 2 commands, 3 details; -1 nothing. */
  String VERBOSITY = "Verbosity";
}
