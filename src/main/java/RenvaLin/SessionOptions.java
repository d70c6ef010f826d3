package RenvaLin;

/** The options of a session component: the name it is known by (in logs and connection pools). */
public class SessionOptions {
    private String name = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }
}
