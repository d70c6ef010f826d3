package RenvaLin;

class WorkbookParts
{
    public StylesPart stylesPart = null;
    public SheetPart sheetPart = null;
    public WorkbookPart workbookPart = null;
    public CellRefs sharedStringsPart = null;
    public ThemePart themePart = null;
    public RelsPart relsPart = null;
    public ContentTypesPart contentTypes = null;
    public byte[] bytes = ByteArrays.EMPTY_BYTES;
}
