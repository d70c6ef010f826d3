package RenvaLin;

public class ComponentAlias extends ComponentBase {
}
