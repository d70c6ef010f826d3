package RenvaLin;

public class FunctionRegistry
{
	static final ContextFreeFunction addressFunction = new AddressFunction();

	static final ContextFreeFunction chooseFunction = new ChooseFunction();

	static final ContextFreeFunction columnFunction = new ColumnFunction();

	static final ContextFreeFunction columnsFunction = new ColumnsFunction();

	static final ContextFreeFunction indexFunction = new IndexFunction();

	static final ContextFreeFunction rowFunction = new RowFunction();

	static final ContextFreeFunction rowsFunction = new RowCountFunction();

	static final ContextFreeFunction hlookupFunction = new HlookupFunction();

	static final ContextFreeFunction vlookupFunction = new VLookupFunction();

	static final ContextFreeFunction errorTypeFunction = new ErrorTypeFunction();

	static final ContextFreeFunction isBlankFunction = new IsBlankFunction();

	static final ContextFreeFunction isErrFunction = new IsErrFunction();

	static final ContextFreeFunction isEvenFunction = new IsEvenFunction();

	static final ContextFreeFunction isErrorFunction = new IsErrorFunction();

	static final ContextFreeFunction isLogicalFunction = new IsLogicalFunction();

	static final ContextFreeFunction isNaFunction = new IsNaFunction();

	static final ContextFreeFunction isNonTextFunction = new IsNonTextFunction();

	static final ContextFreeFunction isNumberFunction = new IsNumberFunction();

	static final ContextFreeFunction isOddFunction = new IsOddFunction();

	static final ContextFreeFunction isRefFunction = new IsRefFunction();

	static final ContextFreeFunction isTextFunction = new IsTextFunction();

	static final ContextFreeFunction numberFunction = new NumberFunction();

	static final ContextFreeFunction naFunction = new NaFunction();

	static final ContextFreeFunction typeFunction = new TypeFunction();

	static final ContextFreeFunction dateFunction = new DateFunction();

	static final ContextFreeFunction dateValueFunction = new DateValueFunction();

	static final ContextFreeFunction dayFunction = new DayFunction();

	static final ContextFreeFunction days360Function = new Days360Function();

	static final ContextFreeFunction edateFunction = new EdateFunction();

	static final ContextFreeFunction eomonthFunction = new EomonthFunction();

	static final ContextFreeFunction hourFunction = new HourFunction();

	static final ContextFreeFunction minuteFunction = new MinuteFunction();

	static final ContextFreeFunction monthFunction = new MonthFunction2();

	static final ContextFreeFunction nowFunction = new NowFunction();

	static final ContextFreeFunction secondFunction = new SecondFunction();

	static final ContextFreeFunction timeFunction = new TimeFunction2();

	static final ContextFreeFunction timeValueFunction = new TimeValueFunction();

	static final ContextFreeFunction todayFunction = new TodayFunction2();

	static final ContextFreeFunction weekdayFunction = new WeekdayFunction();

	static final ContextFreeFunction weekNumFunction = new WeekNumFunction();

	static final ContextFreeFunction yearFunction = new YearFunction3();

	static final ContextFreeFunction anneeFunction = new YearFunction2();

	static final ContextFreeFunction absFunction = new AbsFunction();

	static final ContextFreeFunction acosFunction = new AcosFunction2();

	static final ContextFreeFunction acoshFunction = new AcoshFunction();

	static final ContextFreeFunction asinFunction = new ArcSineFunction();

	static final ContextFreeFunction asinhFunction = new AsinhFunction();

	static final ContextFreeFunction atanFunction = new AtanFunction();

	static final ContextFreeFunction atan2Function = new Atan2Function3();

	static final ContextFreeFunction atanhFunction = new AtanhFunction();

	static final ContextFreeFunction averageFunction = new AverageFunction();

	static final ContextFreeFunction ceilingFunction = new CeilingFunction();

	static final ContextFreeFunction combinFunction = new CombinFunction();

	static final ContextFreeFunction cosFunction = new CosFunction2();

	static final ContextFreeFunction coshFunction = new CoshFunction();

	static final ContextFreeFunction sumFunction = new SumFunction3();

	static final ContextFreeFunction sumIfFunction = new SumIfFunction();

	static final ContextFreeFunction sumProductFunction = new SumProductFunction();

	static final ContextFreeFunction sumSqFunction = new SumSqFunction();

	static final ContextFreeFunction sumX2MY2Function = new SumX2MY2Function();

	static final ContextFreeFunction sumX2PY2Function = new SumX2PY2Function();

