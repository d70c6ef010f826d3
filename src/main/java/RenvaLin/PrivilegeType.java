package RenvaLin;

/** The privileges of an account, named as the columns of MySQL's mysql.user table. */
public enum PrivilegeType {
    Select_priv, Insert_priv, Update_priv, Delete_priv, Create_priv, Drop_priv, Alter_priv,
    Execute_priv, Grant_priv, Create_user_priv, Show_db_priv, Show_view_priv, Lock_tables_priv
}
