package RenvaLin;

/**
 * <p>TelemetryWrapper class.</p>
 *
 */
class TelemetryWrapper extends RowWrapper {

    protected Capabilities connection;
    protected TelemetryCollector telemetry;
    protected boolean telemetryDisabled;

    /**
     * <p>Constructor for TelemetryWrapper.</p>
     *
     * @param connection a {@link Capabilities} object.
     * @param row a {@link EvalRow} object.
     * @param telemetry the telemetry collector, may be null.
     */
    protected TelemetryWrapper(Capabilities connection, EvalRow row, TelemetryCollector telemetry) {
        super(row);
        this.connection = connection;
        this.telemetry = telemetry;
        // DisableTelemetry is read once here; later changes to the setting are not seen.
        this.telemetryDisabled = connection.getBoolean("DisableTelemetry", false);
    }

        /**
     * <p>next.</p>
     *
     * @return a boolean.
     * @throws Exception if any.
     */
    @Override
    public boolean next() throws Exception {
        boolean result = super.next();
        if (result) {
            // One record per row actually returned. A false from next records nothing, and so does
            // a null or disabled collector.
            if (telemetry != null && !telemetryDisabled)
                telemetry.record(connection, 3, 1);
        }

        return result;
    }

        /**
     * <p>close.</p>
     *
     * @throws Exception if any.
     */
    @Override
    public void close() throws Exception {
        super.close();
        // References are dropped after close, so later telemetry is skipped by the null check.
        connection = null;
        telemetry = null;
    }

}