	static final ContextFreeFunction sumXMY2Function = new SumXMY2Function();

	static final ContextFreeFunction degreesFunction = new DegreesFunction();

	static final ContextFreeFunction evenFunction = new EvenFunction();

	static final ContextFreeFunction expFunction = new ExpFunction();

	static final ContextFreeFunction factFunction = new FactFunction();

	static final ContextFreeFunction factDoubleFunction = new FactDoubleFunction();

	static final ContextFreeFunction floorFunction = new FloorFunction();

	static final ContextFreeFunction gcdFunction = new GcdFunction();

	static final ContextFreeFunction intFunction = new IntFunction();

	static final ContextFreeFunction lcmFunction = new LcmFunction();

	static final ContextFreeFunction lnFunction = new LnFunction();

	static final ContextFreeFunction logFunction = new LogFunction2();

	static final ContextFreeFunction log10Function = new Log10Function();

	static final ContextFreeFunction modFunction = new ModFunction();

	static final ContextFreeFunction oddFunction = new OddFunction();

	static final ContextFreeFunction piFunction = new PiFunction();

	static final ContextFreeFunction powerFunction = new PowerFunction3();

	static final ContextFreeFunction productFunction = new ProductFunction();

	static final ContextFreeFunction quotientFunction = new QuotientFunction();

	static final ContextFreeFunction radiansFunction = new RadiansFunction2();

	static final ContextFreeFunction randFunction = new RandFunction();

	static final ContextFreeFunction randBetweenFunction = new RandBetweenFunction();

	static final ContextFreeFunction roundFunction = new RoundFunction();

	static final ContextFreeFunction roundDownFunction = new RoundDownFunction();

	static final ContextFreeFunction roundUpFunction = new RoundUpFunction();

	static final ContextFreeFunction seriesSumFunction = new SeriesSumFunction();

	static final ContextFreeFunction signFunction = new SignFunction();

	static final ContextFreeFunction sinFunction = new SinFunction2();

	static final ContextFreeFunction sinhFunction = new SinhFunction();

	static final ContextFreeFunction sqrtFunction = new SqrtFunction3();

	static final ContextFreeFunction sqrtPiFunction = new SqrtPiFunction();

	static final ContextFreeFunction tanFunction = new TanFunction2();

	static final ContextFreeFunction tanhFunction = new TanhFunction();

	static final ContextFreeFunction truncFunction = new TruncFunction();

	static final ContextFreeFunction andFunction = new AndFunction();

	static final ContextFreeFunction ifFunction = new IfFunction();

	static final ContextFreeFunction trueFunction = new TrueFunction();

	static final ContextFreeFunction falseFunction = new FalseFunction();

	static final ContextFreeFunction orFunction = new OrFunction();

	static final ContextFreeFunction notFunction = new NotFunction();
    
	static final ContextFreeFunction countFunction = new CountFunction();

	static final ContextFreeFunction countAFunction = new CountAFunction();

	static final ContextFreeFunction countBlankFunction = new CountBlankFunction();

	static final ContextFreeFunction countIfFunction = new CountIfFunction();

	static final ContextFreeFunction maxFunction = new MaxFunction();

	static final ContextFreeFunction minFunction = new MinFunction();

	static final ContextFreeFunction stdevFunction = new StdevFunction();

	static final ContextFreeFunction stdevpFunction = new StdevpFunction();

	static final ContextFreeFunction subtotalFunction = new SubtotalFunction();

	static final ContextFreeFunction varFunction = new VarianceAggregate();

	static final ContextFreeFunction varpFunction = new VarpFunction();

	static final ContextFreeFunction trimFunction = new TrimFunction3();

	static final ContextFreeFunction midFunction = new MidFunction();

	static final ContextFreeFunction leftFunction = new LeftFunction();

	static final ContextFreeFunction rightFunction = new RightFunction();

	static final ContextFreeFunction charFunction = new CharFunction2();

	static final ContextFreeFunction cleanFunction = new StripControlCharsFunction();

	static final ContextFreeFunction concatenateFunction = new ConcatenateFunction();

	static final ContextFreeFunction exactFunction = new ExactFunction();

	static final ContextFreeFunction lenFunction = new LenFunction();

	static final ContextFreeFunction lowerFunction = new LowerFunction();

	static final ContextFreeFunction upperFunction = new UpperFunction();

	static final ContextFreeFunction replaceFunction = new ReplaceFunction();

	static final ContextFreeFunction findFunction = new FindFunction2();

	static final ContextFreeFunction properFunction = new ProperFunction();

