package RenvaLin;

public class Component extends ComponentBase
{
}
