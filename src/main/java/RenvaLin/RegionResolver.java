package RenvaLin;

/** Finds the region of a request: its own Region, else Region / AWSRegion of the connection; the code goes to AWSResolvedRegion. */
public class RegionResolver {

  public static void resolve(AttributeReader props, ConnectionBase config) {
    String region = StringUtil.defaultIfEmpty(props.get("Region"),
        config == null ? null : StringUtil.defaultIfEmpty(config.get("Region"), config.get("AWSRegion")));
    if (!StringUtil.isEmpty(region)) {
      props.set("AWSResolvedRegion", RegionNames.normalize(region));
    }
  }
}
