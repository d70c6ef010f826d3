package RenvaLin;

import java.util.Vector;

/**
 * The <code>ChartXmlBuilder</code> class is an XML handler for chart XML files. It collects the
 * chart's elements and data series so that the chart XML can be written again. The series
 * contain references to spreadsheet ranges and any cached values in the file itself.
 * 
 */
public class ChartXmlBuilder extends XmlHandler {
//chart properties
private String title;
private String defaultName;
private String language;
private String layoutXml;
private Vector plotAreaXmls; //Strings, the markup of each chart type
private Vector seriesEnds; //Integers, the series count at the end of each chart type
private String dataTableXml;
private String spPrXml;
private String printSettings;
    private Vector elementNames;
    private Vector elementBodies;
    private SpreadSheet workbook;

//series declaration and properties
private Vector seriesList; //SeriesBuilder
private Vector valAxes; //Strings
private Vector catAxes; //Strings
private Vector dateAxes; //Strings
private Vector serAxes; //Strings
    
    /** Parse state for the main parser. */
    private int parseState = 0;
    
    private SeriesBuilder currentSeries; 

    /**
     * Creates a new instance of ChartXmlBuilder
     */
    public ChartXmlBuilder(SpreadSheet wb) {
        elementNames = new Vector();
        elementBodies = new Vector();
        seriesList = new Vector();
        plotAreaXmls = new Vector();
        seriesEnds = new Vector();
        valAxes = new Vector();
        catAxes = new Vector();
        dateAxes = new Vector();
        serAxes = new Vector();
        workbook = wb;
    }

    /**
     * Sets the title property.
     * 
     * @param title The <code>title</code> property value.
     */
    public void setTitle(String title) {
        this.title=title;
    }

    /**
     * Gets the title
     * 
     * @return The <code>title<code> property 
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the defaultName property.
     * 
     * @param defaultName The <code>defaultName</code> property value.
     */
    public void setDefaultName(String defaultName) {
        this.defaultName=defaultName;
    }

    /**
     * Gets the defaultName
     * 
     * @return The <code>defaultName<code> property
     */
    public String getDefaultName() {
        return defaultName;
    }
      
