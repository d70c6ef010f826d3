package RenvaLin;

import java.sql.Types;
import java.util.List;

/**
 * Aggregate function that returns sum of all its entries. TINYINT arguments are summed as INTEGER,
 * INTEGER and SMALLINT arguments as BIGINT; other argument types are kept.
 */
final class SumFunction extends FunctionCallExpression
{
  public SumFunction(FunctionCall context, List<Expression> args)
  {
    super(context, "SUM", args);
  }

  /**
   * Determines result type.
   *
   * @param evalContext
   *          evaluation context
   * @return result type
   * @throws Exception
   *           if fails to resolve
   */
  @Override
  public TypeInfo resolveType(EvalContext evalContext) throws Exception
  {
    // Resolved once and cached; later calls ignore evalContext.
    if (sumTypeInfo == null)
    {
      TypeInfo argType = super.resolveType(evalContext);
      int typeCode = -1;
      // Small integer types are widened so the sum has room: TINYINT to INTEGER, SMALLINT and
      // INTEGER to BIGINT; all others keep the argument type.
      switch (argType.type)
      {
      case Types.TINYINT: // Arguments type is TINYINT - return INTEGER.
        typeCode = Types.INTEGER;
        break;
      case Types.INTEGER: // Arguments type is int or smallint - return BIGINT.
      case Types.SMALLINT:
        typeCode = Types.BIGINT;
        break;
      default:
        break;
      }

      if (typeCode == -1)
      {
        sumTypeInfo = argType;
      }
      else
      {
        // The widened type's remaining properties come from TypeResolver, in the order TypeInfo
        // takes them.
        int[] props = TypeResolver.resolve(evalContext.getSheetInfo(), typeCode, null, null, null, false);
        sumTypeInfo = new TypeInfo(typeCode, props[0], props[1], props[2]);
      }

    }
    return sumTypeInfo;
  }

  private TypeInfo sumTypeInfo;
}