	static final ContextFreeFunction reptFunction = new RepeatFunction();

	static final ContextFreeFunction substituteFunction = new SubstituteFunction();

	static final ContextFreeFunction textFunction = new TextFunction();

	static final ContextFreeFunction valueFunction = new ValueFunction();

	static final ContextFreeFunction fixedFunction = new FixedFunction();

	static final ContextFreeFunction dollarFunction = new DollarFunction();

	static final ContextFreeFunction codeFunction = new CodeFunction();

	static final ContextFreeFunction searchFunction = new SearchFunction();

	static private KeyedMap<String, ContextFreeFunction> functionsByName = new KeyedMap<String, ContextFreeFunction>();

	static
	{
		functionsByName.put("ADDRESS", addressFunction);

		functionsByName.put("CHOOSE", chooseFunction);

		functionsByName.put("COLUMN", columnFunction);

		functionsByName.put("COLUMNS", columnsFunction);

		functionsByName.put("INDEX", indexFunction);

		functionsByName.put("ROW", rowFunction);

		functionsByName.put("ROWS", rowsFunction);

		functionsByName.put("VLOOKUP", vlookupFunction);
		
		functionsByName.put("HLOOKUP", hlookupFunction);

		functionsByName.put("ERROR.TYPE", errorTypeFunction);

		functionsByName.put("ISBLANK", isBlankFunction);

		functionsByName.put("ISERR", isErrFunction);

		functionsByName.put("ISEVEN", isEvenFunction);

		functionsByName.put("ISERROR", isErrorFunction);

		functionsByName.put("ISLOGICAL", isLogicalFunction);

		functionsByName.put("ISNA", isNaFunction);

		functionsByName.put("ISNONTEXT", isNonTextFunction);

		functionsByName.put("ISNUMBER", isNumberFunction);

		functionsByName.put("ISODD", isOddFunction);

		functionsByName.put("ISREF", isRefFunction);

		functionsByName.put("ISTEXT", isTextFunction);

		functionsByName.put("N", numberFunction);

		functionsByName.put("NA", naFunction);

		functionsByName.put("TYPE", typeFunction);

		functionsByName.put("DATE", dateFunction);

		functionsByName.put("DATEVALUE", dateValueFunction);

		functionsByName.put("DAY", dayFunction);

		functionsByName.put("DAYS360", days360Function);

		functionsByName.put("EDATE", edateFunction);

		functionsByName.put("EOMONTH", eomonthFunction);

		functionsByName.put("HOUR", hourFunction);

		functionsByName.put("MINUTE", minuteFunction);

		functionsByName.put("MONTH", monthFunction);

		functionsByName.put("NOW", nowFunction);

		functionsByName.put("SECOND", secondFunction);

		functionsByName.put("TIME", timeFunction);

		functionsByName.put("TIMEVALUE", timeValueFunction);

		functionsByName.put("TODAY", todayFunction);

		functionsByName.put("WEEKDAY", weekdayFunction);

		functionsByName.put("WEEKNUM", weekNumFunction);

		functionsByName.put("YEAR", yearFunction);
        
        functionsByName.put("ANNEE", anneeFunction);

		functionsByName.put("ABS", absFunction);

		functionsByName.put("ACOS", acosFunction);

		functionsByName.put("ACOSH", acoshFunction);

		functionsByName.put("ASIN", asinFunction);

		functionsByName.put("ASINH", asinhFunction);

		functionsByName.put("ATAN", atanFunction);

		functionsByName.put("ATAN2", atan2Function);

		functionsByName.put("ATANH", atanhFunction);

		functionsByName.put("AVERAGE", averageFunction);

		functionsByName.put("CEILING", ceilingFunction);

		functionsByName.put("COMBIN", combinFunction);

		functionsByName.put("COS", cosFunction);

		functionsByName.put("COSH", coshFunction);

		functionsByName.put("SUM", sumFunction);

		functionsByName.put("SUMIF", sumIfFunction);

		functionsByName.put("SUMPRODUCT", sumProductFunction);

		functionsByName.put("SUMSQ", sumSqFunction);

		functionsByName.put("SUMX2MY2", sumX2MY2Function);

		functionsByName.put("SUMX2PY2", sumX2PY2Function);

		functionsByName.put("SUMXMY2", sumXMY2Function);

		functionsByName.put("DEGREES", degreesFunction);

		functionsByName.put("EVEN", evenFunction);

		functionsByName.put("EXP", expFunction);

		functionsByName.put("FACT", factFunction);

		functionsByName.put("FACTDOUBLE", factDoubleFunction);

		functionsByName.put("FLOOR", floorFunction);

		functionsByName.put("GCD", gcdFunction);

		functionsByName.put("INT", intFunction);

		functionsByName.put("LCM", lcmFunction);

		functionsByName.put("LN", lnFunction);

		functionsByName.put("LOG", logFunction);

		functionsByName.put("LOG10", log10Function);

		functionsByName.put("MOD", modFunction);

		functionsByName.put("ODD", oddFunction);

		functionsByName.put("PI", piFunction);

		functionsByName.put("POWER", powerFunction);

		functionsByName.put("PRODUCT", productFunction);

		functionsByName.put("QUOTIENT", quotientFunction);

		functionsByName.put("RADIANS", radiansFunction);

		functionsByName.put("RAND", randFunction);

		functionsByName.put("RANDBETWEEN", randBetweenFunction);

		functionsByName.put("ROUND", roundFunction);

		functionsByName.put("ROUNDDOWN", roundDownFunction);

		functionsByName.put("ROUNDUP", roundUpFunction);

		functionsByName.put("SERIESSUM", seriesSumFunction);

		functionsByName.put("SIGN", signFunction);

		functionsByName.put("SIN", sinFunction);

		functionsByName.put("SINH", sinhFunction);

		functionsByName.put("SQRT", sqrtFunction);

		functionsByName.put("SQRTPI", sqrtPiFunction);

		functionsByName.put("TAN", tanFunction);

		functionsByName.put("TANH", tanhFunction);

		functionsByName.put("TRUNC", truncFunction);

		functionsByName.put("AND", andFunction);

		functionsByName.put("IF", ifFunction);

		functionsByName.put("TRUE", trueFunction);

		functionsByName.put("FALSE", falseFunction);

		functionsByName.put("OR", orFunction);    
        
		functionsByName.put("NOT", notFunction);    
        
		functionsByName.put("MAX", maxFunction);

		functionsByName.put("MIN", minFunction);

		functionsByName.put("COUNT", countFunction);

		functionsByName.put("COUNTA", countAFunction);

		functionsByName.put("COUNTBLANK", countBlankFunction);

		functionsByName.put("COUNTIF", countIfFunction);
        
		functionsByName.put("STDEV", stdevFunction);

		functionsByName.put("STDEVP", stdevpFunction);

		functionsByName.put("VAR", varFunction);

		functionsByName.put("VARP", varpFunction);

		functionsByName.put("SUBTOTAL", subtotalFunction);

		functionsByName.put("TRIM", trimFunction);

		functionsByName.put("MID", midFunction);

		functionsByName.put("LEFT", leftFunction);

		functionsByName.put("RIGHT", rightFunction);

		functionsByName.put("CHAR", charFunction);

		functionsByName.put("CLEAN", cleanFunction);

		functionsByName.put("CONCATENATE", concatenateFunction);

		functionsByName.put("EXACT", exactFunction);

		functionsByName.put("LEN", lenFunction);

		functionsByName.put("LOWER", lowerFunction);

		functionsByName.put("UPPER", upperFunction);

		functionsByName.put("REPLACE", replaceFunction);

		functionsByName.put("FIND", findFunction);

		functionsByName.put("PROPER", properFunction);

		functionsByName.put("REPT", reptFunction);

		functionsByName.put("SUBSTITUTE", substituteFunction);

		functionsByName.put("T", textFunction);

		functionsByName.put("VALUE", valueFunction);

		functionsByName.put("FIXED", fixedFunction);

		functionsByName.put("DOLLAR", dollarFunction);

		functionsByName.put("CODE", codeFunction);

		functionsByName.put("SEARCH", searchFunction);
	}
    
   
    private KeyedMap<String, ContextFreeFunction> localFunctions = new KeyedMap<String, ContextFreeFunction>();
    
    private  SheetListener context = null;

    
    public FunctionRegistry()
    {
    }

	public ContextFreeFunction findFunction(String name)
	{
		String upperName = name.toUpperCase();
		   
        ContextFreeFunction function = functionsByName.get(upperName);
        if(function == null)        
            function = localFunctions.get(upperName);        
        if(function == null && context != null)
        {
            // unknown names become formula functions bound to the context, keeping the original spelling
            function = new FormulaFunction(context);
            ((FormulaFunction) function).setName(name);
        }        
		return function;
	}
    
    public  SheetListener getContext()
    {
        return context;
    }

    public void setContext(SheetListener context)
    {
       this.context = context;
    }    
}