    @Override
    protected void startElement(String uri, String localName,
                             String qName, boolean isEmpty) {
        //elements kept as they are--capture them
        if (localName.equals("title") || localName.equals("autoTitleDeleted") ||
            localName.equals("pivotFmts") || localName.equals("view3D") ||
            localName.equals("floor") || localName.equals("sideWall") ||
            localName.equals("backWall") ||localName.equals("legend") ||
            localName.equals("plotVisOnly") || localName.equals("disBlanksAs") ||
            localName.equals("showDLblsOverMax") || localName.equals("printSettings")) {
            startCapture();
        } else if (localName.equals("chart")) {
           parseState = 1; //in chart
        } else if (localName.equals("plotArea")) {
            parseState = 2; //in plot area
        //following are plot Area specific
        } else if (localName.equals("layout") || localName.equals("valAx") ||
            localName.equals("catAx") || localName.equals("dateAx") ||
            localName.equals("serAx") || localName.equals("dTable") || localName.equals("spPr")) {
             startCapture();   
        //Valid chart types within the plotArea
        } else if (localName.equals("areaChart") || localName.equals("area3DChart") ||
            localName.equals("lineChart") || localName.equals("line3DChart") ||
            localName.equals("stockChart") || localName.equals("radarChart") ||
            localName.equals("scatterChart") || localName.equals("pieChart") ||
            localName.equals("pie3DChart") || localName.equals("doughnutChart") ||
            localName.equals("barChart") || localName.equals("bar3DChart") ||
            localName.equals("ofPieChart") || localName.equals("surfaceChart") ||
            localName.equals("surface3DChart") || localName.equals("bubbleChart")) {
            //not captured: its series are read from its inner elements
        } else if(localName.equals("ser")) {
            parseState = 3;//in a series of the chart
            this.currentSeries = new SeriesBuilder(workbook);
        //Series level items
        } else if(localName.equals("idx") || localName.equals("order") || localName.equals("spPr") ||
            localName.equals("marker") || localName.equals("invertIfNegative") ||
            localName.equals("pictureOptions") || localName.equals("explosion") ||
            localName.equals("dPt") || localName.equals("dLbls") || localName.equals("trendline") ||
            localName.equals("errBars") || localName.equals("smooth") || localName.equals("shape") ||
            localName.equals("bubble") || localName.equals("bubbleSize") || localName.equals("bubble3D")) {
            startCapture();
      //Series specific items
        } else if(localName.equals("tx") && parseState == 3) {
           parseState = 4; //title can jump to 5--get start element of strRef
           this.currentSeries.setHasTx(true);
        } else if(localName.equals("cat")) {
           parseState = 6; //determine labels by probing children for numRef, strRef and multiLvlStrRef
           this.currentSeries.setHasCat(true);
        } else if(localName.equals("val")) {
           parseState = 10;
           this.currentSeries.setHasVal(true);    
        } else if(localName.equals("xVal")) {
           parseState = 11;  //probe children
           this.currentSeries.setHasXVal(true);
        } else if(localName.equals("yVal")) {
            parseState = 15;
            this.currentSeries.setHasYVal(true);
        //set the level for references
        } else if(localName.equals("numRef")) {
            if(parseState == 6) {
                parseState = 8;
            } else if(parseState == 11) {
                parseState = 13;
            }
        } else if(localName.equals("strRef")) {
            if(parseState == 6) {
                parseState = 9;
            } else if(parseState == 11) {
                parseState = 14;
            } else if(parseState == 4) {
                parseState = 5;
            }
        } else if(localName.equals("multiLvlStrRef")) {
            if(parseState == 6) {
                parseState = 7;
            } else if(parseState == 11) {
                parseState = 12;
            }
        //location tracking does not change for these tags
        //so just capture them up to the end tag
        } else if(localName.equals("v")||
            localName.equals("numLit")||
            localName.equals("strLit")) {
            startCapture();
        } else if(localName.equals("lang")) {
            startCapture();
        }
    }

