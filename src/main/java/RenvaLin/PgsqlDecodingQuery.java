package RenvaLin;

class PgsqlDecodingQuery extends CdcQueryBase {

	public PgsqlDecodingQuery(PollManager pollManager, String targetId, ConnectionBase context) {
		super(pollManager, targetId, context);

	}

	/**
	 * Returns the query that peeks the replication slot for the changes of the table,
	 * starting at the given log sequence number when one is set.
	 */
	@Override
	protected String buildPollQuery(String slotName, QualifiedName table, String outputPlugin, String startingPoint)
			throws Exception {

		// pg_logical_slot_peek_changes reads without advancing the slot, so each poll sees changes
		// that were already returned unless the lsn filter excludes them.
		if (StringUtil.equalsIgnoreCase(outputPlugin, "test_decoding")) {

			// test_decoding prints each change as "table <name>: ...", so rows are filtered on
			// this prefix. quote_all_identifiers makes the printed name fully quoted.
			String tablePrefix = escapeLike("table " + formatTableName(table) + ": ");
			String query = null;

			if (!StringUtil.isEmpty(startingPoint)) {
				// lsn >= includes the starting change itself; the wal2json branch uses >.
				query = "SET quote_all_identifiers TO ON; select xid, data from pg_logical_slot_peek_changes('{0}', NULL, NULL) where lsn >= '{1}' and data like '{2}%' escape '!'";
				query = StringUtil.format(query,
						new String[] { quoteLiteral(slotName), quoteLiteral(startingPoint), quoteLiteral(tablePrefix) });
			} else {
				query = "SET quote_all_identifiers TO ON; select xid, data from pg_logical_slot_peek_changes('{0}', NULL, NULL) where data like '{1}%' escape '!'";
				query = StringUtil.format(query, new String[] { quoteLiteral(slotName), quoteLiteral(tablePrefix) });
			}

			return query;

		} else if (StringUtil.equalsIgnoreCase(outputPlugin, "wal2json")) {

			String query = null;

			if (!StringUtil.isEmpty(startingPoint)) {
				// add-tables limits wal2json output to this schema.table.
				query = "select xid, data from pg_logical_slot_peek_changes('{0}', NULL, NULL, 'add-tables', '{1}')"
						+ " where lsn > '{2}'";
				query = StringUtil.format(query,
						new String[] { quoteLiteral(slotName), quoteLiteral(table.getSchema() + "." + table.getTable()),
								quoteLiteral(startingPoint) });
			} else {
				query = "select xid, data from pg_logical_slot_peek_changes('{0}', NULL, NULL, 'add-tables', '{1}')";
				query = StringUtil.format(query,
						new String[] { quoteLiteral(slotName), quoteLiteral(table.getSchema() + "." + table.getTable()) });
			}

			return query;

		}

		throw new ProviderException("[PGSQL CDC]", "Unsupported decoding plugin: " + outputPlugin);

	}

	// Doubles single quotes so the value stays inside its SQL string literal.
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	// Escapes LIKE wildcards so the value is matched literally with escape '!'.
	private static String escapeLike(String value) {
		// '!' is doubled first so the escapes added for % and _ are not doubled again: "a_b%"
		// becomes "a!_b!%".
		return value.replace("!", "!!").replace("%", "!%").replace("_", "!_");
	}

}
