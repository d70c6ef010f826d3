package RenvaLin;

final class ReaderFactory 
  {
    private final ConnectionBase properties;
    private final ArgumentList source;

public ReaderFactory(ConnectionBase properties, ArgumentList source)
    {
      this.properties = properties;
      this.source = source;
    }
public ExcelReader create()
    {
      String excelFile = properties.get("ExcelFile");
      String uri = properties.get("URI");
      boolean noSource = StringUtil.isEmpty(excelFile) && StringUtil.isEmpty(uri);
      if (noSource)
      {
        return new NullReader();
      }
      String orientation = properties.get("Orientation");
      boolean listOrientation = StringUtil.equalsIgnoreCase("Horizontal",orientation) 
          || (orientation != null && orientation.indexOf(",") != -1);
      if (listOrientation)
      {
        return new ExcelTargetFactory();
      }
      String header = properties.get("Header");
      boolean listHeader = header != null && header.indexOf(",") != -1;
      if (listHeader)
      {
        return new ExcelTargetFactory();
      }
      if(source != null)
      if (RtfDetector.isRtf(source.getNode().getColumns()))
      {
        return new ExcelTargetFactory();
      }
      return new GridReader();
    }


    static class RtfDetector 
      {
private static String rtfMarker = "!RTF";
 public static boolean isRtf(
          ColumnList<Column> categories) 
        {
          final boolean[] found =
          { false };
         for(final Column category: categories)
            {
              if(category instanceof FunctionCall)
                {
                  found[0] = true;
                  break;
                }
              if(category.getName().endsWith(rtfMarker))
                {
                  found[0] = true;
                  break;
                }

            }
         return found[0];
        }
      } 
  }
