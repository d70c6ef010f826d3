/*
 * Handles a field-list request. It logs the request, then checks the session user's privilege
 * against the current database. It returns either an access-denied error or a response listing the
 * requested table's fields.
 */
package RenvaLin;

/**
 * COM_FIELD_LIST message implementation.
 *
 */
final class FieldListCommand extends CommandHandler {

  public FieldListCommand(AbstractSequencedSource src, ServerSession server) {
    super(src, server);
  }

  @Override
  public Response2 execute(
      CommandPacket p) throws Exception {
    logger.log(
          2,
        session.getSessionId(),
        CommandPacket.nameOf(p.getCommand()) + " " + p.getText());

    // With no database selected, both the privilege check and the table lookup use
    // INFORMATION_SCHEMA.
    String defaultDb = "INFORMATION_SCHEMA";
    if (session.getState().database != null) {
      defaultDb = session.getState().database.getName();
    }

    String strippedStmt = p.getText();
    CommandInfo ce = new CommandInfo(
        "COM_FIELD_LIST " + p.getText(),
        CommandType2.COM_FIELD_LIST);

    // Permissions are checked against the session's current database
    SecurityChecker checker =
        SecurityChecker.create(
            session.getServer().accessControl,
            session.getServer().accessControl.forDatabase(defaultDb));

    // When access is denied, the message nests the permission detail inside the access-denied text
    // and is logged at level 0 before the error response is returned.
    if (!checker.isAllowed(session.getState().user.getName(), ce.getPrivilege())) {
      String msg = Messages.format(
          "Access denied for user \'{0}\'@\'{1}\'. {2}",
          new Object[] {
            session.getState().user.getName(),
            session.getState().user.getHost(),
            Messages.format(
                "The user {0} does not have the permission for {1}",
                new Object[]{
                  session.getState().user.getName(),
                  ce.getName()})});
      
      logger.log(
        0,
        session.getSessionId(),
        msg);
      return new ErrorResponse(session, SqlError.ACCESS_DENIED.withMessage(msg));
    } else {
      FieldListBuilder rd = new FieldListBuilder(session);
      rd.setDatabase(defaultDb);
      // The packet text is used as the table name, and every table of the database is passed
      // through null filters on getTables.
      rd.setTable(strippedStmt);
      rd.setTables(session.getMetadata()
          .getDatabase(defaultDb).metadata.getTables(null, null, null));
      return new FieldListResponse(session, (FieldListResult) rd.build());
    }
  }
}
