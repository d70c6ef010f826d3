package RenvaLin;

/**
 * The cache the output of a script is written to while it renders (RenderContext.cache): a stream
 * that, on close, stores the output under a cache key (its file path) or, for a remote cache file,
 * through the host's file service. Scripts move it with _rsb.templateCacheFile and
 * _rsb.templateCacheKey.
 */
public class TemplateCache {
  private final FileServiceOutputStream stream;

  public TemplateCache(FileServiceOutputStream stream) {
    this.stream = stream;
  }

  public FileServiceOutputStream getStream() {
    return stream;
  }
}
