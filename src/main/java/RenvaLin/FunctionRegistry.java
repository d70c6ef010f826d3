package RenvaLin;

public class FunctionRegistry
{
	static final FunctionToken addressFunction = new AddressFunction();

	static final FunctionToken chooseFunction = new ChooseFunction();

	static final FunctionToken columnFunction = new ColumnFunction();

	static final FunctionToken columnsFunction = new ColumnsFunction();

	static final FunctionToken indexFunction = new IndexFunction();

	static final FunctionToken rowFunction = new RowFunction();

	static final FunctionToken rowsFunction = new RowCountFunction();

	static final FunctionToken hlookupFunction = new HlookupFunction();

	static final FunctionToken vlookupFunction = new VLookupFunction();

	static final FunctionToken errorTypeFunction = new ErrorTypeFunction();

	static final FunctionToken isBlankFunction = new IsBlankFunction();

	static final FunctionToken isErrFunction = new IsErrFunction();

	static final FunctionToken isEvenFunction = new IsEvenFunction();

	static final FunctionToken isErrorFunction = new IsErrorFunction();

	static final FunctionToken isLogicalFunction = new IsLogicalFunction();

	static final FunctionToken isNaFunction = new IsNaFunction();

	static final FunctionToken isNonTextFunction = new IsNonTextFunction();

	static final FunctionToken isNumberFunction = new IsNumberFunction();

	static final FunctionToken isOddFunction = new IsOddFunction();

	static final FunctionToken isRefFunction = new IsRefFunction();

	static final FunctionToken isTextFunction = new IsTextFunction();

	static final FunctionToken numberFunction = new NumberFunction();

	static final FunctionToken naFunction = new NaFunction();

	static final FunctionToken typeFunction = new TypeFunction();

	static final FunctionToken dateFunction = new DateFunction();

	static final FunctionToken dateValueFunction = new DateValueFunction();

	static final FunctionToken dayFunction = new DayFunction();

	static final FunctionToken days360Function = new Days360Function();

	static final FunctionToken edateFunction = new EdateFunction();

	static final FunctionToken eomonthFunction = new EomonthFunction();

	static final FunctionToken hourFunction = new HourFunction();

	static final FunctionToken minuteFunction = new MinuteFunction();

	static final FunctionToken monthFunction = new MonthFunction();

	static final FunctionToken nowFunction = new NowFunction();

	static final FunctionToken secondFunction = new SecondFunction();

	static final FunctionToken timeFunction = new TimeFunction();

	static final FunctionToken timeValueFunction = new TimeValueFunction();

	static final FunctionToken todayFunction = new TodayFunction();

	static final FunctionToken weekdayFunction = new WeekdayFunction();

	static final FunctionToken weekNumFunction = new WeekNumFunction();

	static final FunctionToken yearFunction = new YearFunction();

	static final FunctionToken anneeFunction = new YearFunction2();

	static final FunctionToken absFunction = new AbsFunction();

	static final FunctionToken acosFunction = new AcosFunction();

	static final FunctionToken acoshFunction = new AcoshFunction();

	static final FunctionToken asinFunction = new ArcSineFunction();

	static final FunctionToken asinhFunction = new AsinhFunction();

	static final FunctionToken atanFunction = new AtanFunction();

	static final FunctionToken atan2Function = new Atan2Function();

	static final FunctionToken atanhFunction = new AtanhFunction();

	static final FunctionToken averageFunction = new AverageFunction();

	static final FunctionToken ceilingFunction = new CeilingFunction();

	static final FunctionToken combinFunction = new CombinFunction();

	static final FunctionToken cosFunction = new CosFunction();

	static final FunctionToken coshFunction = new CoshFunction();

	static final FunctionToken sumFunction = new SumFunction();

	static final FunctionToken sumIfFunction = new SumIfFunction();

	static final FunctionToken sumProductFunction = new SumProductFunction();

	static final FunctionToken sumSqFunction = new SumSqFunction();

	static final FunctionToken sumX2MY2Function = new SumX2MY2Function();

	static final FunctionToken sumX2PY2Function = new SumX2PY2Function();

	static final FunctionToken sumXMY2Function = new SumXMY2Function();

	static final FunctionToken degreesFunction = new DegreesFunction();

	static final FunctionToken evenFunction = new EvenFunction();

	static final FunctionToken expFunction = new ExpFunction();

	static final FunctionToken factFunction = new FactFunction();

	static final FunctionToken factDoubleFunction = new FactDoubleFunction();

	static final FunctionToken floorFunction = new FloorFunction();

