package RenvaLin;

class ExcelStyleBase extends BaseHandlerCore
{
    
}