    @Override
    protected void endElement(String uri, String localName,
                           String qName, boolean isEmpty) {
        if (localName.equals("title") || localName.equals("autoTitleDeleted") ||
            localName.equals("pivotFmts") || localName.equals("view3D") ||
            localName.equals("floor") || localName.equals("sideWall") ||
            localName.equals("backWall") ||localName.equals("legend") ||
            localName.equals("plotVisOnly") || localName.equals("disBlanksAs") ||
            localName.equals("showDLblsOverMax")) {
            String body = getCapturedXml();
            if(parseState == 1) {
                elementNames.add(localName);
                elementBodies.add(body);
            }
        } else if (localName.equals("printSettings")){
            printSettings = getCapturedXml();            
        } else if (localName.equals("chart")) {
           parseState = 0;   // no longer in chart
        } else if (localName.equals("plotArea")) {
            elementNames.add(localName);
            elementBodies.add(null);
            parseState = 1;
        //following are plot Area specific
        } else if (localName.equals("layout")) {
            if(parseState == 2) {
                layoutXml = getCapturedXml();
            }
        } else if (localName.equals("valAx")) {
            if(parseState == 2) {
                valAxes.add(getCapturedXml());
            }
        } else if (localName.equals("catAx")) {
            if(parseState == 2) {
                catAxes.add(getCapturedXml());
            }    
        } else if (localName.equals("dateAx")) {
            if (parseState == 2) {
                dateAxes.add(getCapturedXml());
            }
        } else if (localName.equals("serAx")) {
            if(parseState == 2) {
                serAxes.add(getCapturedXml());
            }
        } else if (localName.equals("dTable")) {
            if(parseState == 2) {
                dataTableXml = getCapturedXml();
            }
        } else if (localName.equals("spPr") && parseState == 2){
            if(parseState == 2) {
                spPrXml = getCapturedXml();
            }
        //Valid chart types within the plotArea
        } else if (localName.equals("areaChart") || localName.equals("area3DChart") ||
            localName.equals("lineChart") || localName.equals("line3DChart") ||
            localName.equals("stockChart") || localName.equals("radarChart") ||
            localName.equals("scatterChart") || localName.equals("pieChart") ||
            localName.equals("pie3DChart") || localName.equals("doughnutChart") ||
            localName.equals("barChart") || localName.equals("bar3DChart") ||
            localName.equals("ofPieChart") || localName.equals("surfaceChart") ||
            localName.equals("surface3DChart") || localName.equals("bubbleChart")) {
            plotAreaXmls.add(getCapturedXml());
            seriesEnds.add(seriesList.size());
        //Series end--store the assembled series
        } else if(localName.equals("ser")) {
            seriesList.add(this.currentSeries);//store current, clear current
            currentSeries = null;
            parseState = 2;//back in the plot area
        //Series level items
        } else if(localName.equals("idx")) {
            if(parseState == 3) {
                this.currentSeries.setIndex(getCapturedXml());
            }
        } else if(localName.equals("order")) {
            if(parseState == 3) {
                this.currentSeries.setOrder(getCapturedXml());
            }
        } else if(localName.equals("spPr")) {
            if(parseState == 3) {
                this.currentSeries.setSpPr(getCapturedXml());
            }
        } else if(localName.equals("marker")) {
            if(parseState == 3) {
                this.currentSeries.setMarker(getCapturedXml());
            }
        } else if(localName.equals("invertIfNegative")) {
            if(parseState == 3) {
                this.currentSeries.setInvertIfNegative(getCapturedXml());
            }
        } else if(localName.equals("pictureOptions")) {
            if(parseState == 3) {
                this.currentSeries.setPictureOptions(getCapturedXml());
            }
        } else if(localName.equals("explosion")) {
            if(parseState == 3) {
                this.currentSeries.setExplosion(getCapturedXml());
            }
        } else if(localName.equals("dPt")) {
            if(parseState == 3) {
                this.currentSeries.setDataPoint(getCapturedXml());
            }
        } else if(localName.equals("dLbls")) {
            if(parseState == 3) {
                this.currentSeries.setDataLabels(getCapturedXml());
            }
        } else if(localName.equals("trendline")) {
            if(parseState == 3) {
                this.currentSeries.setTrendline(getCapturedXml());
            }
        } else if(localName.equals("errBars")) {
            if(parseState == 3) {
                this.currentSeries.setErrorBars(getCapturedXml());
            }
        } else if(localName.equals("smooth")) {
            if(parseState == 3) {
                this.currentSeries.setSmooth(getCapturedXml());
            }
        } else if(localName.equals("shape")) {
            if(parseState == 3) {
                this.currentSeries.setShape(getCapturedXml());
            }
        } else if(localName.equals("bubbleSize")) {
            if(parseState == 3) {
                this.currentSeries.setBubbleSize(getCapturedXml());
            }
        } else if(localName.equals("bubble3D")) {
            if(parseState == 3) {
                this.currentSeries.setBubble3D(getCapturedXml());
            }
        //Series specific items--back in the series
        } else if(localName.equals("tx") && parseState == 4) {
           parseState = 3;
        } else if(localName.equals("cat")) {
           parseState = 3;
           
        } else if(localName.equals("val")) {
           parseState = 3;
           
        } else if(localName.equals("xVal")) {
           parseState = 3;
           
        } else if(localName.equals("yVal")) {
            parseState = 3;
            
        //reset the level after references
        } else if(localName.equals("numRef")) {
            if(parseState == 8) {
                parseState = 6;
            } else if(parseState == 13) {
                parseState = 11;
            }
        } else if(localName.equals("strRef")) {
            if(parseState == 9) {
                parseState = 6;
            } else if(parseState == 14) {
                parseState = 11;
            } else if(parseState == 5){
                parseState = 4;
            }
        } else if(localName.equals("multiLvlStrRef")) {
            if(parseState == 7) {
                parseState = 6;
            } else if(parseState == 12) {
                parseState = 11;
            }    
        } else if(localName.equals("v")) {
            if(parseState == 4) {
                this.currentSeries.setTxValue(getCapturedXml());
            }
        } else if(localName.equals("numLit")) {
            if(parseState == 7) {
                this.currentSeries.setCatNumLiteral(getCapturedXml());
            } else if(parseState == 10) {
                //in a val element
                this.currentSeries.setValNumLiteral(getCapturedXml());
            } else if(parseState == 13) {
                this.currentSeries.setValNumLiteral(getCapturedXml());
            } else if(parseState == 15) {
                this.currentSeries.setYValNumLiteral(getCapturedXml());
            }
        } else if(localName.equals("strLit")) {
            if(parseState == 9) {
                this.currentSeries.setCatStrLiteral(getCapturedXml());
            } else if(parseState == 14) {
                this.currentSeries.setXValStrLiteral(getCapturedXml());
            }
        } else if(localName.equals("f")) {
            //the formula text is stored under the reference kind of the current state
            if(parseState == 5) {  // should have string label
                this.currentSeries.addReference("txStrRef","c:strRef",getText());
            } else if(parseState == 7) { //should have catMulRef
                this.currentSeries.addReference("catMulRef","c:multiLvlStrRef",getText());
            } else if(parseState == 8) { //should have catNumRef
                this.currentSeries.addReference("catNumRef","c:numRef",getText());
            } else if(parseState == 9) { //should have catStrRef
                this.currentSeries.addReference("catStrRef","c:strRef",getText());
            } else if(parseState == 10) { //should have valNumRef
                this.currentSeries.addReference("valNumRef","c:numRef",getText());
            } else if(parseState == 12) { //should have xValMulRef
                this.currentSeries.addReference("xValMulRef","c:multiLvlStrRef",getText());
            } else if(parseState == 13) { //should have xValNumRef
                this.currentSeries.addReference("xValNumRef","c:numRef",getText());
            } else if(parseState == 14) { //should have xValStrRef
                this.currentSeries.addReference("xValStrRef","c:strRef",getText());
            } else if(parseState == 15) {
                this.currentSeries.addReference("yValNumRef","c:numRef",getText());
            }
        } else if(localName.equals("lang")) {
            language = getCapturedXml();
        }
    }

