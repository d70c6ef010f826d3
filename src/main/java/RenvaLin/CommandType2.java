package RenvaLin;

/**
 * The commands of the MySQL client/server protocol: the command byte and the privilege the command
 * needs on the session's database (null: none). (CommandType is the unrelated DDL command kind.)
 */
enum CommandType2 {
  COM_SLEEP(0x00, null), COM_QUIT(0x01, null), COM_INIT_DB(0x02, null), COM_QUERY(0x03, null),
  COM_FIELD_LIST(0x04, PrivilegeType.Select_priv), COM_CREATE_DB(0x05, PrivilegeType.Create_priv),
  COM_DROP_DB(0x06, PrivilegeType.Drop_priv), COM_REFRESH(0x07, null), COM_SHUTDOWN(0x08, null),
  COM_STATISTICS(0x09, null), COM_PROCESS_INFO(0x0a, null), COM_CONNECT(0x0b, null), COM_PROCESS_KILL(0x0c, null),
  COM_DEBUG(0x0d, null), COM_PING(0x0e, null), COM_TIME(0x0f, null), COM_DELAYED_INSERT(0x10, null),
  COM_CHANGE_USER(0x11, null), COM_BINLOG_DUMP(0x12, null), COM_TABLE_DUMP(0x13, null), COM_CONNECT_OUT(0x14, null),
  COM_REGISTER_SLAVE(0x15, null), COM_STMT_PREPARE(0x16, null), COM_STMT_EXECUTE(0x17, null),
  COM_STMT_SEND_LONG_DATA(0x18, null), COM_STMT_CLOSE(0x19, null), COM_STMT_RESET(0x1a, null),
  COM_SET_OPTION(0x1b, null), COM_STMT_FETCH(0x1c, null), COM_DAEMON(0x1d, null), COM_BINLOG_DUMP_GTID(0x1e, null),
  COM_RESET_CONNECTION(0x1f, null);

  private final int code;
  private final PrivilegeType privilege;

  CommandType2(int code, PrivilegeType privilege) {
    this.code = code;
    this.privilege = privilege;
  }

  public int getCode() {
    return code;
  }

  public PrivilegeType getPrivilege() {
    return privilege;
  }

  /** The command of the byte, or null for an unknown one. */
  public static CommandType2 of(int code) {
    for (CommandType2 t : values()) {
      if (t.code == code) {
        return t;
      }
    }
    return null;
  }
}