	static final FunctionToken gcdFunction = new GcdFunction();

	static final FunctionToken intFunction = new IntFunction();

	static final FunctionToken lcmFunction = new LcmFunction();

	static final FunctionToken lnFunction = new LnFunction();

	static final FunctionToken logFunction = new LogFunction();

	static final FunctionToken log10Function = new Log10Function();

	static final FunctionToken modFunction = new ModFunction();

	static final FunctionToken oddFunction = new OddFunction();

	static final FunctionToken piFunction = new PiFunction();

	static final FunctionToken powerFunction = new PowerFunction();

	static final FunctionToken productFunction = new ProductFunction();

	static final FunctionToken quotientFunction = new QuotientFunction();

	static final FunctionToken radiansFunction = new RadiansFunction();

	static final FunctionToken randFunction = new RandFunction();

	static final FunctionToken randBetweenFunction = new RandBetweenFunction();

	static final FunctionToken roundFunction = new RoundFunction();

	static final FunctionToken roundDownFunction = new RoundDownFunction();

	static final FunctionToken roundUpFunction = new RoundUpFunction();

	static final FunctionToken seriesSumFunction = new SeriesSumFunction();

	static final FunctionToken signFunction = new SignFunction();

	static final FunctionToken sinFunction = new SinFunction();

	static final FunctionToken sinhFunction = new SinhFunction();

	static final FunctionToken sqrtFunction = new SqrtFunction3();

	static final FunctionToken sqrtPiFunction = new SqrtPiFunction();

	static final FunctionToken tanFunction = new TanFunction2();

	static final FunctionToken tanhFunction = new TanhFunction();

	static final FunctionToken truncFunction = new TruncFunction();

	static final FunctionToken andFunction = new AndFunction();

	static final FunctionToken ifFunction = new IfFunction();

	static final FunctionToken trueFunction = new TrueFunction();

	static final FunctionToken falseFunction = new FalseFunction();

	static final FunctionToken orFunction = new OrFunction();

	static final FunctionToken notFunction = new NotFunction();
    
	static final FunctionToken countFunction = new CountFunction();

	static final FunctionToken countAFunction = new CountAFunction();

	static final FunctionToken countBlankFunction = new CountBlankFunction();

	static final FunctionToken countIfFunction = new CountIfFunction();

	static final FunctionToken maxFunction = new MaxFunction();

	static final FunctionToken minFunction = new MinFunction();

	static final FunctionToken stdevFunction = new StdevFunction();

	static final FunctionToken stdevpFunction = new StdevpFunction();

	static final FunctionToken subtotalFunction = new SubtotalFunction();

	static final FunctionToken varFunction = new VarianceAggregate();

	static final FunctionToken varpFunction = new VarpFunction();

	static final FunctionToken trimFunction = new TrimFunction();

	static final FunctionToken midFunction = new MidFunction();

	static final FunctionToken leftFunction = new LeftFunction();

	static final FunctionToken rightFunction = new RightFunction();

	static final FunctionToken charFunction = new CharFunction();

	static final FunctionToken cleanFunction = new StripControlCharsFunction();

	static final FunctionToken concatenateFunction = new ConcatenateFunction();

	static final FunctionToken exactFunction = new ExactFunction();

	static final FunctionToken lenFunction = new LenFunction();

	static final FunctionToken lowerFunction = new LowerFunction();

	static final FunctionToken upperFunction = new UpperFunction();

	static final FunctionToken replaceFunction = new ReplaceFunction();

	static final FunctionToken findFunction = new FindFunction();

	static final FunctionToken properFunction = new ProperFunction();

	static final FunctionToken reptFunction = new RepeatFunction();

	static final FunctionToken substituteFunction = new SubstituteFunction();

	static final FunctionToken textFunction = new TextFunction();

	static final FunctionToken valueFunction = new ValueFunction();

	static final FunctionToken fixedFunction = new FixedFunction();

	static final FunctionToken dollarFunction = new DollarFunction();

	static final FunctionToken codeFunction = new CodeFunction();

	static final FunctionToken searchFunction = new SearchFunction();

	static private KeyedMap<String, FunctionToken> functionsByName = new KeyedMap<String, FunctionToken>();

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
    
   
    private KeyedMap<String, FunctionToken> localFunctions = new KeyedMap<String, FunctionToken>();
    
    private  SheetListener context = null;

    
    public FunctionRegistry()
    {
    }

	public FunctionToken findFunction(String name)
	{
		String upperName = name.toUpperCase();
		   
        FunctionToken function = functionsByName.get(upperName);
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
