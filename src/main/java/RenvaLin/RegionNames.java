package RenvaLin;

/** Turns the region names of the AmazonS3Region property (OHIO, NORTHERNVIRGINIA...) into region codes (us-east-2...). */
public class RegionNames {
  private static final String[][] NAMES = {
    { "NORTHERNVIRGINIA", "us-east-1" }, { "OHIO", "us-east-2" }, { "NORTHERNCALIFORNIA", "us-west-1" }, { "OREGON", "us-west-2" },
    { "CAPETOWN", "af-south-1" }, { "HONGKONG", "ap-east-1" }, { "MUMBAI", "ap-south-1" }, { "OSAKA", "ap-northeast-3" },
    { "SEOUL", "ap-northeast-2" }, { "SINGAPORE", "ap-southeast-1" }, { "SYDNEY", "ap-southeast-2" }, { "TOKYO", "ap-northeast-1" },
    { "CENTRAL", "ca-central-1" }, { "BEIJING", "cn-north-1" }, { "NINGXIA", "cn-northwest-1" }, { "FRANKFURT", "eu-central-1" },
    { "IRELAND", "eu-west-1" }, { "LONDON", "eu-west-2" }, { "MILAN", "eu-south-1" }, { "PARIS", "eu-west-3" },
    { "STOCKHOLM", "eu-north-1" }, { "BAHRAIN", "me-south-1" }, { "SAOPAULO", "sa-east-1" }, { "GOVCLOUDEAST", "us-gov-east-1" },
    { "GOVCLOUDWEST", "us-gov-west-1" }, { "JAKARTA", "ap-southeast-3" }, { "ZURICH", "eu-central-2" }, { "UAE", "me-central-1" }
  };

  /** The region when it is written as a region code (us-east-1, eu-central-2, us-gov-west-1...), else "". */
  public static String find(String region) {
    if (region == null) {
      return "";
    }
    String r = region.trim().toLowerCase();
    return r.matches("[a-z]{2}(-gov|-iso[a-z]?)?-[a-z]+-\\d+") ? r : "";
  }

  /** The domain of the endpoints of a region: us-east-1.amazonaws.com, or cn-north-1.amazonaws.com.cn in China. */
  public static String getDomain(String region) {
    String r = StringUtil.defaultIfEmpty(find(region), normalize(StringUtil.defaultIfEmpty(region, "us-east-1")));
    return r + ".amazonaws.com" + (r.startsWith("cn-") ? ".cn" : "");
  }

  public static String normalize(String region) {
    if (region == null) {
      return null;
    }
    String key = region.replace(" ", "").replace("-", "").replace("_", "").toUpperCase();
    for (String[] n : NAMES) {
      if (n[0].equals(key)) {
        return n[1];
      }
    }
    return region.trim().toLowerCase();
  }
}
