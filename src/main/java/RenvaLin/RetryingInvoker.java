/*
 * Retries a delegated call while the failure's cause chain holds a ValueMismatchException; any
 * other failure, or one carrying an AbortException, is mapped and thrown at once. Counters reset
 * on each invoke. The storage context's read position decides what happens next: once data has
 * been consumed, checkFailure stops retries except on Azure Blob storage, while progress made
 * during a failed attempt restarts the loop.
 */
package RenvaLin;

public class RetryingInvoker extends DelegatingInvoker {
    private final StorageConnection options;
    private final ConnectionBase log;
    private final StorageContext source;
    /**
     * Holds the first failure of the current retry sequence, and the exhaustion error reports this
     * one rather than the latest. A success clears it.
     */
    private Throwable lastError;
    private int attempts;
    private int delay;
    private int maxAttempts;
    /**
     * When set, waits are skipped but attempts still count.
     */
    private final boolean noSleep;

    public RetryingInvoker(FileSystemSession client, StorageConnection options, StorageContext source) throws ProviderException {
        super(client);
        this.lastError = null;
        this.options = options;
        this.log = options.getConnection();
        this.source = source;
        this.noSleep = ConfigValidator.isNoDelay(options.getContext());
    }

    /**
     * With no connection, the defaults give 4 attempts and a first wait of 2000 ms.
     */
    private void resetCounters() {
        this.attempts = 0;
        if (this.log != null) {
            this.delay = RetryPolicy.getDelay(this.log);
            this.maxAttempts = RetryPolicy.getMaxAttempts(this.log);
            return;
        }
        this.delay = 2000;
        this.maxAttempts = 4;
    }

    @Override
    public Object invoke(Object target, Object[] args) throws Throwable {
        resetCounters();
        while (true) {
            long position = this.source.getPosition();
            try {
                Object result = super.invoke(target, args);
                this.lastError = null;
                return result;
            } catch (Exception e) {
                if (StringUtil.findCause(e, AbortException.class) != null) {
                    throw ErrorMapper.toApiException(e);
                }
                Throwable cause = StringUtil.findCause(e, ValueMismatchException.class);
                if (cause == null) {
                    throw ErrorMapper.toApiException(e);
                }
                ValueMismatchException valueMismatchException = (ValueMismatchException) cause;
                if (this.lastError == null) {
                    this.lastError = valueMismatchException;
                }
                checkFailure(valueMismatchException);
                if (this.source.cancelled) {
                    throw valueMismatchException;
                }
                // progress was made during this attempt, so start over with fresh counters
                if (this.source.getPosition() > position) {
                    return invoke(target, args);
                }
                // The count rises before the check, so with 4 allowed, the fourth failure throws
                // without waiting.
                this.attempts++;
                if (isExhausted()) {
                    throw new ProviderException("500", StringUtil.getMessage(this.lastError));
                }
                // A positive retry delay from the error replaces the wait, while a negative one
                // keeps the wait and doubles it after sleeping. With the defaults and a delay of
                // -1, the waits are 2000, 4000 and 8000 ms before the fourth failure ends the
                // loop.
                if (valueMismatchException.getRetryDelay() > 0) {
                    this.delay = valueMismatchException.getRetryDelay();
                }
                try {
                    if (!this.noSleep) {
                        Thread.sleep(this.delay);
                    }
                } catch (InterruptedException ignored) {
                }
                if (valueMismatchException.getRetryDelay() < 0) {
                    this.delay *= 2;
                }
                if (this.log != null && this.log.getLogWriter() != null) {
                    this.log.getLogWriter().write(2, "INFO", StringUtil.format("Retrying the request attempt number [{0}] after finding error: {1}", new Object[]{Integer.valueOf(this.attempts), StringUtil.getMessage(valueMismatchException)}));
                }
                if (isExhausted()) {
                    throw new ProviderException("500", StringUtil.getMessage(this.lastError));
                }
            }
        }
    }

    private boolean isExhausted() {
        return this.attempts >= this.maxAttempts;
    }

    /**
     * Measures progress from the start of the read, not from this attempt. Text formats fail with
     * a 500 ProviderException, and other formats rethrow the original error only while a stream is
     * open; Azure Blob storage is exempt from both.
     */
    private void checkFailure(ValueMismatchException valueMismatchException) throws ProviderException {
        String format = FormatSettings.format;
        StorageType storageType = this.options.getStorageType();
        boolean isTextFormat = StringUtil.contains(new String[]{"CSV", "XML", "JSON"}, format, true);
        boolean isAzureBlob = storageType == StorageType.AZURE_BLOB;
        boolean hasProgress = this.source.getPosition() != 0;
        if (isTextFormat && !isAzureBlob && hasProgress) {
            throw new ProviderException("500", StringUtil.getMessage(valueMismatchException));
        }
        if (!isAzureBlob && hasProgress && this.source.getStream() != null) {
            throw valueMismatchException;
        }
    }
}
