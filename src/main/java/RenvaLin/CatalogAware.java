package RenvaLin;

/** A result source that can switch the catalog it works in. */
public interface CatalogAware {
  void setCatalog(String newCatalog) throws Exception;
}
