package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlTokenTest {

  private static String describe(SqlTokenizer reader) {
    StringBuilder sb = new StringBuilder();
    while (!reader.isAtEnd()) {
      SqlToken t = reader.next();
      sb.append(t.type).append(t.quoted ? "*" : "").append(':').append(t.text).append(' ');
    }
    return sb.toString().trim();
  }

  @Test
  void splitsStatementsIntoTokens() throws Exception {
    SqlTokenizer reader = new SqlTokenizer(
        "SELECT [Sheet 1].[A]]B], \"x\" FROM t /* note */ WHERE n >= 10.5e2 AND s <> 'it''s' AND v IS NULL -- end");
    assertEquals("Identifier:SELECT Identifier*:Sheet 1 Dot:. Identifier*:A]B Comma:, Identifier*:x Identifier:FROM"
        + " Identifier:t Identifier:WHERE Identifier:n Operator:>= Number:10.5e2 Identifier:AND Identifier:s"
        + " Operator:<> String*:it's Identifier:AND Identifier:v Identifier:IS Null:NULL", describe(reader));
    assertSame(SqlToken.EMPTY, reader.next());

    SqlTokenizer params = new SqlTokenizer("{fn x(?, @p)}");
    assertEquals(TokenType.ESCInitiator, params.next().type);
    assertTrue(params.next().isKeyword("fn"));
    assertEquals("x", params.next().text);
    assertEquals(TokenType.Open, params.next().type);
    assertTrue(params.next().isParameter());
    assertEquals(",", params.next().text);
    assertTrue(params.next().isParameter());
    assertEquals(")", params.peek().text);
    assertEquals(9, params.position());
  }

  @Test
  void reportsParseErrors() throws Exception {
    SqlTokenizer reader = new SqlTokenizer("CREATE TABLE x");
    reader.expect("create");
    ProviderException e = assertThrows(ProviderException.class, () -> reader.expect("DATABASE"));
    assertTrue(e.getMessage().contains("TABLE") && e.getMessage().contains("7"), e.getMessage());
    assertThrows(ProviderException.class, () -> new SqlTokenizer("SELECT 'open"));
    assertThrows(ProviderException.class, () -> new SqlTokenizer("[a"));
  }

  @Test
  void parsesMultiPartNames() {
    NameToken[] tokens = new NameTokenizer(" CData.[Excel.x].`Sheet 1` ").getTokens();
    assertEquals(3, tokens.length);
    assertEquals("CData", tokens[0].getText());
    assertTrue(tokens[1].isQuoted() && tokens[2].isQuoted());
    assertEquals("Excel.x", tokens[1].getName());
    assertTrue(new NameTokenizer("a.[].b").getTokens()[1].isEmpty());

    Identifier plain = Identifier.parse("CData.Excel.Sheet1", "s", true);
    assertEquals(1, plain.kind);
    assertEquals("CData.Excel.Sheet1", plain.name);
    assertEquals("s", plain.alias);
    assertEquals(0, Identifier.parse("[Sheet 1]", null, true).kind);
    assertEquals(3, Identifier.parse("[a].b", null, true).kind);
    assertEquals(5, Identifier.parse("a.[b].c", null, true).kind);
    assertEquals(1, Identifier.parse("x.y", null, false).kind);
  }
}
