package RenvaLin;

class Flags {
	public boolean allowNull = true;
	public boolean allowEmpty = true;
	public boolean allowZero = true;
}