    /**
     * Returns the chart xml for the chart described by the object builder.
     * @return the XML defining the chart
     */
    public String buildXml() {
        StringBuffer sb = new StringBuffer();
            //insert header
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");        
            sb.append("<c:chartSpace xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" "+
                "xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" "+
                "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">");
            //insert lang
            if(!StringUtil.isEmpty(language)) {
                sb.append(language);
            }
            //insert chart
            sb.append("<c:chart>");
            //now interleave the saved items with the plot area
            for(int i = 0; i < elementNames.size(); i++) {
                if(elementNames.get(i).equals("plotArea")) {
                    sb.append("<c:plotArea>");

                    if(!StringUtil.isEmpty(layoutXml)) {
                        sb.append(layoutXml);
                    }

                    for(int c = 0; c < plotAreaXmls.size(); c++) {
                    String plotAreaXml = (String)plotAreaXmls.get(c);
                    if(!StringUtil.isEmpty(plotAreaXml) && plotAreaXml.indexOf("<c:ser>") < 0) {
                        sb.append(plotAreaXml);
                    } else if(!StringUtil.isEmpty(plotAreaXml)) {
                        //write the top
                        sb.append(plotAreaXml.substring(0,plotAreaXml.indexOf("<c:ser>")));
                        //write the series elements
                        for(int Idx = c == 0 ? 0 : (Integer)seriesEnds.get(c - 1); Idx < (Integer)seriesEnds.get(c); Idx++) {
                            ((SeriesBuilder)seriesList.get(Idx)).writeSeries(sb);
                        }
                        //write the bottom
                        sb.append(plotAreaXml.substring(plotAreaXml.lastIndexOf("</c:ser>")+8,plotAreaXml.length()));
                    }
                    }
                   //write all the axes
                   if(valAxes.size() > 0) {
                        for(int j = 0; j < valAxes.size(); j++) {
                            sb.append((String)valAxes.get(j));
                         }
                    }
                    if(catAxes.size() > 0) {
                        for(int j = 0; j < catAxes.size(); j++) {
                           sb.append((String)catAxes.get(j));
                        }
                    }
                    if(dateAxes.size() > 0) {
                        for(int j = 0; j < dateAxes.size(); j++) {
                           sb.append((String)dateAxes.get(j));
                        }
                    }
                    if(serAxes.size() > 0) {
                        for(int j = 0; j < serAxes.size(); j++) {
                           sb.append((String)serAxes.get(j));
                        }
                    }
                    //data table & spPr
                     if(!StringUtil.isEmpty(dataTableXml)) {
                        sb.append(dataTableXml);
                     }
                     if(!StringUtil.isEmpty(spPrXml)) {
                        sb.append(spPrXml);
                     }
                    sb.append("</c:plotArea>");
                } else {
                    //write the items
                    sb.append((String)elementBodies.get(i));
                }
            }
            sb.append("</c:chart>");
            if(!StringUtil.isEmpty(printSettings)) {
                sb.append(printSettings);
            }
        sb.append("</c:chartSpace>");
        return sb.toString();
    }
    
    /**
 * The <code>SeriesReference</code> class contains the formula in reference strings.
 * 
 */
class SeriesReference
        {
            String formula;
            String cachedValue;
            String tagName; //XML tag wrapping the formula
            
            public SeriesReference() {             
               
            }
            
            /**
             * Gets the formula
             * 
             * @return The <code>formula<code> property 
             */
            public String getFormula()
            {
                return formula;
            }
            
            /**
             * Gets the cachedValue
             * 
             * @return The <code>cachedValue<code> property 
             */
            public String getCachedValue()
            {
                return cachedValue;
            }
            
                      
            public void setFormula(String s) {
                formula = s;
            } 
            
            public void setCachedValue(String s)
            {
                cachedValue = s;                
            }
            
            public void setTagName(String s) {
                tagName = s;
            }
            
            /**
             * Builds the reference xml
             * @param sb The <code>StringBuffer</code> object builder
             */
            public void writeTo(StringBuffer sb) {
                sb.append(ExcelUtils.formatMessage(
                "<{0}> <c:f>{1}</c:f> </{2}>",
                new String[] { tagName, formula, tagName }));
            }
        }
        
 /**
 * The <code>SeriesBuilder</code> class is a data structure for one series in the chart. It contains
 * the various references, literals and titles of the series.
 */
class SeriesBuilder
        {
            //series properties
            private boolean hasTx; //title section
            private boolean hasCat; //label section
            private boolean hasVal; //value section
            private boolean hasXVal; // first set of values
            private boolean hasYVal; // second set of values
            private String index;
            private String order;
            private String spPr;
            private String marker;
            private String invertIfNegative;
            private String pictureOptions;
            private String explosion;
            private String dataPoint;
            private String dataLabels;
            private String trendline;
            private String errorBars;
            private String smooth;
            private String shape;
            private String bubbleSize;
            private String bubble3D;
            //title xml
            private String txValue;
            //category properties
            private String catNumLiteral;
            private String catStrLiteral;
            //values
            private String valNumLiteral;
            //xvalues
            private String xValNumLiteral;
            private String xValStrLiteral;
            private String yValNumLiteral;
            
            // list of Series references
            private KeyedMap<String,SeriesReference> references;
            
            //the workbook resolves the reference formulas
            private SpreadSheet workbook;
                     
            public SeriesBuilder(SpreadSheet wb) {
                //the workbook
                this.workbook = wb;
                //references
                this.references = new KeyedMap<String,SeriesReference>();                
                //a section is written only when its start tag was seen
                this.hasTx= false;
                this.hasCat = false;
                this.hasVal = false;
                this.hasXVal = false;
                this.hasYVal = false;
            }
            public void setIndex(String s) {
                this.index = s;
            }
            
            public void setOrder(String s) {
                this.order = s;
            }
            
            public void setSpPr(String s) {
                this.spPr = s;
            }
            
            public void setMarker(String s) {
                this.marker = s;
            }
            
            public void setInvertIfNegative(String s) {
                this.invertIfNegative = s;
            }
            
            public void setPictureOptions(String s) {
                this.pictureOptions = s;
            }
            
            public void setExplosion(String s) {
                this.explosion = s;
            }
            
            public void setDataPoint(String s) {
                this.dataPoint = s;
            }

            /**
             * Sets the dataLabels
             * 
             * @param dataLabels The <code>dataLabels<code> property
             */
            public void setDataLabels(String dataLabels)
            {
                this.dataLabels=dataLabels;
            }

            /**
             * Sets the trendline
             * 
             * @param trendline The <code>trendline<code> property
             */
            public void setTrendline(String trendline)
            {
                this.trendline=trendline;
            }

            /**
             * Sets the errorBars
             * 
             * @param errorBars The <code>errorBars<code> property
             */
            public void setErrorBars(String errorBars)
            {
                this.errorBars=errorBars;
            }

            /**
             * Sets the smooth
             * 
             * @param smooth The <code>smooth<code> property
             */
            public void setSmooth(String smooth)
            {
                this.smooth=smooth;
            }

            /**
             * Sets the shape
             * 
             * @param shape The <code>shape<code> property
             */
            public void setShape(String shape)
            {
                this.shape=shape;
            }

            /**
             * Sets the bubble size
             * 
             * @param bubbleSize The <code>bubbleSize<code> property
             */
            public void setBubbleSize(String bubbleSize)
            {
                this.bubbleSize=bubbleSize;
            }

            /**
             * Sets the bubble 3D properties
             * 
             * @param bubble3D The <code>bubble3D<code> property
             */
            public void setBubble3D(String bubble3D)
            {
                this.bubble3D=bubble3D;
            }
            public void setTxValue(String s) {
                this.txValue = s;
            }
            
            public void setCatNumLiteral(String s) {
                this.catNumLiteral = s;
            }
            
            public void setCatStrLiteral(String s) {
                this.catStrLiteral = s;
            }
            
            public void setValNumLiteral(String s) {
                this.valNumLiteral = s;
            }
            
            public void setXValStrLiteral(String s) {
                this.xValStrLiteral = s;
            }
            
            public void setYValNumLiteral(String s) {
                this.yValNumLiteral = s;
            }
            /**
             * Sets the hasTx
             * 
             * @param hasTx The <code>hasTx<code> property
             */
            public void setHasTx(boolean hasTx)
            {
                this.hasTx = hasTx;
            }
            /**
             * Sets the hasVal
             * 
             * @param hasVal The <code>hasVal<code> property
             */
            public void setHasVal(boolean hasVal)
            {
                this.hasVal = hasVal;
            }
            
            /**
             * Sets the hasCat
             * 
             * @param hasCat The <code>hasCat<code> property
             */
            public void setHasCat(boolean hasCat)
            {
                this.hasCat = hasCat;
            }
            
            /**
             * Sets the hasXVal
             * 
             * @param hasXVal The <code>hasXVal<code> property
             */
            public void setHasXVal(boolean hasXVal)
            {
                this.hasXVal = hasXVal;
            }
            public void setHasYVal(boolean hasYVal)
            {
                this.hasYVal = hasYVal;
            }
            
            /**
             * Adds a reference to the map
             * @param type The mapping name (a.k.a., the map key)
             * @param tag The XML tag associated with the expression (e.g, <code>c:strRef</code>
             * <code>c:multiLvlStrRef</code>)
             * @param exp The formula text of the reference (e.g, <code>Sheet1!$A$5</code>)
             */
            public void addReference(String type, String tag, String exp) {
                SeriesReference scr = new SeriesReference();
                scr.setFormula(exp);
                scr.setTagName(tag);
                //set the cached value
                scr.setCachedValue(workbook.defineChart(scr.getFormula()));
                references.put(type,scr); 
            }
            
            public void writeSeries(StringBuffer sb) {
                sb.append("<c:ser>");
                if(!StringUtil.isEmpty(index)) {
                    sb.append(index);
                }
                if(!StringUtil.isEmpty(order)) {
                    sb.append(order);
                }
                //title block--the reference is written first followed by the
                //cached value.
                if(hasTx) {
                    sb.append("<c:tx>");
                        writeReference("txStrRef",sb);
                        if(!StringUtil.isEmpty(txValue)) {
                           sb.append(txValue);
                        } 
                    sb.append("</c:tx>");
                }
                //the succeeding non label elements; spPr only goes with a title value
                    if(!StringUtil.isEmpty(txValue) && !StringUtil.isEmpty(spPr)) {
                            sb.append(spPr);
                    }
                    if(!StringUtil.isEmpty(marker)) {
                            sb.append(marker);
                    }
                    if(!StringUtil.isEmpty(invertIfNegative)) {
                            sb.append(invertIfNegative);
                    }
                    if(!StringUtil.isEmpty(pictureOptions)) {
                            sb.append(pictureOptions);
                    }
                    if(!StringUtil.isEmpty(explosion)) {
                            sb.append(explosion);
                    }
                    if(!StringUtil.isEmpty(dataPoint)) {
                            sb.append(dataPoint);
                    }
                    if(!StringUtil.isEmpty(dataLabels)) {
                            sb.append(dataLabels);
                    }
                    if(!StringUtil.isEmpty(trendline)) {
                            sb.append(trendline);
                    }
                    if(!StringUtil.isEmpty(errorBars)) {
                            sb.append(errorBars);
                    }

                //category block
                if(hasCat) {
                    sb.append("<c:cat>");
                    //categories
                    writeReference("catMulRef",sb);
                    writeReference("catNumRef",sb);
                    if(!StringUtil.isEmpty(catNumLiteral)) {
                        sb.append(catNumLiteral);
                    }
                    writeReference("catStrRef",sb);
                    if(!StringUtil.isEmpty(catStrLiteral)) {
                        sb.append(catStrLiteral);
                    }
                    sb.append("</c:cat>");
                }
                //Do the value block
                if(hasVal) {
                    sb.append("<c:val>");
                    writeReference("valNumRef",sb);
                    if(!StringUtil.isEmpty(valNumLiteral)) {
                        sb.append(valNumLiteral);
                    }
                    sb.append("</c:val>");
                    
                }

                //the x and y value groups
                if(hasXVal) {
                    sb.append("<c:xVal>");
                    writeReference("xValMulRef",sb);
                    writeReference("xValNumRef",sb);
                    if(!StringUtil.isEmpty(xValNumLiteral)) {
                        sb.append(xValNumLiteral);
                    }
                    writeReference("xValStrRef",sb);
                    if(!StringUtil.isEmpty(xValStrLiteral)) {
                        sb.append(xValStrLiteral);
                    }
                    sb.append("</c:xVal>");
                }
                if(hasYVal) {
                    sb.append("<c:yVal>");
                    writeReference("yValNumRef",sb);
                    if(!StringUtil.isEmpty(yValNumLiteral)) {
                        sb.append(yValNumLiteral);
                    }
                   sb.append("</c:yVal>");    
                }
                if(!StringUtil.isEmpty(smooth)) {
                    sb.append(smooth);
                }
                if(!StringUtil.isEmpty(shape)) {
                    sb.append(shape);
                }
                if(!StringUtil.isEmpty(bubbleSize)) {
                    sb.append(bubbleSize);
                }
                if(!StringUtil.isEmpty(bubble3D)) {
                    sb.append(bubble3D);
                }
                sb.append("</c:ser>");
            }
            
            public void writeReference(String XmlTag, StringBuffer sb) {
                if(references.containsKey(XmlTag)) {
                    SeriesReference sRef = references.get(XmlTag);
                    if(sRef != null) {
                        String tempStr = sRef.getCachedValue();
                        //resolve the formula again from the cached value
                        sRef.setFormula(workbook.getChartText(tempStr));
                        sRef.writeTo(sb);
                    }                    
                }
            }
        }
   
    
}
