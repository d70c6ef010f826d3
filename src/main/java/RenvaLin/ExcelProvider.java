/*
 * Holds the static setup of the Excel provider: a class initializer fills the capability map, maps
 * operation names to the classes that carry them out, registers the Excel functions and an RTF
 * format descriptor, and create builds the result pipeline. The registrations run once, when the
 * class is first initialized, so they are in place before create runs.
 */
package RenvaLin;

import java.util.Hashtable;

/**
 * ExcelProvider对象
 */
public class ExcelProvider {

    /**
     * Maps operation names to their classes; the Hashtable compares keys exactly, case included.
     */
    public final static Hashtable<String, Class> operations = new Hashtable<String, Class>();

    public static final Hashtable<String, Class> legacyOperations = null;

    public final static CapabilityMap capabilities = new CapabilityMap();

    static {
        capabilities.put(Capability.UseInternalName, true);
        capabilities.put(Capability.SortTables, false);
        capabilities.put(Capability.ReportsGMTTime, false);
        capabilities.put(Capability.NormalizationOptions, NormalizationSettings.DEFAULT);
        capabilities.put(Capability.KeyProperties, new String[]{"ExcelFile", "URI"});
        capabilities.put(Capability.IsBulkModeSupport, true);
        capabilities.put(Capability.UseOAuth, "*");
        capabilities.put(Capability.HasEmbeddedOAuthToken, true);
        capabilities.put(Capability.ResetSchemaCacheOnDDL, true);

        operations.put("RSSBUS.EXCELOPS.OPEN", OpenFileAction.class);
        operations.put("RSSBUS.EXCELOPS.CLOSE", CloseConnectionCommand.class);
        operations.put("RSSBUS.EXCELOPS.GET", ExcelSheetQuery.class);
        operations.put("RSSBUS.EXCELOPS.CREATE", CreateSheetCommand.class);

        operations.put("RSSBUS.EXCELADOOPS.CREATE", CreateSheetOperation.class);
        operations.put("RSSBUS.EXCELADOOPS.DROP", DropSheetOperation.class);
        operations.put("RSSBUS.EXCELADOOPS.EXECUTEOPERATION", ExcelRowOperation.class);
        operations.put("RSSBUS.EXCELADOOPS.TESTCONNECTION", ConnectionTester.class);
        operations.put("RSSBUS.EXCELADOOPS.CLOSECONNECTION", CloseConnectionOperation.class);
        operations.put("RSSBUS.EXCELADOOPS.CLEARCACHE", CacheTableCleaner.class);
        operations.put("RSSBUS.EXCELADOOPS.LISTTABLES", SheetSchemaProvider.class);
        operations.put("RSSBUS.EXCELADOOPS.LISTCOLUMNS", HeaderOnlyFetch.class);
        operations.put("RSSBUS.EXCELADOOPS.SELECT", ExcelSelectCommand.class);
        operations.put("RSSBUS.UTILADOOPS.CLOUDOAUTH", DataSourceHandler.class);
        operations.put("COREOPS.CREATESCHEMA", CreateSchemaOperation.class);

        ArgumentList.register(new ExcelFunctions());

        FormatRegistry.register(
            new FormatDescriptor("RTF", 12,
                1,
                1
            )
        );
    }

    /**
     * 工厂方法，创建 ResultSource 实例
     *
     * @return ResultSource
     */
    public static ResultSource create(ConnectionBase connection, ResultMode resultMode) {
        RetryingWrapper route;
        // Each layer wraps the one built before it, starting with the column fetcher and ending
        // with the retrying wrapper. Only DETAILED adds the TypeConverter between caching and the
        // builder; any other mode, null included, skips it.
        if (resultMode == ResultMode.DETAILED) {
            ColumnFetcher columnFetcher =
                new ColumnFetcher(connection, null);
            CachingLayer caching =
                new CachingLayer(connection, columnFetcher);
            TypeConverter converter =
                new TypeConverter(connection, caching);
            ResultBuilder builder =
                new ResultBuilder(connection, converter);
            route = new RetryingWrapper(connection, builder);
        }
        else {
            ColumnFetcher columnFetcher =
                new ColumnFetcher(connection, null);
            CachingLayer caching =
                new CachingLayer(connection, columnFetcher);
            ResultBuilder builder =
                new ResultBuilder(connection, caching);
            route = new RetryingWrapper(connection, builder);
        }

        // Each call pairs the route with a new ExcelDocFactory.
        return new ResultSourceImpl(connection, route, new ExcelDocFactory());
    }
}
